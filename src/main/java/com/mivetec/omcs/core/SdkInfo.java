/*
 * Static accessors over AppConfig for the version, the AEC debug flag and the native library
 * loader; getLogDebug always returns false.
 */
package com.mivetec.omcs.core;

class SdkInfo
{
    public static String getVersion()
    {
        return AppConfig.VERSION;
    }

    public static boolean getAECDebug()
    {
        return AppConfig.aecDebug;
    }

    public static boolean getLogDebug()
    {
        return false;
    }

    public static NativeLibraryLoader loadLibrary()
    {
        return AppConfig.libraryLoader;
    }

    public static void setLoadLibrary(NativeLibraryLoader loader)
    {
        AppConfig.libraryLoader =loader;
    }

}
