/*
 * Gives every test one engine that is set up once. It replaces the engine singleton and opens a
 * loopback listener on a free port with a backlog of 1. A thread accepts a single connection, and
 * initialize runs as "me". The logon result, its duration and whether the listener accepted are
 * kept in statics.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.common.LogonResponse;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;

import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;

/**
 * Runs MultimediaManagerImpl.initialize once against a listener on 127.0.0.1: the trial check
 * refuses the logon, and the tests go on behind it through the engine's receive path.
 */
public final class Backstage {
    static IMessageEngine engine;
    static LogonResponse logon;
    static long logonMillis;
    static boolean listenerAccepted;

    public static synchronized IMessageEngine engine() throws Exception {
        // The cached engine is reused only while EngineFactory still returns it as its singleton.
        if (engine != null && engine == EngineFactory.getSingleton())
            return engine;
        IMessageEngine fresh = EngineFactory.getSingleton(true);
        // Port 0 lets the system pick a free port, and the listener closes once initialize
        // returns.
        try (ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Thread accept = new Thread(() -> {
                try (Socket s = listener.accept()) {
                    listenerAccepted = true;
                    // The read blocks and keeps the socket open until the client sends a byte or
                    // closes.
                    s.getInputStream().read();
                } catch (Exception ignored) {
                }
            });
            accept.start();
            long start = System.currentTimeMillis();
            logon = MultimediaManagerImpl.getInstance().initialize("server", "127.0.0.1", "me",
                    listener.getLocalPort(), RuntimeEnvironment.getApplication());
            logonMillis = System.currentTimeMillis() - start;
        }
        // Queries now give up after 1 second rather than the default wait.
        fresh.setWaitResponseTimeoutInSecs(1);
        engine = fresh;
        return fresh;
    }
}
