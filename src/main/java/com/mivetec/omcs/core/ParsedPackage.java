/*
 * Contract for received messages: header accessors plus deserialize, which reads the body.
 */
package com.mivetec.omcs.core;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

interface ParsedPackage {
    MessageHeader getHeader();

    void setHeader(MessageHeader header);

    void deserialize(ByteBuf buffer) throws IOException;
}
