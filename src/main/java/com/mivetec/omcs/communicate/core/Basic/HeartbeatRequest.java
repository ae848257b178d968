/*
 * Header-only REQ_HEART_BEAT message from the given user, addressed to "_0" as an ANDROID client;
 * BasicMessageHandler.sendHeartBeatMessage creates one per beat with a fresh message ID.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

class HeartbeatRequest implements OutgoingMessage
{
	public HeartbeatRequest(byte uidLen,int messageID, String userID)
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_HEART_BEAT.getType());
	}

	/**
	 * There is no body, so the serialized header is the whole packet.
	 */
	@Override
	public ByteBuf serialize() throws Exception
	{
		return this.header.serialize();
	}
	
	private MessageHeader header;

	@Override
	public MessageHeader getHeader()
	{
		return header;
	}

	public void setHeader(MessageHeader header)
	{
		this.header = header;

	}
}
