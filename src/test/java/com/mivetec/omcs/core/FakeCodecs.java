package com.mivetec.omcs.core;

import android.media.MediaCodec;
import android.os.Bundle;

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
