/*
 * Checks that camera and microphone capturers supplied by the app feed a remote guest. A query of
 * info type 103 from "guest" asks for the device, and its reply is read. The test then drives the
 * capturer's injector. It unwraps the outgoing messages, type 134 for video and 133 for audio,
 * from their MessagePacket and decodes them. Disconnecting the guest must stop the capturer.
 * FakeCodecs shadows the codecs, and the capturer is cleared in finally for later tests.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import android.util.Size;

import com.mivetec.omcs.IAudioInjector;
import com.mivetec.omcs.ICameraCapturer;
import com.mivetec.omcs.ICameraVideoInjector;
import com.mivetec.omcs.IMicrophoneCapturer;
import com.mivetec.omcs.IMultimediaManager;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.VideoDataType;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.Basic.ServerSide;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.DeviceTypeContract;
import com.mivetec.omcs.proto.VideoFrameContract;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeCodecs.class)
public class CapturerJobTest {
    /**
     * The information message's content is a serialized MessagePacket, and its inner bytes are
     * read with getMsg.
     */
    private static MessagePacket unwrap(ServerSide.Sent sent) throws Exception {
        MessagePacket packet = new MessagePacket();
        packet.deserialize(BufferUtils.wrappedBuffer(sent.content));
        return packet;
    }

    @Test
    public void theAppsOwnCameraCapturerFeedsAGuest() throws Exception {
        IMessageEngine engine = Backstage.engine();
        // 32 × 24 × 3 / 2 = 1152 bytes, which is one NV21 frame of 32 by 24: a 768-byte luma plane
        // and 384 bytes of chroma.
        FakeCodecs.install(32 * 24 * 3 / 2);
        IMultimediaManager manager = MultimediaManagerFactory.GetSingleton();
        List<ICameraVideoInjector> injectors = new ArrayList<>();
        // start records the injector and stop clears the list, so the list's size shows whether
        // the manager is running this capturer.
        manager.setCameraCapturer(new ICameraCapturer() {
            public void start(ICameraVideoInjector injector) { injectors.add(injector); }
            public VideoDataType getVideoDataType() { return VideoDataType.NV21; }
            public Size getVideoSize() { return new Size(32, 24); }
            public void stop() { injectors.clear(); }
        });
        try {
            // The query ID 7401 is given so that the request can be matched, and the body names
            // the camera as the wanted device.
            ServerSide.relay(engine, "guest", ServerSide.QUERY, 7401, 103, new DeviceTypeContract(MultimediaDeviceType.Camera).toBytes());
            // The reply to the query carries the capturer's size, which is 32 by 24 here.
            ConnectResponseContract reply = new ConnectResponseContract(ServerSide.next(engine, 103, 3000).content);
            assertEquals(32, reply.videoSize.getWidth());
            assertEquals(24, reply.videoSize.getHeight());
            assertEquals(1, injectors.size());
            assertTrue(manager.deviceIsWorking(MultimediaDeviceType.Camera));

            List<VideoFrameContract> frames = new ArrayList<>();
            // Up to 40 frames are injected, each filled with its own index byte, until three video
            // messages have come out.
            for (int i = 0; i < 40 && frames.size() < 3; i++) {
                byte[] nv21 = new byte[32 * 24 * 3 / 2];
                java.util.Arrays.fill(nv21, (byte) i);
                injectors.get(0).injectCameraVideoData(nv21, false);
                ServerSide.Sent sent;
                // This drains every type 134 message now queued, and each wait ends after 100 ms
                // without a message.
                while ((sent = ServerSide.next(engine, 134, 100)) != null)
                    frames.add(new VideoFrameContract(unwrap(sent).getMsg()));
            }
            assertEquals(3, frames.size());
            assertEquals(0, frames.get(0).getFrameIndex());
            // The frame data is the 1152 raw bytes plus 5, which makes 1157.
            assertEquals(5 + 32 * 24 * 3 / 2, frames.get(0).getFrameData().length);
            // Frame indices count up from 0, so the third frame has index 2.
            assertEquals(2, frames.get(2).getFrameIndex());

            // Disconnecting must call the capturer's stop, which empties injectors, and leave the
            // camera not working.
            manager.disconnectGuest("guest", MultimediaDeviceType.Camera, false);
            assertTrue(injectors.isEmpty());
            assertFalse(manager.deviceIsWorking(MultimediaDeviceType.Camera));
        } finally {
            // Clearing the capturer keeps it from serving other tests, since the manager is a
            // singleton.
            manager.setCameraCapturer(null);
        }
    }

    @Test
    public void theAppsOwnMicrophoneCapturerFeedsAGuest() throws Exception {
        IMessageEngine engine = Backstage.engine();
        IMultimediaManager manager = MultimediaManagerFactory.GetSingleton();
        List<IAudioInjector> injectors = new ArrayList<>();
        manager.setMicrophoneCapturer(new IMicrophoneCapturer() {
            public void start(IAudioInjector injector) { injectors.add(injector); }
            public void stop() { injectors.clear(); }
        });
        try {
            // This is the same query as for the camera, with ID 7402 and the microphone as the
            // device.
            ServerSide.relay(engine, "guest", ServerSide.QUERY, 7402, 103, new DeviceTypeContract(MultimediaDeviceType.Microphone).toBytes());
            ServerSide.next(engine, 103, 3000);
            assertEquals(1, injectors.size());
            assertTrue(manager.deviceIsWorking(MultimediaDeviceType.Microphone));

            // 20 ms of the tone a time: each injection is one Speex frame
            for (int i = 0; i < MediaConfig.getInstance().frameRate; i++)
                injectors.get(0).injectAudioData(AudioByteUtils.shortToBytes(Tone.samples(i * 320, 320)));
            // One type 133 message carries all frameRate frames, tagged with the guest it is for.
            MessagePacket packet = unwrap(ServerSide.next(engine, 133, 3000));
            assertEquals("guest", packet.getTag());
            ByteBuf frames = BufferUtils.wrappedBuffer(packet.getMsg());
            // The first int is the length header and is skipped.
            frames.readInt();
            assertEquals(MediaConfig.getInstance().frameRate, frames.readInt());
            SpeexDecoder decoder = new SpeexDecoder(16000);
            short[] last = null;
            // Each frame is a length-prefixed Speex packet, and all are decoded in order so the
            // decoder keeps its state.
            for (int i = 0; i < MediaConfig.getInstance().frameRate; i++) {
                byte[] frame = new byte[frames.readInt()];
                frames.readBytes(frame);
                last = decoder.Decode(frame);
            }
            // Only the last decoded frame is measured against the RMS threshold.
            assertTrue(Tone.rms(last) > 2000);

            manager.disconnectGuest("guest", MultimediaDeviceType.Microphone, false);
            assertTrue(injectors.isEmpty());
            assertFalse(manager.deviceIsWorking(MultimediaDeviceType.Microphone));
        } finally {
            // The microphone capturer is reset even when an assertion fails, so later tests use
            // the default device.
            manager.setMicrophoneCapturer(null);
        }
    }
}
