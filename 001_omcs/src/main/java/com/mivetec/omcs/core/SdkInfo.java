package com.mivetec.omcs.core;

/**
 * Static accessors over AppConfig. setLoadLibrary replaces the loader that loadLibrary() returns.
 */
class SdkInfo
{
    public static String getVersion()
    {
        return "2.1";
    }

    public static boolean getAECDebug()
    {
        return AppConfig.flag;
    }

    /**
     * Always false.
     */
    public static boolean getLogDebug()
    {
        return false;
    }

    public static NativeLibraryLoader loadLibrary()
    {
        return AppConfig.current;
    }

    public static void setLoadLibrary(NativeLibraryLoader loader)
    {
        AppConfig.current =loader;
    }

}
