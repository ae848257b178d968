package com.mivetec.omcs.core;

/**
 * Static accessors over CoreState. Log debugging is always off, and the version is fixed.
 */
class CoreConfig {
    
    public static boolean getAECDebug(){
        return com.mivetec.omcs.core.CoreState.aecDebug;
    }
    public static boolean getLogDebug(){
        return false;
    }
    public static String getVersion(){
        return "2.1";
    }
    public static NativeLibrary loadLibrary()
    {
        return com.mivetec.omcs.core.CoreState.nativeLibrary;
    }
    public static void setLoadLibrary(NativeLibrary loadLibrary)
    {
        com.mivetec.omcs.core.CoreState.nativeLibrary=loadLibrary;
        
    }
}
