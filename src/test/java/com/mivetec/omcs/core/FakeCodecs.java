package com.mivetec.omcs.core;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.os.Bundle;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * The device's video codecs for the tests. The "encoder" puts an Annex-B start code and a NAL
 * header in front of the raw frame, an IDR (type 5) for the first frame and whenever a sync frame
 * was requested, else type 1; the "decoder" takes them off again.
 */
@Implements(MediaCodec.class)
public class FakeCodecs extends ShadowMediaCodec {
    static volatile boolean syncFrameRequested;
    private boolean surfaceInput;

    /** A surface encoder turns each picture drawn into its surface into one frame. */
    @Implementation
    protected Surface createInputSurface() {
        surfaceInput = true;
        return new Surface(new SurfaceTexture(0));
    }

    /** DesktopEncoder waits for output once per picture it drew, with a timeout. */
    @Implementation
    @Override
    protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
        if (surfaceInput && timeoutUs > 0) {
            int index = super.native_dequeueInputBuffer(0);
            ByteBuffer picture = getBuffer(true, index);
            picture.clear();
            picture.put(new byte[]{1, 2, 3, 4});
            super.native_queueInputBuffer(index, 0, 4, 0, 0);
        }
        return super.native_dequeueOutputBuffer(info, timeoutUs);
    }

    @Implementation
    protected void setParameters(Bundle params) {
        if (params.containsKey(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME))
            syncFrameRequested = true;
    }

    static void install(int frameBytes) {
        boolean[] first = {true};
        ShadowMediaCodec.addEncoder("video/avc", new CodecConfig(frameBytes, frameBytes + 5, (in, out) -> {
            boolean key = first[0] || syncFrameRequested;
            first[0] = false;
            syncFrameRequested = false;
            out.put(new byte[]{0, 0, 0, 1, (byte) (key ? 0x65 : 0x41)});
            out.put(in);
        }));
        ShadowMediaCodec.addDecoder("video/avc", new CodecConfig(frameBytes + 5, frameBytes, (in, out) -> {
            in.position(in.position() + 5);
            out.put(in);
        }));
    }
}
