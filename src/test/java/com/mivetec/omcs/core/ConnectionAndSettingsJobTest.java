/*
 * Checks two things through the shared manager singleton on Robolectric: connection events posted
 * on the server side reach the listener the app registered, and global settings change behaviour.
 * The settings checked are the user-ID length limit, the echo-cancellation support flag and the
 * security log. ServerSide posts actions to and reads messages from the engine that Backstage
 * returns. Settings that the test changes on the singleton are set back before it ends.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import android.media.audiofx.AcousticEchoCanceler;

import com.mivetec.omcs.IConnectionEventListener;
import com.mivetec.omcs.IMultimediaManager;
import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.OmcsGlobalUtil;
import com.mivetec.omcs.communicate.common.LogonResponse;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionAndSettingsJobTest {
    @Test
    public void connectionEventsReachTheAppsListener() throws Exception {
        IMessageEngine engine = Backstage.engine();
        List<String> events = new ArrayList<>();
        MultimediaManagerFactory.GetSingleton().setConnectionEventListener(new IConnectionEventListener() {
            public void connectionInterrupted() { events.add("interrupted"); }
            public void connectionRebuildStart() { events.add("rebuilding"); }
            public void relogonCompleted(LogonResponse response) { events.add("relogon"); }
        });
        // Action 3 and then action 2 must arrive as "interrupted" and then "rebuilding"; relogon
        // never fires here, so the list holds exactly these two entries.
        ServerSide.postAction(engine, 3);
        ServerSide.postAction(engine, 2);
        assertEquals(List.of("interrupted", "rebuilding"), events);
        // The listener lives on the shared singleton, so it is cleared to keep later tests from
        // appending to this list.
        MultimediaManagerFactory.GetSingleton().setConnectionEventListener(null);
    }

    @Test
    public void globalSettingsTakeEffect() throws Exception {
        IMessageEngine engine = Backstage.engine();
        IMultimediaManager manager = MultimediaManagerFactory.GetSingleton();
        try {
            engine.getCustomizeOutter().send("guest", 900, new byte[1]);
            // With the user-ID limit at 11, which is the value the finally block puts back, a
            // message to the five-character "guest" goes out with a 36-byte header.
            assertEquals(36, ServerSide.next(engine, 900, 3000).headerLength);
            // Sixteen characters exceed the limit of 11, so nothing arrives on 900 within 3 s and
            // next throws.
            engine.getCustomizeOutter().send("a-sixteen-chars!", 900, new byte[1]);
            try {
                ServerSide.next(engine, 900, 3000);
                fail("a user ID longer than the field went out");
            } catch (Exception expected) {
            }
            // Raising the limit to 20 lets the same ID through, and the header grows from 36 to 56
            // bytes.
            OmcsGlobalUtil.setMaxLengthOfUserId((byte) 20);
            engine.getCustomizeOutter().send("a-sixteen-chars!", 900, new byte[1]);
            ServerSide.Sent sent = ServerSide.next(engine, 900, 3000);
            assertEquals("a-sixteen-chars!", sent.to);
            assertEquals(56, sent.headerLength);
        } finally {
            // The limit is global state, so 11 is restored even if an assertion failed.
            OmcsGlobalUtil.setMaxLengthOfUserId((byte) 11);
        }

        // The support flag mirrors the platform's AcousticEchoCanceler.isAvailable, whatever
        // Robolectric reports.
        assertEquals(AcousticEchoCanceler.isAvailable(), OmcsGlobalUtil.isDeviceSupportAEC());

        // A connect attempt grows omcs.log in the temp directory only while the security log is
        // on; the check compares the file length before and after.
        File log = new File(System.getProperty("java.io.tmpdir"), "omcs.log");
        manager.setSecurityLogEnabled(true);
        long before = log.length();
        new CameraConnector().beginConnect("someone");
        assertTrue(log.length() > before);
        manager.setSecurityLogEnabled(false);
        before = log.length();
        new CameraConnector().beginConnect("someone");
        assertEquals(before, log.length());
        // The log is turned back on at the end.
        manager.setSecurityLogEnabled(true);
    }
}
