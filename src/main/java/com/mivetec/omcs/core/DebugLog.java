/*
 * Forwards to android.util.Log only when SDK debug logging is on.
 */
package com.mivetec.omcs.core;

import android.util.Log;

class DebugLog {
	/**
	 * Read once when the class loads; later changes to the setting are not picked up.
	 */
	private static final boolean debugEnabled=SdkInfo.getLogDebug();
	
	public static void i(String tag, String msg){
		if(debugEnabled)
		{
			Log.i(tag, msg);
		}
	}
	public static void e(String tag, String msg){
		if(debugEnabled)
		{
			Log.e(tag, msg);
		}
	}
	public static void d(String tag, String msg){
		if(debugEnabled)
		{
			Log.d(tag, msg);
		}
	}
	public static void v(String tag, String msg){
		if(debugEnabled)
		{
			Log.v(tag, msg);
		}
	}
}
