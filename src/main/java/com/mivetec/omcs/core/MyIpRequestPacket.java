/*
 * Builds a header-only request of type REQ_OR_RESP_MY_IP from the given user to the fixed
 * destination "_0"; serialize sends just the header, since the packet has no body.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;

import io.netty.buffer.ByteBuf;

class MyIpRequestPacket implements OutgoingMessage
{

	private MessageHeader header;

	public MyIpRequestPacket(byte uidLen, int messageID, String userID)
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_OR_RESP_MY_IP.getType());
	}

	@Override
	public ByteBuf serialize() throws Exception
	{
		return header.serialize();
	}

	@Override
	public MessageHeader getHeader()
	{
		return header;
	}

	/**
	 * Replaces the prebuilt header, so a later serialize sends whatever header was set here.
	 */
	public void setHeader(MessageHeader header)
	{
		this.header = header;
	}

}
