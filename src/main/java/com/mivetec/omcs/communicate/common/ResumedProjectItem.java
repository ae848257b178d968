/*
 * Resume checkpoint for a transferring project: the project itself, the byte count already
 * transferred and when the transfer was cut off.
 */
package com.mivetec.omcs.communicate.common;

import java.util.Date;

/**
 * 项目传递的断点信息
 * 
 */
public class ResumedProjectItem {
	public ResumedProjectItem(TransferingProject tp) {
		this.transferingProject = tp;
	}

	public Date getDisrupttedTime() {
		return disruptedTime;
	}

	public TransferingProject getTransferingProject() {
		return transferingProject;
	}

	public long getTransferSize() {
		return transferSize;
	}

	public void setDisrupttedTime(Date paramDate) {
		this.disruptedTime = paramDate;
	}

	public void setTransferingProject(TransferingProject paramTransferingProject) {
		this.transferingProject = paramTransferingProject;
	}

	public void setTransferSize(long paramLong) {
		this.transferSize = paramLong;
	}

	/**
	 * Unlike in ResumedFileItem, these start unset: the time is null and the transferred size is
	 * zero.
	 */
	private Date disruptedTime;
	private TransferingProject transferingProject;
	private long transferSize;
}
