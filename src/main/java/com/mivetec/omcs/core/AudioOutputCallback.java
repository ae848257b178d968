/*
 * Delivers raw microphone frames and encoded audio bytes to one listener.
 */
package com.mivetec.omcs.core;

//音频数据输出回调
interface AudioOutputCallback {
	void outputMicrophoneData(byte[] mSpeexFrameCache);
	void outputEncodedAudioData(byte[] outBytes);
}
