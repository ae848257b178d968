/*
 * Holds one process-wide mutable int, starting at 0, with no synchronisation.
 */
package com.mivetec.omcs.core;

class IdCounter {
	public static int value=0;
}
