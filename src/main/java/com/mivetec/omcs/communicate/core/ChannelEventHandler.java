/*
 * Callbacks for channel errors, connection state changes and message dispatch.
 */
package com.mivetec.omcs.communicate.core;

public interface ChannelEventHandler {
	void exceptionCaught(Throwable cause);
	void connectionStateChanges(boolean connected);
	void dispatcherMessage();
}
