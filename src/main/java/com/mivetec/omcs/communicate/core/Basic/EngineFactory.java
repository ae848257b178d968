/*
 * Keeps one shared MessageEngine, created when the class loads, and forwards user-ID length and
 * system token settings to the ConnectionConfig singleton.
 */
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.communicate.core.IMessageEngine;

public class EngineFactory {
    private static MessageEngine instance = new MessageEngine();
    
    public static IMessageEngine getSingleton(){
        return instance;
    }    
    public static IMessageEngine getSingleton(boolean forceNew){
    	// Passing true replaces the shared instance. Callers already holding the old engine keep
    	// it, and later plain getSingleton calls return the new one.
    	if(forceNew)
    		instance = new MessageEngine();    	
        return instance;
    }    
    public static void SetMaxLengthOfUserID(byte maxLen){
    	ConnectionConfig.getSingleton().setMaxLengthOfUserId(maxLen);
    }

    public static void setSystemToken(String systemToken){
    	ConnectionConfig.getSingleton().setSystemToken(systemToken);
    }  
}
