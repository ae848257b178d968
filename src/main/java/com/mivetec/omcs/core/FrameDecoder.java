/*
 * Contract for consumers that take frames through decode, then close.
 */
package com.mivetec.omcs.core;

interface FrameDecoder {
    public void decode(byte[] frame);
    public void close();
}
