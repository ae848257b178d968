/*
 * Receives numbered engine actions: heartbeat, reconnection, disconnection, reconnect success and
 * reconnect completed, defined as the constants 1 to 5.
 */
package com.mivetec.omcs.communicate.core;

public interface OnActionListener {
		 static final int ACTION_HEART_BEAT = 1;
		 static final int  ACTION_RECONNECTION = 2;
		 static final int ACTION_DISCONNECTION = 3;
		 static final int ACTION_RECONNECT_SUCCESS = 4;
	     static final int ACTION_RECONNECT_COMPLETED = 5;
	void onAction(Integer action);

}
