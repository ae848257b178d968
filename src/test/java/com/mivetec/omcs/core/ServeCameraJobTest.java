/*
 * Plays the camera owner. The test opens camera index 1 through the manager, answers a guest's 103
 * query, and feeds preview frames through ShadowCamera. preview() then sorts everything sent into
 * the frames and others fields. It next checks frame indexes and sizes, a key-frame request, the
 * output-off broadcast, and that no frames go out once the guest is disconnected.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceView;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.IMultimediaManager;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;
import com.mivetec.omcs.proto.BroadcastContract;
import com.mivetec.omcs.proto.CommandOrQueryContract;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.DeviceTypeContract;
import com.mivetec.omcs.proto.VideoFrameContract;
import com.mivetec.omcs.utils.BufferUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeCodecs.class)
public class ServeCameraJobTest {
    /**
     * Set at the start of the test, before preview() reads from it.
     */
    private IMessageEngine engine;
    /**
     * Every frame sent to the guest, in the order it went out.
     */
    private final List<VideoFrameContract> frames = new ArrayList<>();
    /**
     * Every other outgoing message, kept so preview() can go on draining.
     */
    private final List<ServerSide.Sent> others = new ArrayList<>();

    /** Delivers preview frames for a while and keeps what goes out to the guest. */
    private void preview(Camera camera, int count, byte value) throws Exception {
        // Each preview buffer is one NV21 picture of the configured size: width*height*3/2 bytes.
        Size size = MediaConfig.getInstance().videoSize;
        for (int i = 0; i < count; i++) {
            byte[] nv21 = new byte[size.getWidth() * size.getHeight() * 3 / 2];
            java.util.Arrays.fill(nv21, value);
            Shadows.shadowOf(camera).invokePreviewCallback(nv21);
            // Drains outgoing messages for 200 ms of wall time after each frame, so a frame
            // encoded late is still caught.
            long end = System.currentTimeMillis() + 200;
            while (System.currentTimeMillis() < end) {
                ServerSide.Sent sent = ServerSide.next(engine, 20);
                if (sent == null) continue;
                // Code 134 wraps a MessagePacket tagged with the guest's id, whose message is the
                // VideoFrameContract.
                if (sent.infoType == 134) {
                    MessagePacket packet = new MessagePacket();
                    packet.deserialize(BufferUtils.wrappedBuffer(sent.content));
                    assertEquals("guest", packet.getTag());
                    frames.add(new VideoFrameContract(packet.getMsg()));
                } else {
                    others.add(sent);
                }
            }
        }
    }

    @Test
    public void previewFramesGoOutToAConnectedGuestAsEncodedVideo() throws Exception {
        engine = Backstage.engine();
        // Registers a camera at index 1 so setCameraDeviceIndex(1) and openCamera find one.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        IMultimediaManager manager = MultimediaManagerFactory.GetSingleton();
        manager.setCameraDeviceIndex(1);
        manager.openCamera();
        Size size = MediaConfig.getInstance().videoSize;
        // The fake codec's output size is one NV21 picture, the same as each preview buffer.
        FakeCodecs.install(size.getWidth() * size.getHeight() * 3 / 2);
        manager.startCameraPreview(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder());
        Camera camera = manager.getCamera();

        ServerSide.relay(engine, "guest", ServerSide.QUERY, 7101, 103, new DeviceTypeContract(MultimediaDeviceType.Camera).toBytes());
        ConnectResponseContract reply = new ConnectResponseContract(ServerSide.next(engine, 103, 3000).content);
        assertEquals(ConnectResult.Succeed, reply.result);
        // the front camera's frames are turned a quarter, so the guest gets height x width
        assertEquals(size.getHeight(), reply.videoSize.getWidth());
        assertEquals(size.getWidth(), reply.videoSize.getHeight());

        preview(camera, 20, (byte) 7);
        // At least 3 of the 20 frames must come out, numbered 0, 1, 2 and so on with no gap.
        assertTrue(frames.size() >= 3);
        for (int i = 0; i < frames.size(); i++) {
            assertEquals(i, frames.get(i).getFrameIndex());
            assertEquals(MultimediaDeviceType.Camera, frames.get(i).getDeviceType());
        }
        // The first frame carries the key-frame byte 0x65 at index 4; a later frame is the 5-byte
        // header plus one picture.
        assertEquals(0x65, frames.get(0).getFrameData()[4]);
        assertEquals(5 + size.getWidth() * size.getHeight() * 3 / 2, frames.get(1).getFrameData().length);

        // a key-frame request makes the next frame a key frame, which starts the index again
        ServerSide.relay(engine, "guest", 107, new CommandOrQueryContract(MultimediaDeviceType.Camera,
                ControlCommandType.RequestIFrame.value(), null).toBytes());
        int before = frames.size();
        preview(camera, 5, (byte) 9);
        assertTrue(frames.size() > before);
        // Among the frames after the request, one has index 0 and the key-frame byte.
        assertTrue(frames.stream().skip(before).anyMatch(f -> f.getFrameIndex() == 0 && f.getFrameData()[4] == 0x65));

        // Output off is announced as a -188 message carrying a BroadcastContract to group "me#0",
        // with an OWNER_OUTPUT notice whose first byte is 0; output is turned back on afterwards.
        manager.setOutputVideo(false);
        ServerSide.Sent notice = ServerSide.next(engine, -188, 3000);
        BroadcastContract broadcast = new BroadcastContract();
        broadcast.deseralize(BufferUtils.wrappedBuffer(notice.content));
        assertEquals("me#0", broadcast.getGroupID());
        DeviceNotifyMessage message = new DeviceNotifyMessage(broadcast.getContent());
        assertEquals(NotifyCodes.OWNER_OUTPUT, message.getNotifyType());
        assertEquals(0, message.getContent()[0]);
        manager.setOutputVideo(true);

        manager.disconnectGuest("guest", MultimediaDeviceType.Camera, false);
        // The disconnected guest is sent a 105.
        assertEquals("guest", ServerSide.next(engine, 105, 3000).to);
        frames.clear();
        preview(camera, 3, (byte) 7);
        // With no guest left, three more preview frames send nothing.
        assertTrue(frames.isEmpty());
        manager.closeCamera();
    }
}
