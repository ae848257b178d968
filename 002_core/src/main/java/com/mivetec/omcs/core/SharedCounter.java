package com.mivetec.omcs.core;

class SharedCounter {
	/**
	 * A single process-wide value. Every reader and writer shares this static field.
	 */
	public static int counter = 0;
}
