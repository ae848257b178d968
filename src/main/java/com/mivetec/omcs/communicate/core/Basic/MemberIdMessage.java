/*
 * Decodes a message body made of an int body length followed by an int-length-prefixed member id
 * string. deserialize does not set the header, so callers supply it through setHeader.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class MemberIdMessage implements ParsedPackage {

	private MessageHeader header;
	private int bodyLen;
	private String memberID;

	@Override
	public void deserialize(ByteBuf buffer) throws IOException
	{
		this.bodyLen=buffer.readInt();
		
		this.memberID = ByteLenCodec.readStrIntLen(buffer);
	}

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public String getMemberID() {
		return memberID;
	}

	public void setMemberID(String memberID) {
		this.memberID = memberID;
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
