package com.mivetec.omcs.core;

/**
 * Static settings. The version is fixed at "2.1" and log debug is always off. The AEC debug flag
 * and library loader live in AppConfig.
 */
class SdkConfig {

    public static boolean getAECDebug() {
        return AppConfig.aecDebug;
    }

    public static boolean getLogDebug() {
        return false;
    }

    public static String getVersion()
    {
        return AppConfig.VERSION;
    }
    public static NativeLibraryLoader loadLibrary() {
        return AppConfig.libraryLoader;
    }

    public static void setLoadLibrary(NativeLibraryLoader libraryLoader) {
        AppConfig.libraryLoader = libraryLoader;
    }
}
