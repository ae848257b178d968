package com.mivetec.omcs.core;

interface EncodedFrameListener {
    /**
     * The whole array is the frame; keyFrame marks key frames.
     */
    void onEncodedFrame(byte[] encodedFrame, boolean keyFrame);
}
