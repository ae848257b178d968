/*
 * Records the state of an interrupted file transfer so that it can resume. It holds the project,
 * sender and acceptor IDs, where the source file lives, where the local and temporary copies are
 * saved, how much has been transferred and when the transfer stopped. Every field has a plain
 * getter and setter, except that the file name is derived lazily from the source path.
 */
package com.mivetec.omcs.communicate.common;

import java.io.File;
import java.util.Date;

/**
 * 断点续传的文件信息
 * 
 */
public class ResumedFileItem {
	public String getAcceptID() {
		return acceptId;
	}

	public Date getDisrupttedTime() {
		return disruptedTime;
	}

	public int getFileItemSize() {
		return fileItemSize;
	}

	/**
	 * Sets the name once, from the text after the last platform separator in originFilePath, and
	 * caches it: /data/a/b.txt gives b.txt on Android. A path that uses another separator comes
	 * back whole, and a null path with no name set throws.
	 */
	public String getFileName() {
		if (fileName == null)
			this.fileName = originFilePath.substring(originFilePath
					.lastIndexOf(File.separator) + 1);

		return this.fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public int getIndex() {
		return index;
	}

	public String getLocalFileSavePath() {
		return localFileSavePath;
	}

	public String getLocalTempFileSavePath() {
		return localTempFileSavePath;
	}

	public Date getOriginFileLastUpdateTime() {
		return originFileLastUpdateTime;
	}

	public String getOriginFilePath() {
		return originFilePath;
	}

	public String getProjectID() {
		return projectId;
	}

	public String getSenderID() {
		return senderId;
	}

	public long getTransferSize() {
		return transferSize;
	}

	public void setAcceptID(String paramString) {
		this.acceptId = paramString;
	}

	public void setDisrupttedTime(Date paramDate) {
		this.disruptedTime = paramDate;
	}

	public void setFileItemSize(int paramInt) {
		this.fileItemSize = paramInt;
	}

	public void setFileName(String paramString) {
		this.fileName = paramString;
	}

	public void setFileSize(Long paramLong) {
		this.fileSize = paramLong;
	}

	public void setIndex(int paramInt) {
		this.index = paramInt;
	}

	public void setLocalFileSavePath(String paramString) {
		this.localFileSavePath = paramString;
	}

	public void setLocalTempFileSavePath(String paramString) {
		this.localTempFileSavePath = paramString;
	}

	public void setOriginFileLastUpdateTime(Date paramDate) {
		this.originFileLastUpdateTime = paramDate;
	}

	public void setOriginFilePath(String paramString) {
		this.originFilePath = paramString;
	}

	public void setProjectID(String paramString) {
		this.projectId = paramString;
	}

	public void setSenderID(String paramString) {
		this.senderId = paramString;
	}

	public void setTransferSize(long paramLong) {
		this.transferSize = paramLong;
	}

	private String projectId;
	private String acceptId;
	private String fileName;
	private String senderId;
	private String originFilePath;
	private String localFileSavePath;
	private String localTempFileSavePath;
	/**
	 * Boxed, so the size stays null until set, and unboxing it then would throw.
	 */
	private Long fileSize;
	private Date originFileLastUpdateTime;
	private long transferSize;
	private int index = 1;
	/**
	 * Defaults to the moment the item is created.
	 */
	private Date disruptedTime = new Date();
	/**
	 * Defaults to 20 * 1024 = 20480, and index starts at 1.
	 */
	private int fileItemSize = 20 * 1024;
}
