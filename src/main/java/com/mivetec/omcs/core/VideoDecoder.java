/*
 * Contract for a video decoder: decode takes one encoded buffer, and close ends decoding.
 */
package com.mivetec.omcs.core;

interface VideoDecoder {
    public void decode(byte[] sourceBuffer);
    public void close();
}
