/*
 * Parsed message with an empty body: deserialize reads nothing, so only the header given through
 * setHeader carries data.
 */
package com.mivetec.omcs.core;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 * 消息体为空的报文
 */
class EmptyBodyMessage implements ParsedPackage {
	private MessageHeader header;

	@Override
	public MessageHeader getHeader() {
		return header;
	}

	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		//消息体为空，无需读取
	}
}
