package com.mivetec.omcs.core;

import android.util.Log;

class DebugLog {
    /**
     * Read once at class load, so changing the SDK log setting later does not affect these
     * wrappers.
     */
    private static final boolean logEnabled = SdkConfig.getLogDebug();

    public static void i(String tag,String message){
        if (logEnabled)
            Log.i(tag,message);
    }

    public static void e(String tag,String message){
        if (logEnabled)
            Log.e(tag,message);
    }

    public static void d(String tag,String message){
        if (logEnabled)
            Log.d(tag,message);
    }
    public static void v(String tag,String message){
        if (logEnabled)
            Log.v(tag,message);
    }
}
