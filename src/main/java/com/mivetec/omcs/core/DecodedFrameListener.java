/*
 * Callback through which each decoded frame is delivered as a byte array.
 */
package com.mivetec.omcs.core;

interface DecodedFrameListener {
    void onDecodedFrame(byte[] buffer);
}
