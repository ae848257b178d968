package com.mivetec.omcs.core;

/**
 * Receives each encoded frame, with isIFrame marking key frames.
 */
interface EncodedFrameListener2
{
    void onEncodedFrame(byte[] data, boolean isIFrame);
}
