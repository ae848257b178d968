/*
 * Outgoing requests expose their header and serialize into one buffer.
 */
package com.mivetec.omcs.core;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

interface OutgoingMessage {
    MessageHeader getHeader();

    ByteBuf serialize() throws IOException, Exception;
}
