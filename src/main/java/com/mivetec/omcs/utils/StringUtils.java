package com.mivetec.omcs.utils;

public class StringUtils
{
    /**
     * True for null, empty or whitespace only.
     */
    public static boolean isBlank(String str)
    {
        return str == null || str.trim().isEmpty();
    }

    public static boolean isNotBlank(String str)
    {
        return !isBlank(str);
    }
}
