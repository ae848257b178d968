package com.mivetec.omcs.core;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;

/**
 * The speaker: ShadowAudioTrack, which also keeps what is written as 16-bit samples (the SDK's
 * players write short arrays, which the shadow alone drops).
 */
@Implements(AudioTrack.class)
public class Speaker extends ShadowAudioTrack {
    static final ByteArrayOutputStream played = new ByteArrayOutputStream();

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        byte[] bytes = AudioByteUtils.shortToBytes(java.util.Arrays.copyOfRange(data, offset, offset + size));
        synchronized (played) {
            played.write(bytes, 0, bytes.length);
        }
        return size;
    }

    static byte[] take() {
        synchronized (played) {
            byte[] bytes = played.toByteArray();
            played.reset();
            return bytes;
        }
    }
}
