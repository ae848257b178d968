/*
 * Holds three integer mode constants: none, local and remote.
 */
package com.mivetec.omcs.core;

class StatusCode {

    public static int MODE_NONE = 0;
    public static int MODE_LOCAL = 1;
    public static int MODE_REMOTE = 2;
}
