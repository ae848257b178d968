/*
 * A parsed package made only of its header. deserialize reads no bytes, so the header has to be
 * supplied through setHeader.
 */
package com.mivetec.omcs.core;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class HeaderOnlyMessage implements ParsedPackage {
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
