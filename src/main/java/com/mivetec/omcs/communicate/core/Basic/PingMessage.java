/*
 * Builds a header-only ping request. Both constructors set the same header fields with type
 * REQ_PING and differ only in destination. serialize returns just the serialized header.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

class PingMessage implements OutgoingMessage {

	private MessageHeader header;

	public PingMessage(byte uidLen,int  messageID, String userID) {
		this.header = new MessageHeader(uidLen);

		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_PING.getType());
	}

	/**
	 * Unlike the three-argument form, the destination is targetUserID as given, and a null does
	 * not become "_0".
	 */
	public PingMessage(byte uidLen,int messageID, String userID, String targetUserID)
	{
		this.header = new MessageHeader(uidLen);

		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(userID);
		this.header.setDestUserID(targetUserID);
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_PING.getType());
	}

	@Override
	public ByteBuf serialize() throws Exception {
		return this.header.serialize();
	}

	@Override
	public MessageHeader getHeader() {
		return this.header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}

}
