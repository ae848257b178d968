/*
 * File transfer control for the current user. beginSendFile starts a send and returns a String,
 * beginReceiveFile accepts an offered project by its ID, and rejectFile declines one with an
 * optional reason. The cancel methods stop one project, all projects with a user or every
 * transfer, and outcomes reach the FileEventListener set here.
 */
package com.mivetec.omcs.communicate.core;

import com.mivetec.omcs.communicate.common.SendingFileParas;
import com.mivetec.omcs.communicate.common.TransferingProject;

import java.util.List;

	public interface FileOutter {
		String beginSendFile(String targetUserId, String fileSendPath,SendingFileParas optionalParas, String Description);

		String beginSendFile(String targetUserId, String fileSendPath,String Description);

		void beginReceiveFile(String targetUserId, String projectId);

		void beginReceiveFile(String targetUserId, String projectId,boolean autoRename);

		void rejectFile(String projectId);

		void rejectFile(String projectId,String refuseReason);

		List<String>  getTransferingAbout(String targetUserId);

		TransferingProject getTransferingProject(String projectId);

		void cancelTransfering(String projectId);

		void cancelTransfering(String projectId,String cancelReason);

		void cancelTransferingAbout(String targetUserId);

		void cancelAllTransfering();
		
		void setFileEventListener(FileEventListener fileEventListener);
	}
