/*
 * Checks that the receive path keeps going past messages it cannot act on: unknown codes, a frame
 * for an owner with no connector, an owner ending the session, and a capture with nothing
 * recorded. After relaying such input, each test proves the path is still alive by getting a later
 * reply, or by checking the connector registry and the listener.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.DeviceTypeContract;
import com.mivetec.omcs.proto.VideoFrameContract;
import com.mivetec.omcs.shortMessages.IAudioMessageController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceivePathRulesTest {
    @Test
    public void unknownCodesAreIgnoredAndTheReceivePathGoesOn() throws Exception {
        IMessageEngine engine = Backstage.engine();
        // Code 999 arrives as a plain message and 998 as a query; only the query must be answered,
        // and it gets a reply with its own id and null content.
        ServerSide.relay(engine, "guest", 999, new byte[3]);
        ServerSide.relay(engine, "guest", ServerSide.QUERY, 7501, 998, new byte[3]);
        ServerSide.Sent reply = ServerSide.next(engine, 998, 3000);
        assertEquals(7501, reply.id);
        assertNull(reply.content);
        // a frame for an owner this side holds no connector to is dropped
        ServerSide.relay(engine, "stranger", 106, new VideoFrameContract(new byte[8], (short) 0, (byte) 1, MultimediaDeviceType.Camera).toBytes());
        // This reply shows that neither the unknown codes nor the dropped frame stopped later
        // messages from being handled.
        ServerSide.relay(engine, "guest", ServerSide.QUERY, 7502, 103, new DeviceTypeContract(MultimediaDeviceType.Microphone).toBytes());
        assertEquals(7502, ServerSide.next(engine, 103, 3000).id);
        // Clears the Microphone guest just added, so the shared manager holds no guest afterwards,
        // as the next line checks.
        MultimediaManagerFactory.GetSingleton().disconnectGuest(true);
        assertTrue(MultimediaManagerFactory.GetSingleton().getGuests(MultimediaDeviceType.Microphone).isEmpty());
    }

    @Test
    public void anOwnerEndingTheSessionDisconnectsTheConnector() throws Exception {
        IMessageEngine engine = Backstage.engine();
        CameraConnector connector = new CameraConnector();
        List<ConnectorDisconnectedType> ended = new ArrayList<>();
        connector.setConnectorEventListener(new IConnectorEventListener() {
            public void connectEnded(com.mivetec.omcs.ConnectResult result) { }
            public void disconnected(ConnectorDisconnectedType type) { ended.add(type); }
        });
        // These four steps set the connector up by hand as doConnect would: owner id, registry
        // entry, a start from a 16x16 response, and Connected state.
        connector.ownerId = "owner";
        ConnectorRegistry.addConnector(connector);
        // The response goes through toBytes and back, so start receives it as if parsed from the
        // wire.
        connector.start(new ConnectResponseContract(new ConnectResponseContract(true, 16, 16).toBytes()));
        connector.state = MultimediaConnector.ConnectorState.Connected;
        // The owner's 105 naming Camera ends the session from the owner's side.
        ServerSide.relay(engine, "owner", 105, new DeviceTypeContract(MultimediaDeviceType.Camera).toBytes());
        // Polls up to about 3 s, since the disconnect is reported after relay returns.
        for (int i = 0; i < 300 && ended.isEmpty(); i++) Thread.sleep(10);
        assertEquals(List.of(ConnectorDisconnectedType.OwnerActiveDisconnect), ended);
        // Ending the session also removes the connector from the registry.
        assertNull(ConnectorRegistry.getCameraConnector("owner"));
        // frames that still come for it find no connector
        ServerSide.relay(engine, "owner", 106, new VideoFrameContract(RemoteCameraJobTest.encodedFrame(16, 16, 1), (short) 0, (byte) 1, MultimediaDeviceType.Camera).toBytes());
        // Gives the frame time to be handled; with no registered connector, no image reaches the
        // old connector.
        Thread.sleep(100);
        assertNull(connector.getCurrentImage());
    }

    @Test
    public void anEmptyAudioMessageIsNotMade() throws Exception {
        Backstage.engine();
        IAudioMessageController controller = new AudioMessageControllerImpl(com.mivetec.omcs.communicate.core.Basic.EngineFactory.getSingleton(),
                MultimediaManagerImpl.getInstance().getAudioDevice());
        // startCapture before initialize must throw.
        try {
            controller.startCapture();
            fail("captured before initialize");
        } catch (Exception expected) {
        }
        controller.initialize();
        controller.startCapture();
        // Stopping right after starting gives null rather than an empty message.
        assertNull(controller.stopCapture());
        controller.dispose();
    }
}
