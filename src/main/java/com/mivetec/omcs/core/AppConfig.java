/*
 * Static package-wide settings: a native library loader, a version string and two debug flags.
 */
package com.mivetec.omcs.core;

class AppConfig {
static NativeLibraryLoader libraryLoader;
static final String VERSION="2.1";
static final  boolean DEBUG=false;
static boolean aecDebug=false;
}
