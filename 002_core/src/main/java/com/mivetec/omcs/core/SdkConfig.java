package com.mivetec.omcs.core;

/**
 * Static settings. The version is fixed at "2.1" and log debug is always off. The AEC debug flag
 * and library loader live in NativeLibraryHolder.
 */
class SdkConfig {

    public static boolean getAECDebug() {
        return NativeLibraryHolder.aecDebug;
    }

    public static boolean getLogDebug() {
        return false;
    }

    public static String getVersion()
    {
        return "2.1";
    }
    public static LibraryLoader loadLibrary() {
        return NativeLibraryHolder.libraryLoader;
    }

    public static void setLoadLibrary(LibraryLoader libraryLoader) {
        NativeLibraryHolder.libraryLoader = libraryLoader;
    }
}
