/*
 * Callback for encoded video frame bytes, flagged when each is an I-frame.
 */
package com.mivetec.omcs.core;

interface EncodedVideoFrameListener
{
    void onEncodedFrame(byte[] data, boolean isIFrame);
}
