/*
 * Receives custom data from a sender; handleInformation returns nothing, while handleQuery returns
 * reply bytes.
 */
package com.mivetec.omcs.communicate.core;

public interface CustomizeHandler {
	void handleInformation(String senderUserID, int timeOut, byte[] buffer);
	byte[] handleQuery(String senderUserID, int timeOut, byte[] buffer);
}
