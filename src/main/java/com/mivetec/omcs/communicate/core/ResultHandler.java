/*
 * Reports whether an operation succeeded, along with an accompanying state object.
 */
package com.mivetec.omcs.communicate.core;

public interface ResultHandler {
	public void onResult(boolean success, Object state);
}
