/*
 * Basic session operations: own endpoint, online users and presence checks, ping, kicking a user
 * out, heartbeat sending and registering a BasicEventListener.
 */
package com.mivetec.omcs.communicate.core;

import com.mivetec.omcs.communicate.common.AgileIPE;

import java.util.List;

public interface BasicOutter {
	AgileIPE getMyIPE();
	List<String>  getAllOnlineUsers();
	boolean isUserOnline(String userId);
	int ping();
	int ping(String userId);
	void kickOut(String bannedUser);
	void sendHeartBeatMessage();
	void addBasicEventListener(BasicEventListener listener);
}
