/*
 * Contract for received messages: deserialize reads only the body, and the separately decoded
 * header is attached with setHeader.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

interface ParsedPackage{
	public MessageHeader getHeader();
	public void setHeader(MessageHeader header);
	public void deserialize(ByteBuf inputBuffer) throws IOException;
}
