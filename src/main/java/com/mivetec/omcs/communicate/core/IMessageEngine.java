/*
 * Central engine interface. initialize logs a user on to a server with an auth code, a query
 * handler and an Android Context, and returns the logon result; close ends the session. It also
 * exposes the basic, contacts, custom and file sub-interfaces, heartbeat and response-timeout
 * settings in seconds, and message sending with an optional ResultHandler.
 */
package com.mivetec.omcs.communicate.core;

import android.content.Context;

import com.mivetec.omcs.communicate.common.AgileIPE;
import com.mivetec.omcs.communicate.common.LogonResponse;

public interface IMessageEngine {
	AgileIPE getServerAddress();
	boolean connected();
	boolean channelIsBusy();
	String getSystemToken();
	void setSystemToken(String token);

	String getCurrentUserID();
	int getHeartBeatSpanInSecs();
	void setHeartBeatSpanInSecs(int heartBeatSpanInSecs);
	void setEngineEventListener(EngineEventListener engineEventListener);
	int getWaitResponseTimeoutInSecs();
	void setWaitResponseTimeoutInSecs(int waitResponseTimeoutInSecs);
	ContactsOutter getContactsOutter();
	BasicOutter getBasicOutter();
	CustomizeOutter getCustomizeOutter();
	CustomizeHandler getCustomizeHandler();
	FileOutter getFileOutter();
	LogonResponse initialize(String currentUserID, String authCode, String serverIP, int serverPort, CustomizeHandler twoWayCallHandler, Context context);
	void close();
	void sendMessage(String targetUserId, int timeout, byte[] buffer, String tag,int blobSize, ResultHandler resultHandler,Object state);
	void sendMessage(String targetUserId, int timeout, byte[] buffer, String tag,int blobSize);
	void sendMessage(String targetUserId, int timeout, byte[] buffer, String tag);
}
