/*
 * Callbacks that follow a file transfer through request, accept or reject response, start or
 * resumed start, progress, and completion or disruption.
 */
package com.mivetec.omcs.communicate.core;

import com.mivetec.omcs.communicate.common.TransferingProject;

/**
 * File transfer lifecycle callbacks, set through FileOutter.setFileEventListener.
 */
public interface FileEventListener {
	void fileRequestReceived(TransferingProject transferingProject);

	void fileResponseReceived(TransferingProject transferingProject, boolean isAccepted);

	void fileTransStarted(TransferingProject transferingProject);

	void fileResumedTransStarted(TransferingProject transferingProject);
	
	/**
	 * Progress is reported by projectID rather than by the full TransferingProject.
	 */
	void fileSendedProgress(String projectID, long rate, long completeTime);
	
	void fileTransDisruptted(String projectID, FileTransDisrupttedType disrupttedType, String msg);
	
	void fileTransCompleted(String projectID);
	/**
	 * Reasons passed to fileTransDisruptted, covering the local side, the other side, the network
	 * and file reading.
	 */
	public enum FileTransDisrupttedType
	{
	    //拒绝接收
	    RejectAccepting,

	    //主动取消
	    ActiveCancel,

	    //被对方取消
	    DestCancel,

	    //对方离线
	    DestOffline,
	   //可靠P2P通道未开启
	    ReliableP2PChannelClosed,

	   //本方已离线
	    SelfOffline,
	   //本地内部错误导致文件传输被迫中止
	    InnerError,

	   //对方内部错误导致文件传输被迫中止
	    DestInnerError,

	    //网速太慢
	    NetworkSpeedSlow,

	   //读文件阻塞
	    ReadFileBlocked,

	    // 文件传输线程未启动
	   SendThreadNotStarted,
	  //等待首个文件包超时
	    Timeout4FirstPackage 
	}
}
