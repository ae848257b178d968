/*
 * Callback that receives each encoded frame as a byte array.
 */
package com.mivetec.omcs.core;

interface EncodedFrameListener {
    void onEncodedFrame(byte[] frame);
}
