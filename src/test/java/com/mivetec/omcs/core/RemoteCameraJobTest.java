/*
 * Follows a CameraConnector as the guest of a remote camera. It covers an offline connect attempt,
 * then frames from the owner decoded through FakeCodecs and drawn on an OMCSSurfaceView. It then
 * covers an owner output notice that stops the picture, and finally a guest disconnect. The event
 * listener and the camera callback both append to one events list, so results, output flags and
 * sizes can be checked together.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.util.Size;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.ICameraConnectorCallback;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.DeviceTypeContract;
import com.mivetec.omcs.proto.VideoFrameContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeCodecs.class)
public class RemoteCameraJobTest {
    static byte[] encodedFrame(int width, int height, int value) {
        // One fake frame: a 5-byte header, then width*height*3/2 bytes, the size of one 4:2:0
        // picture; 64x48 gives 5 + 4608 = 4613 bytes.
        byte[] frame = new byte[5 + width * height * 3 / 2];
        frame[3] = 1;
        // Byte 4 is set to 0x65, the value ServeCameraJobTest reads as marking a key frame.
        frame[4] = 0x65;
        java.util.Arrays.fill(frame, 5, frame.length, (byte) value);
        return frame;
    }

    @Test
    public void theOwnersFramesAreDecodedAndDrawn() throws Exception {
        IMessageEngine engine = Backstage.engine();
        // 4608 output bytes, matching one 64x48 picture.
        FakeCodecs.install(64 * 48 * 3 / 2);
        CameraConnector connector = new CameraConnector();
        OMCSSurfaceView view = new OMCSSurfaceView(RuntimeEnvironment.getApplication());
        connector.setOtherVideoPlayerSurfaceView(view);
        List<Object> events = new ArrayList<>();
        connector.setConnectorEventListener(new IConnectorEventListener() {
            public void connectEnded(ConnectResult result) { events.add(result); }
            public void disconnected(ConnectorDisconnectedType type) { events.add(type); }
        });
        connector.setCameraConnectorCallback(new ICameraConnectorCallback() {
            public void OnOwnerOutputChanged(boolean started) { events.add(started); }
            public void OnOwnerCameraVideoSizeChanged(Size videoSize) { events.add(videoSize); }
        });

        // beginConnect reports SelfOffline before it returns, as the only event so far.
        connector.beginConnect("owner");
        assertEquals(List.of(ConnectResult.SelfOffline), events);

        // behind the connected() gate, as doConnect goes on once the owner answered the 103 query
        connector.ownerId = "owner";
        ConnectorRegistry.addConnector(connector);
        connector.start(new ConnectResponseContract(new ConnectResponseContract(true, 64, 48).toBytes()));
        connector.state = MultimediaConnector.ConnectorState.Connected;

        // Frame index 0 from the owner, filled with 200.
        ServerSide.relay(engine, "owner", 106, new VideoFrameContract(encodedFrame(64, 48, 200), (short) 0, (byte) 10, MultimediaDeviceType.Camera).toBytes());
        Bitmap image = null;
        // Polls up to 1000 rounds of 10 ms for the first decoded image.
        for (int i = 0; i < 1000 && image == null; i++) {
            Thread.sleep(10);
            image = connector.getCurrentImage();
        }
        assertNotNull(image);
        // The view takes its video size from the decoded 64x48 frame.
        assertEquals(new Size(64, 48), view.getVideoSize());

        // the owner's output notice, relayed as a group broadcast
        DeviceNotifyMessage notice = new DeviceNotifyMessage(MultimediaDeviceType.Camera, NotifyCodes.OWNER_OUTPUT, new byte[]{0});
        // The notice is wrapped in a BroadcastContract to group "owner#0" with type 112 and
        // relayed under BroadcastByServer; its content byte 0 turns output off.
        ServerSide.relay(engine, "owner", DynamicGroupOutter.BroadcastByServer, new com.mivetec.omcs.proto.BroadcastContract("owner", "owner#0", 112,
                notice.toBytes(), com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy.CONTINUE, false).toBytes());
        // The false in events comes from OnOwnerOutputChanged(false).
        for (int i = 0; i < 300 && !events.contains(false); i++) Thread.sleep(10);
        assertTrue(events.contains(false));
        assertFalse(connector.getOwnerOutput());
        // Output off also clears the current image.
        assertNull(connector.getCurrentImage());

        connector.disconnect();
        // The guest's own disconnect unregisters the connector and is reported as
        // GuestActiveDisconnect.
        assertNull(ConnectorRegistry.getCameraConnector("owner"));
        assertTrue(events.contains(ConnectorDisconnectedType.GuestActiveDisconnect));
        assertNull(connector.getCurrentImage());
    }
}
