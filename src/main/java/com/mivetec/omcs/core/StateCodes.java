/*
 * Three mutable static ints holding the mode values 0, 1 and 2.
 */
package com.mivetec.omcs.core;

class StateCodes {
	public static int modeZero = 0;
	public static int modeOne = 1;
	public static int modeTwo = 2;
}
