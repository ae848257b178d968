package com.mivetec.omcs.core;

import android.content.Context;

/**
 * Creates the video encoder and decoder. Encoded and decoded frames are delivered through the
 * given listeners.
 */
interface CodecFactory {
    VideoEncoder createEncoder(int width, int height, int fps, int quality, EncodedFrameListener listener);

    FrameDecoder createDecoder(Context context, int width, int height, boolean hardcore4k, DecodedFrameListener listener);
}
