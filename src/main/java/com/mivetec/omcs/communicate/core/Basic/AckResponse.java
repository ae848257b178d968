/*
 * Builds the acknowledgement for a received message: an ACK_RESP header with the request's sender
 * and destination user IDs swapped and its message ID kept, so the requester can match it.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class AckResponse implements OutgoingMessage
{
	public AckResponse(MessageHeader h) 
	{
		this.header = new MessageHeader(h.getMaxLengthOfUserID());
		this.header.setMessageType(MessageType.ACK_RESP.getType());
		this.header.setUserID(h.getDestUserID());
        this.header.setDestUserID(h.getUserID());
        this.header.setMessageID(h.getMessageID());
	}

	MessageHeader header;
	
	@Override
	public MessageHeader getHeader() {
		return this.header;
	}

	/**
	 * The acknowledgement has no body, so the serialized header is the whole packet.
	 */
	@Override
	public ByteBuf serialize() throws IOException, Exception 
	{
		return this.header.serialize();
	}

}
