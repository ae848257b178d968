package com.mivetec.omcs.core;

/**
 * Hook on recorded audio. Only the returned count, not outData.length, marks the valid output.
 */
interface AudioRecordCallback {

    /**
     * 录音获取到数据之后的回调函数
     *
     * @param data     音频数据
     * @param dataLen  数据长度
     * @param outData  用于存储返回的数据
     * @return 返回填充outData的个数
     */
    public int onRecordAudioData(byte[] data, int dataLen, byte[] outData);
}
