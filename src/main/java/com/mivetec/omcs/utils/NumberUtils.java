package com.mivetec.omcs.utils;

public class NumberUtils
{
    public static class StringHelper
    {
        /**
         * True for null or "", whitespace is not trimmed.
         */
        public static boolean isNullOrEmpty(String str)
        {
            return str == null || str.length() == 0;
        }
    }
}
