/*
 * Carries only a header set by the caller; deserialize reads nothing, so any body bytes are left
 * in the buffer.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class  HeaderOnlyMessage implements ParsedPackage
{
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
