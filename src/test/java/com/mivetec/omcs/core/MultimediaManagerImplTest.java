/*
 * Exercises the shared multimedia manager as a device owner. Messages are relayed into the
 * Backstage engine with ServerSide.relay as if they came from a guest, and ServerSide.next reads
 * back what the manager sends. Each test then checks the reply, the camera's guest list and what
 * the app's guest listener heard. The manager is one instance for every test, so tearDown restores
 * an allow-all access controller, drops the listener and removes the GuestManager's guest before
 * the next test runs.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.IDeviceGuestListener;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.communicate.common.LogonResult;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.DeviceTypeContract;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultimediaManagerImplTest {
    /**
     * getInstance hands out the same object to every test, so anything set on it outlives a single
     * test unless tearDown undoes it.
     */
    private final MultimediaManagerImpl manager = MultimediaManagerImpl.getInstance();

    @After
    public void tearDown() {
        // Undoes the refusing controller installed by aRefusingAccessControllerAnswersOwnerReject;
        // without this, later tests would be answered OwnerReject.
        manager.setAccessController(new AllowAllAccessController());
        manager.setDeviceGuestListener(null);
        GuestManager.getSingleton().removeGuest();
    }

    @Test
    public void initializeIsRefusedByTheTrialCheck() throws Exception {
        // The expectations rest on what Backstage.engine() records: an accepted listener, then a
        // failed logon with the timeout cause after at least 5000 ms, after which the manager
        // reports itself unavailable.
        Backstage.engine();
        assertTrue(Backstage.listenerAccepted);
        assertEquals(LogonResult.Failed, Backstage.logon.getLogonResult());
        assertEquals("Timeout to connect server.", Backstage.logon.getFailureCause());
        assertTrue(Backstage.logonMillis >= 5000);
        assertFalse(manager.isAvailable());
    }

    /** What the app's guest listener hears, as "+guestCamera" and "-guestCamera". */
    private List<String> guestEvents() {
        List<String> events = new ArrayList<>();
        manager.setDeviceGuestListener(new IDeviceGuestListener() {
            // Each event is the guest id followed by the type's name, so guest "guest" with Camera
            // gives "+guestCamera" on connect and "-guestCamera" on disconnect.
            public void onDeviceConnected(String guestId, MultimediaDeviceType type) { events.add("+" + guestId + type); }
            public void onDeviceDisconnected(String guestId, MultimediaDeviceType type) { events.add("-" + guestId + type); }
        });
        return events;
    }

    @Test
    public void aCameraGuestIsAnsweredListedAndDisconnected() throws Exception {
        IMessageEngine engine = Backstage.engine();
        List<String> events = guestEvents();
        // A QUERY with id 7001 and code 103 from "guest" carrying a Camera device type; the
        // manager must answer with a REPLY to that same id and sender.
        ServerSide.relay(engine, "guest", ServerSide.QUERY, 7001, 103, new DeviceTypeContract(MultimediaDeviceType.Camera).toBytes());
        ServerSide.Sent reply = ServerSide.next(engine, 103, 3000);
        assertEquals(ServerSide.REPLY, reply.type);
        assertEquals(7001, reply.id);
        assertEquals("guest", reply.to);
        assertEquals(ConnectResult.Succeed, new ConnectResponseContract(reply.content).result);
        // A Succeed answer also puts the guest on the camera's list.
        assertEquals(List.of("guest"), manager.getGuests(MultimediaDeviceType.Camera));

        manager.disconnectGuest("guest", MultimediaDeviceType.Camera, false);
        // Disconnecting sends the guest a 105 message whose content names the device being left.
        ServerSide.Sent notice = ServerSide.next(engine, 105, 3000);
        assertEquals("guest", notice.to);
        assertEquals(MultimediaDeviceType.Camera, new DeviceTypeContract(notice.content).getDeviceType());
        assertTrue(manager.getGuests(MultimediaDeviceType.Camera).isEmpty());
        // Exactly one connect and one disconnect were heard, in that order.
        assertEquals(List.of("+guestCamera", "-guestCamera"), events);
    }

    @Test
    public void onlyAGuestOfTheDeviceIsReportedLeaving() throws Exception {
        IMessageEngine engine = Backstage.engine();
        List<String> events = guestEvents();
        byte[] camera = new DeviceTypeContract(MultimediaDeviceType.Camera).toBytes();
        // "ghost" never connected, so its 104 must not produce "-ghostCamera"; the exact-list
        // assert at the end fails if it does.
        ServerSide.relay(engine, "ghost", 104, camera);
        ServerSide.relay(engine, "guest", ServerSide.QUERY, 7003, 103, camera);
        // Taking the reply means the connect has been answered before the guest's 104 is relayed.
        ServerSide.next(engine, 103, 3000);
        ServerSide.relay(engine, "guest", 104, camera);
        // Polls for up to 300 rounds of 10 ms, because the 104 may still be handled after relay
        // returns.
        for (int i = 0; i < 300 && events.size() < 2; i++) Thread.sleep(10);
        assertEquals(List.of("+guestCamera", "-guestCamera"), events);
    }

    @Test
    public void aRefusingAccessControllerAnswersOwnerReject() throws Exception {
        IMessageEngine engine = Backstage.engine();
        // Refuses every guest for every device type.
        manager.setAccessController((guest, type) -> false);
        ServerSide.relay(engine, "intruder", ServerSide.QUERY, 7002, 103, new DeviceTypeContract(MultimediaDeviceType.Camera).toBytes());
        ServerSide.Sent reply = ServerSide.next(engine, 103, 3000);
        assertEquals(ConnectResult.OwnerReject, new ConnectResponseContract(reply.content).result);
        // A refused guest is answered but not listed.
        assertTrue(manager.getGuests(MultimediaDeviceType.Camera).isEmpty());
    }
}
