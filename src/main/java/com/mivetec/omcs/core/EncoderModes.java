/*
 * Defines three public static integer mode values: 0, 1 and 2.
 */
package com.mivetec.omcs.core;

/**
 * 编码器模式类
 */
class EncoderModes {
    public static int MODE_0 = 0;

    public static int MODE_1 = 1;

    public static int MODE_2 = 2;
}
