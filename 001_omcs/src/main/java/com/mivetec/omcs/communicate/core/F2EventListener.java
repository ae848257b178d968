package com.mivetec.omcs.communicate.core;

/**
 * Friend presence callbacks, each one given the friend as a string.
 */
public interface F2EventListener {
	void friendConnected(String friend);
	void friendOffline(String friend);
}
