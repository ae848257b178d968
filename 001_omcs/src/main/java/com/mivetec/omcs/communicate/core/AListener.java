package com.mivetec.omcs.communicate.core;

/**
 * Listener added through HOutter.addBasicEventListener, with one callback for each way this
 * session is ended.
 */
public interface AListener {
	void beingPushedOut();
	void beingKickedOut();
}
