package com.mivetec.omcs.communicate.core;

/**
 * Listener added through BasicOutter.addBasicEventListener, with one callback for each way this
 * session is ended.
 */
public interface BasicEventListener {
	void beingPushedOut();
	void beingKickedOut();
}
