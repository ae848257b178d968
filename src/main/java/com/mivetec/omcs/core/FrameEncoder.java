/*
 * Encodes a raw frame, optionally forced to be a key frame, until close.
 */
package com.mivetec.omcs.core;

interface FrameEncoder {

    void encode(byte[] frame,boolean needKeyFrame);


    void close();

}
