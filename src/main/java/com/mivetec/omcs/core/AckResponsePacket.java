/*
 * Builds the acknowledgement reply to a received message: the reply header takes the received
 * header's user-ID length, swaps its sender and receiver, echoes its message ID, and goes out
 * alone with no body.
 */
package com.mivetec.omcs.core;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class AckResponsePacket implements OutgoingMessage
{

	MessageHeader header;

	public AckResponsePacket(MessageHeader sessionUserHeader)
	{
		this.header = new MessageHeader(sessionUserHeader.getMaxLengthOfUserID());
		this.header.setMessageType(MessageType.ACK_RESP.getType());
		this.header.setUserID(sessionUserHeader.getDestUserID());
		this.header.setDestUserID(sessionUserHeader.getUserID());
		this.header.setMessageID(sessionUserHeader.getMessageID());
	}

	@Override
	public MessageHeader getHeader()
	{
		return header;
	}

	@Override
	public ByteBuf serialize() throws IOException, Exception
	{
		return header.serialize();
	}

}
