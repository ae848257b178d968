/*
 * Pacing settings for sending a file: the chunk size of each package and a span in milliseconds
 * between sends.
 */
package com.mivetec.omcs.communicate.common;

/**
 * 文件传递参数
 * 
 */
public class SendingFileParas {
	public SendingFileParas() {
	}

	public SendingFileParas(int filePackageSize, int sendingSpanInMSecs) {
		this.filePackageSize = filePackageSize;
		this.sendingSpanInMSecs = sendingSpanInMSecs;
	}

	public int getFilePackageSize() {
		return filePackageSize;
	}

	public int getSendingSpanInMSecs() {
		return sendingSpanInMSecs;
	}

	public void setFilePackageSize(int paramInt) {
		this.filePackageSize = paramInt;
	}

	public void setSendingSpanInMSecs(int paramInt) {
		this.sendingSpanInMSecs = paramInt;
	}

	/**
	 * Defaults are 2 * 1024 = 2048 bytes per package with no span; TransferingProject.getNextData
	 * caps each chunk at this size.
	 */
	private int filePackageSize = 2 * 1024;
	private int sendingSpanInMSecs = 0;
}
