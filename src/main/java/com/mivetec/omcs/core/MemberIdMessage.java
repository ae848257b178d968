/*
 * Parses a message whose body holds one member ID, and keeps alongside it the header it is given
 * through setHeader.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 * 携带成员ID的消息
 */
class MemberIdMessage implements ParsedPackage {
	private MessageHeader header;// 消息头
	private int bodyLen;

	private String memberID;

	public MemberIdMessage() {
	}

	/**
	 * Body: int body length, then an int-length-prefixed member ID. Only deserialization exists;
	 * the header comes through setHeader.
	 */
	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		// Read as is and not compared with the bytes actually consumed. deserialize expects the
		// buffer to start right after the header.
		this.bodyLen = buffer.readInt();
		this.memberID = SerializeUtils.readStrIntLen(buffer);
	}

	public int getBodyLen() {
		return this.bodyLen;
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
		return this.header;
	}

	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}
}
