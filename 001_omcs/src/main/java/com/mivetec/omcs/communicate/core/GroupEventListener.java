package com.mivetec.omcs.communicate.core;

public interface GroupEventListener {
	void groupmateConnected(String groupmate);
	void groupmateOffline(String groupmate);
	/**
	 * broadcastReceived2 takes the same arguments as broadcastReceived plus the tag.
	 */
	void broadcastReceived(String groupId, String groupmate, int timeout, byte[] buffer);
	void broadcastReceived2(String groupId, String groupmate, int timeout, byte[] buffer, String tag);

}
