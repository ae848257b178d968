/*
 * Parsed online-status reply: deserialize reads an int body length followed by a single status
 * byte, stored in kickout and exposed through getOnline and setOnline. The header is attached
 * separately with setHeader.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class OnlineStatusPackage implements ParsedPackage {

	private MessageHeader header;
	// 主体长度
	private int           bodyLen;
	// 在线状态
	private byte          kickout;

	@Override
	public void deserialize(ByteBuf inputBuffer) throws IOException {
		this.bodyLen=inputBuffer.readInt();
		this.kickout=inputBuffer.readByte();
	}

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public byte getOnline() {
		return kickout;
	}

	public void setOnline(byte online) {
		this.kickout = online;
	}

	@Override
	public MessageHeader getHeader() {
		return header;
	}

	@Override
	public void setHeader(MessageHeader header) {
		this.header=header;
	}
	
	
	
}
