/*
 * Callbacks fired when a friend comes online or goes offline.
 */
package com.mivetec.omcs.communicate.core;

public interface FriendsEventListener {
	void friendConnected(String friend);
	void friendOffline(String friend);
}
