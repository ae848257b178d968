package com.mivetec.omcs.core;

/**
 * Frame encoder contract. MediaCodecVideoEncoder always returns -1 and hands its output to a callback.
 */
interface VideoEncoder {
	/**
	 * 分帧编码
	 * @param input 待编码的原始帧数据
	 * @param rotateFlag 旋转标记
	 * @param h264Buf 编码后数据的缓冲区
	 * @param frameType 帧类型
	 */
	int encode(byte[] input, int rotateFlag, byte[] h264Buf, byte[] frameType);
	void close();

}
