package com.mivetec.omcs.communicate.core;

import com.mivetec.omcs.communicate.common.LogonResponse;

/**
 * Engine-level connection lifecycle and incoming message callbacks, set through
 * IMessageEngine.setEngineEventListener.
 */
public interface EngineEventListener
{
    void connectionInterrupted();

    void connectionRebuildStart();

    void messageReceived(String fromUserId, int timeout, byte[] bytes, String tag);

    void relogonCompleted(LogonResponse logonResponse);
}
