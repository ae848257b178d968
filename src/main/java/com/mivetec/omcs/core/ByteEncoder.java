/*
 * Turns one image's bytes into encoded bytes; close releases the encoder.
 */
package com.mivetec.omcs.core;

interface ByteEncoder {

    byte[] encode(byte[] imageBytes);

    void close();
}
