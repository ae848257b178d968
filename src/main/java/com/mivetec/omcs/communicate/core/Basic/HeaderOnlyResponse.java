/*
 * A response whose content lies entirely in its header. deserialize reads nothing, leaving the
 * buffer position unchanged, and the header is supplied through setHeader.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class HeaderOnlyResponse implements ParsedPackage {

	private MessageHeader header;

	public MessageHeader getHeader() {
		return header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		// nothing to do 
	}

}
