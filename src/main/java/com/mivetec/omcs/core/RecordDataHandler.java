/*
 * Callback that receives recorded audio as arrays of 16-bit samples.
 */
package com.mivetec.omcs.core;

interface RecordDataHandler {
	/**
	 * 处理录音数据
	 */
    public void handleRecordData(short[] recordData);
}
