/*
 * Parses a notice about a friend's connection. The header is supplied through setHeader().
 * deserialize() reads the body length, a one-byte connected flag and the friend's user ID as an
 * int-length-prefixed string.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class FriendConnectedResponse implements ParsedPackage {
	private MessageHeader header;
	private int bodyLen;
	private byte connected;
	private String friendUserID;

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public byte getConnected() {
		return connected;
	}

	public void setConnected(byte connected) {
		this.connected = connected;
	}

	public String getFriendUserID() {
		return friendUserID;
	}

	public void setFriendUserID(String friendUserID) {
		this.friendUserID = friendUserID;
	}

	/**
	 * The instance starts empty; the caller supplies the header and then calls deserialize().
	 */
	public FriendConnectedResponse() {

	}

	/**
	 用于反序列化
	 */
	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		this.bodyLen = buffer.readInt();
		// Kept as the raw byte read; it is not converted to a boolean.
		this.connected = buffer.readByte();
		this.friendUserID = ByteLenCodec.readStrIntLen(buffer);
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
