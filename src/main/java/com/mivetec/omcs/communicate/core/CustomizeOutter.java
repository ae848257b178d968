/*
 * Sends custom byte data, optionally to a named user, one-way, duplex, certainly or as a blob, and
 * runs queries that return reply bytes; overloads without dest_userID name no target.
 */
package com.mivetec.omcs.communicate.core;

import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;

public interface CustomizeOutter {
	void send(int timeout, byte[] buffer);
	void send(String dest_userID, int timeout, byte[] buffer);
	byte[] query(int timeout, byte[] buffer);
	void send(String dest_userID, int timeout, byte[] buffer, boolean isDuplexCommunication, ActionTypeOnChannelIsBusy channelBusyOpt);
	void sendCertainly(String dest_userID, int timeout, byte[] buffer);
	void sendBlob(String dest_userID, int timeout, byte[] buffer,int blobMetaDataLen);
	byte[] query(String dest_userID, int timeout, byte[] buffer);
}
