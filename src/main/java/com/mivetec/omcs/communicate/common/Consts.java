/*
 * Shared constants: a system identifier, a timeout value of 2000 and a buffer length of 128.
 */
package com.mivetec.omcs.communicate.common;

public class Consts {
    //定义系统ID
    public final static String SYSTEM_ID = "_0";
    public static final int OVERTIME = 2000;

    public static final int DYNAMIC_BUFFER_LEN = 128;
}
