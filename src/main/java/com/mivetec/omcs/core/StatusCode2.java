/*
 * Holds three status codes, 0, 1 and 2, as public static ints.
 */
package com.mivetec.omcs.core;

class StatusCode2 {
	
	public static int NONE = 0;
	
	public static int FIRST = 1;
	public static int SECOND = 2;
	
}
