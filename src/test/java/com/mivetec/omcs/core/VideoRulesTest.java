/*
 * Pins rules of the video pipeline on tiny 4x2 pictures: the NV21 conversion of decoder output,
 * mirroring an unturned frame, the key-frame interval the camera encoder is built with, and the
 * renderer's ordering. FakeCodecs is installed with 4*2*3/2 = 12 bytes, the NV21 size of one such
 * picture.
 */
package com.mivetec.omcs.core;

import static org.junit.Assert.*;

import android.media.MediaFormat;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.proto.VideoFrameContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeCodecs.class)
public class VideoRulesTest {
    @Test
    public void decodedFramesAreNv21OfTheVideoSize() throws Exception {
        FakeCodecs.install(4 * 2 * 3 / 2);
        List<byte[]> frames = new ArrayList<>();
        VideoDecoderImpl decoder = new VideoDecoderImpl(RuntimeEnvironment.getApplication(), 4, 2, true, frames::add);
        // A 5-byte header, then 12 picture bytes: eight luma 9s and the chroma pairs 1,2 and 3,4.
        decoder.decode(new byte[]{0, 0, 0, 1, 0x65, 9, 9, 9, 9, 9, 9, 9, 9, 1, 2, 3, 4});
        decoder.close();
        // the decoder gives NV12; swapped, the chroma pairs come out V before U
        assertArrayEquals(new byte[]{9, 9, 9, 9, 9, 9, 9, 9, 2, 1, 4, 3}, frames.get(0));
    }

    @Test
    public void anUnturnedFrameIsMirroredWhenAsked() {
        byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13};
        byte[] result = new byte[12];
        // Mirroring turns each luma row 1,2,3,4 into 4,3,2,1 and moves whole chroma pairs, so
        // (10,11),(12,13) becomes (12,13),(10,11) with each pair's byte order kept.
        YuvFrameUtils.rotateNv21(frame, 4, 2, com.mivetec.omcs.RotateAngle.R0, false, true, result);
        assertArrayEquals(new byte[]{4, 3, 2, 1, 8, 7, 6, 5, 12, 13, 10, 11}, result);
    }

    @Test
    public void theCameraEncoderKeepsTheKeyFrameIntervalSet() throws Exception {
        FakeCodecs.install(4 * 2 * 3 / 2);
        // Advanced settings belong to the shared manager, so the interval of 4 is put back to 1 in
        // the finally block.
        MultimediaManagerImpl.getInstance().getAdvanced().setMaxInterval4KeyCameraFrame(4);
        try {
            VideoEncodeThread thread = new VideoEncodeThread(4, 2, 10, true);
            // The encoder and its format are private, so they are read through field().
            FrameEncoder encoder = (FrameEncoder) field(thread, "encoder");
            assertEquals(4, ((MediaFormat) field(encoder, "format")).getInteger(MediaFormat.KEY_I_FRAME_INTERVAL));
            encoder.close();
        } finally {
            MultimediaManagerImpl.getInstance().getAdvanced().setMaxInterval4KeyCameraFrame(1);
        }
    }

    static Object field(Object target, String name) throws Exception {
        // getDeclaredField only looks at the target's own class, so a field inherited from a
        // superclass is not found.
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static VideoFrameContract frame(int index) {
        byte[] data = RemoteCameraJobTest.encodedFrame(4, 2, 0);
        // Byte 5 is the first picture byte, so decoded frame[0] tells which frame was decoded.
        data[5] = (byte) index;
        return new VideoFrameContract(data, (short) index, (byte) 10, MultimediaDeviceType.Camera);
    }

    @Test
    public void theRendererDecodesFromAKeyFrameInIndexOrder() throws Exception {
        FakeCodecs.install(4 * 2 * 3 / 2);
        List<Integer> decoded = Collections.synchronizedList(new ArrayList<>());
        VideoRenderer renderer = new VideoRenderer() {
            @Override
            public void onDecodedFrame(byte[] frame) {
                decoded.add((int) frame[0]);
            }
        };
        renderer.initialize(RuntimeEnvironment.getApplication(), null, 1, 4, 2, false);
        renderer.start();
        // nothing before the first key frame; then in order, and a lost frame is given up
        // once five later frames wait behind it
        for (int index : new int[]{1, 0, 2, 1, 4, 5, 6, 7, 8})
            renderer.putData(frame(index));
        // Polls until seven frames are decoded. Trace: the first 1 comes before 0 and is not
        // decoded; 0 is decoded; 2 waits until the second 1 arrives, then 1 and 2 follow. Frame 3
        // never comes, and once 4 to 8 wait behind it, 4 onward are decoded.
        for (int i = 0; i < 300 && decoded.size() < 7; i++) Thread.sleep(10);
        renderer.stop();
        assertEquals(List.of(0, 1, 2, 4, 5, 6, 7), decoded.subList(0, 7));
    }
}
