package com.mivetec.omcs.utils;

/**
 * The name some message classes use for BufferUtils.
 */
public class SerializeHelper extends BufferUtils
{
}
