package com.mivetec.omcs.communicate.core;

import android.content.Context;

import com.mivetec.omcs.communicate.common.AgileIPE;
import com.mivetec.omcs.communicate.common.LogonResponse;

public interface IREngine {
	AgileIPE getServerAddress();
	boolean connected();
	boolean channelIsBusy();
	String getSystemToken();
	void setSystemToken(String token);

	String getCurrentUserID();
	int getHeartBeatSpanInSecs();
	void setHeartBeatSpanInSecs(int heartBeatSpanInSecs);
	void setEngineEventListener(EEventListener engineEventListener);
	int getWaitResponseTimeoutInSecs();
	void setWaitResponseTimeoutInSecs(int waitResponseTimeoutInSecs);
	JOutter getContactsOutter();
	HOutter getBasicOutter();
	LOutter getCustomizeOutter();
	KHandler getCustomizeHandler();
	MOutter getFileOutter();
	/**
	 * Connects as currentUserID to serverIP:serverPort. twoWayCallHandler answers incoming
	 * information and query calls.
	 */
	LogonResponse initialize(String currentUserID, String authCode, String serverIP, int serverPort, KHandler twoWayCallHandler, Context context);
	void close();
	/**
	 * This is the full form. The shorter overloads drop the result callback, its state and then
	 * blobSize.
	 */
	void sendMessage(String targetUserId, int timeout, byte[] buffer, String tag,int blobSize, ResultHandler resultHandler,Object state);
	void sendMessage(String targetUserId, int timeout, byte[] buffer, String tag,int blobSize);
	void sendMessage(String targetUserId, int timeout, byte[] buffer, String tag);
}
