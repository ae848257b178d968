/*
 * Callbacks for groupmates coming online or going offline, and for broadcasts received in a group.
 */
package com.mivetec.omcs.communicate.core;

public interface GroupEventListener {
	void groupmateConnected(String groupmate);
	void groupmateOffline(String groupmate);
	/**
	 * The second broadcastReceived also gives the tag.
	 */
	void broadcastReceived(String groupId, String groupmate, int timeout, byte[] buffer);
	void broadcastReceived(String groupId, String groupmate, int timeout, byte[] buffer, String tag);

}
