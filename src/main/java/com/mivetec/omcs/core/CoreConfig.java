package com.mivetec.omcs.core;

/**
 * Static accessors over AppConfig. Log debugging is always off, and the version is fixed.
 */
class CoreConfig {
    
    public static boolean getAECDebug(){
        return AppConfig.aecDebug;
    }
    public static boolean getLogDebug(){
        return false;
    }
    public static String getVersion(){
        return AppConfig.VERSION;
    }
    public static NativeLibraryLoader loadLibrary()
    {
        return AppConfig.libraryLoader;
    }
    public static void setLoadLibrary(NativeLibraryLoader loadLibrary)
    {
        AppConfig.libraryLoader=loadLibrary;
        
    }
}
