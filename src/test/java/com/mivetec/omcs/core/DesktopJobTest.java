/*
 * Tests desktop sharing on Robolectric, with FakeCodecs shadowing MediaCodec so that encoded
 * frames are readable bytes. In the first test the app supplies its own capturer and a guest
 * connects through a relayed query on 103. Bitmaps pushed through the injector then come back as
 * encoded frames on 135, and afterwards the MediaProjection route is run up to the permission
 * request. In the second test the device is the viewer, using a DesktopConnector and its
 * DesktopSurfaceView. A relayed frame is decoded into an image, touches and keys become commands
 * on 107, and a resolution notice restarts the renderer.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mivetec.omcs.DesktopDeviceRunMode;
import com.mivetec.omcs.IDesktopCapturer;
import com.mivetec.omcs.IDesktopConnectorCallback;
import com.mivetec.omcs.IDesktopVideoInjector;
import com.mivetec.omcs.IMultimediaManager;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;
import com.mivetec.omcs.proto.BroadcastContract;
import com.mivetec.omcs.proto.CommandOrQueryContract;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.DeskTopFrameContract;
import com.mivetec.omcs.proto.DesktopInfoContract;
import com.mivetec.omcs.proto.DeviceTypeContract;
import com.mivetec.omcs.proto.KeyboardCommandContract;
import com.mivetec.omcs.proto.MousePressCommandContract;
import com.mivetec.omcs.proto.VideoFrameContract;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeCodecs.class)
public class DesktopJobTest {
    @Test
    public void theAppsOwnDesktopCapturerIsSharedWithAGuest() throws Exception {
        IMessageEngine engine = Backstage.engine();
        // 64 bytes per frame is enough here, because the fake surface encoder queues a 4-byte
        // picture each time the encoder waits for output.
        FakeCodecs.install(64);
        IMultimediaManager manager = MultimediaManagerFactory.GetSingleton();
        List<IDesktopVideoInjector> injectors = new ArrayList<>();
        // start records the injector the manager hands over and stop empties the list, so the
        // list's size shows whether capture is running.
        manager.setDesktopCapturer(new IDesktopCapturer() {
            public void start(IDesktopVideoInjector injector) { injectors.add(injector); }
            public Size getVideoSize() { return new Size(32, 24); }
            public void stop() { injectors.clear(); }
        });
        try {
            // screen capture needs an activity before it may run always
            try {
                // A failed switch leaves the mode at RunWhenNeed.
                manager.setDesktopDeviceRunMode(DesktopDeviceRunMode.RunAlways);
                fail();
            } catch (Exception expected) {
                assertEquals(DesktopDeviceRunMode.RunWhenNeed, manager.getDesktopDeviceRunMode());
            }

            // A guest's query on 103 for the Desktop device, relayed with request id 7301. The
            // reply on 103 carries the capturer's 32x24 size, and capture is started exactly once.
            ServerSide.relay(engine, "guest", ServerSide.QUERY, 7301, 103, new DeviceTypeContract(MultimediaDeviceType.Desktop).toBytes());
            ConnectResponseContract reply = new ConnectResponseContract(ServerSide.next(engine, 103, 3000).content);
            assertEquals(32, reply.videoSize.getWidth());
            assertEquals(1, injectors.size());
            assertTrue(manager.deviceIsWorking(MultimediaDeviceType.Desktop));

            List<VideoFrameContract> frames = new ArrayList<>();
            // Four pictures are injected, each followed by a wait of up to 1 s on 135. A round
            // that yields nothing is skipped, and three frames out of the four are expected.
            for (int i = 0; i < 4; i++) {
                injectors.get(0).injectDesktopVideoData(Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
                ServerSide.Sent sent = ServerSide.next(engine, 135, 1000);
                if (sent == null) continue;
                MessagePacket packet = new MessagePacket();
                // Each frame goes out wrapped in a MessagePacket whose tag names the guest it is
                // addressed to.
                packet.deserialize(BufferUtils.wrappedBuffer(sent.content));
                assertEquals("guest", packet.getTag());
                frames.add(new VideoFrameContract(packet.getMsg()));
            }
            assertEquals(3, frames.size());
            for (VideoFrameContract frame : frames) {
                assertEquals(MultimediaDeviceType.Desktop, frame.getDeviceType());
                DeskTopFrameContract desktop = new DeskTopFrameContract(frame.getFrameData());
                // Byte 4 is the NAL header that FakeCodecs writes after the 4-byte start code, and
                // 0x41 is its type-1 header, so every frame read here is a non-IDR frame.
                assertEquals(0x41, desktop.getFrameData()[4]);
                // The capturer reports no cursor, so the mouse position stays 0.
                assertEquals(0, desktop.getMousePosition().getX());
            }
            // The three frames carry consecutive indices, so the third is the first plus 2.
            assertEquals(frames.get(0).getFrameIndex() + 2, frames.get(2).getFrameIndex());

            // Dropping the only guest calls the capturer's stop, which empties the injector list,
            // and the Desktop device then reports not working.
            manager.disconnectGuest("guest", MultimediaDeviceType.Desktop, false);
            assertTrue(injectors.isEmpty());
            assertFalse(manager.deviceIsWorking(MultimediaDeviceType.Desktop));
        } finally {
            // The app capturer is removed so that the activity-based part below runs without it.
            manager.setDesktopCapturer(null);
        }

        // the MediaProjection path, as far as the host runs it: the activity is taken, and
        // RunAlways then asks the user for the screen
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager.setDesktopRecordActivity(activity);
        manager.setDesktopDeviceRunMode(DesktopDeviceRunMode.RunAlways);
        // The screen permission is requested through the activity with request code 1. This is the
        // same code that is passed back to setDesktopRecordActivityResult below.
        assertEquals(1, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // a guest that comes before the user has answered is answered all the same
        ServerSide.relay(engine, "early", ServerSide.QUERY, 7302, 103, new DeviceTypeContract(MultimediaDeviceType.Desktop).toBytes());
        // The reply on 103 is addressed to "early" even though the user has not answered the
        // permission request yet.
        assertEquals("early", ServerSide.next(engine, 103, 3000).to);
        // A cancelled result makes the manager fall back to RunWhenNeed.
        manager.setDesktopRecordActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(DesktopDeviceRunMode.RunWhenNeed, manager.getDesktopDeviceRunMode());
        manager.disconnectGuest("early", MultimediaDeviceType.Desktop, false);
    }

    /**
     * Builds a single-pointer touch at view coordinates, with down time and event time both set to
     * now and no meta state.
     */
    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void aRemoteDesktopIsShownAndControlled() throws Exception {
        IMessageEngine engine = Backstage.engine();
        // 4608 bytes per frame, which is a 64x48 picture at 1.5 bytes per pixel (4:2:0); the fake
        // decoder hands back that many bytes.
        FakeCodecs.install(64 * 48 * 3 / 2);
        DesktopConnector connector = new DesktopConnector();
        DesktopSurfaceView view = new DesktopSurfaceView(RuntimeEnvironment.getApplication());
        connector.setDesktopSurfaceView(view);
        List<Object> events = new ArrayList<>();
        connector.setDesktopConnectorCallback(new IDesktopConnectorCallback() {
            public void OnOwnerOutputChanged(boolean started) { events.add(started); }
            public void OnOwnerScreenResolutionChanged(Size resolution) { events.add(resolution); }
        });
        // a layout before the video size is known does not wait for it
        long began = System.currentTimeMillis();
        view.layout(0, 0, 640, 480);
        // Finishing in under a second shows that the layout returned without waiting for a video
        // size.
        assertTrue(System.currentTimeMillis() - began < 1000);
        // The steps a real connect performs are done by hand: set the owner, register, start from
        // a reply round-tripped through bytes, and mark the connector Connected. The view then
        // takes the 64x48 size from the reply.
        connector.ownerId = "owner";
        ConnectorRegistry.addConnector(connector);
        connector.start(new ConnectResponseContract(new ConnectResponseContract(true, 64, 48).toBytes()));
        connector.state = MultimediaConnector.ConnectorState.Connected;
        assertEquals(new Size(64, 48), view.getOMCSSurfaceView().getVideoSize());

        byte[] cursorFrame = new CursorData(new Point(12, 34), RemoteCameraJobTest.encodedFrame(64, 48, 90)).toBytes();
        // The frame relayed on 106 carries a cursor at (12, 34) ahead of an encoded 64x48 picture.
        // The image is polled every 10 ms for up to 10 s, since it appears only after decoding.
        ServerSide.relay(engine, "owner", 106, new VideoFrameContract(cursorFrame, (short) 0, (byte) 10, MultimediaDeviceType.Desktop).toBytes());
        Bitmap image = null;
        for (int i = 0; i < 1000 && image == null; i++) {
            Thread.sleep(10);
            image = connector.getCurrentImage();
        }
        assertNotNull(image);

        // a tap in the middle of the view is a left click in the middle of the owner's screen
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 480);
        // The view is 640x480 and the video 64x48, so coordinates scale by 1/10: (320, 240) maps
        // to (32, 24).
        view.onTouch(view, touch(MotionEvent.ACTION_DOWN, 320, 240));
        view.onTouch(view, touch(MotionEvent.ACTION_UP, 320, 240));
        List<MousePressCommandContract> presses = new ArrayList<>();
        ServerSide.Sent sent;
        // Every command on 107 is read until none comes within 1 s, and only mouse-button commands
        // are kept; the down arrives before the up.
        while ((sent = ServerSide.next(engine, 107, 1000)) != null) {
            assertEquals("owner", sent.to);
            CommandOrQueryContract command = new CommandOrQueryContract(sent.content);
            if (command.getCommandType() == RemoteControlType.MouseCommand.value())
                presses.add(new MousePressCommandContract(command.getCommand()));
        }
        assertEquals(2, presses.size());
        assertTrue(presses.get(0).isDown());
        assertFalse(presses.get(1).isDown());
        for (MousePressCommandContract press : presses) {
            assertTrue(press.isLeftButton());
            assertEquals(32, press.getMousePosition().getX());
            assertEquals(24, press.getMousePosition().getY());
        }

        // a drag moves the owner's mouse and lets go where it ends
        view.onTouch(view, touch(MotionEvent.ACTION_DOWN, 320, 240));
        // The move to (480, 360) scales to (48, 36), which must show up among the MouseMove
        // commands.
        view.onTouch(view, touch(MotionEvent.ACTION_MOVE, 480, 360));
        view.onTouch(view, touch(MotionEvent.ACTION_UP, 480, 360));
        List<CommandOrQueryContract> drag = new ArrayList<>();
        while ((sent = ServerSide.next(engine, 107, 1000)) != null)
            drag.add(new CommandOrQueryContract(sent.content));
        assertTrue(drag.stream().anyMatch(c -> c.getCommandType() == RemoteControlType.MouseMove.value()
                && new com.mivetec.omcs.proto.MouseMove(c.getCommand()).getMousePosition().getX() == 48
                && new com.mivetec.omcs.proto.MouseMove(c.getCommand()).getMousePosition().getY() == 36));
        // The last command of the drag is the button release at the end point.
        MousePressCommandContract release = new MousePressCommandContract(drag.get(drag.size() - 1).getCommand());
        assertFalse(release.isDown());
        assertEquals(48, release.getMousePosition().getX());

        // a key typed goes out pressed and released
        view.getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // One key-down sent to the child view yields two keyboard commands, a press and then a
        // release. Each body holds a skipped int, the down flag and then the key code.
        for (boolean down : new boolean[]{true, false}) {
            CommandOrQueryContract command = new CommandOrQueryContract(ServerSide.next(engine, 107, 3000).content);
            assertEquals(RemoteControlType.KeyboardCommand.value(), command.getCommandType());
            ByteBuf key = BufferUtils.wrappedBuffer(command.getCommand());
            key.readInt();
            assertEquals(down, key.readBoolean());
            assertEquals(KeyEvent.KEYCODE_A, key.readInt());
        }

        // the owner's screen turns: the renderer restarts at the new size
        DeviceNotifyMessage notice = new DeviceNotifyMessage(MultimediaDeviceType.Desktop, NotifyCodes.NOTIFY_NONE, new DesktopInfoContract(48, 64).toBytes());
        ServerSide.relay(engine, "owner", DynamicGroupOutter.BroadcastByServer, new BroadcastContract("owner", "owner#2", 112,
                notice.toBytes(), ActionTypeOnChannelIsBusy.CONTINUE, false).toBytes());
        // The callback comes asynchronously, so the test waits up to 3 s. Exactly one event is
        // expected, the new 48x64 size, and the renderer must report that size too.
        for (int i = 0; i < 300 && events.isEmpty(); i++) Thread.sleep(10);
        assertEquals(List.of(new Size(48, 64)), events);
        assertEquals(new Size(48, 64), view.getOMCSSurfaceView().getVideoSize());

        // Disconnecting removes the connector from ConnectorRegistry.
        connector.disconnect();
        assertNull(ConnectorRegistry.getDesktopConnector("owner"));
    }
}
