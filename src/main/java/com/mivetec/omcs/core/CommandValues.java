/*
 * Integer command codes: none is 0, get is 1, set is 2.
 */
package com.mivetec.omcs.core;

class CommandValues {
    public static int none = 0;
    public static int get = 1;
    public static int set = 2;
}
