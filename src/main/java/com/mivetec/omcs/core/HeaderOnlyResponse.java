/*
 * Response counterpart that carries only a header. deserialize consumes nothing from the buffer,
 * and getHeader returns whatever setHeader last stored.
 */
package com.mivetec.omcs.core;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class HeaderOnlyResponse implements ParsedPackage {
    private MessageHeader header;




    @Override
    public void deserialize(ByteBuf buffer) throws IOException {
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(MessageHeader header) {
        this.header = header;
    }
}
