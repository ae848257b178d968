/*
 * Builds a friends request from the Android client to "_0" and writes it as a header followed by a
 * body. The body is a body-length int, an online-only flag byte and a tag with an int length
 * prefix.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;
import com.mivetec.omcs.utils.StringUtils;

import io.netty.buffer.ByteBuf;

class FriendsRequestPacket implements OutgoingMessage
{

	private MessageHeader header;
	/**
	 * 1 asks for online friends only. The tag constructor leaves it at 0.
	 */
	private byte online;

	/**
	 * Null with the first constructor, and a blank tag is written as zero bytes.
	 */
	private String tag;

	public FriendsRequestPacket(byte uidLen, int messageID, String userID, boolean onlineOnly)
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_OR_RESP_FRIENDS.getType());
		if (onlineOnly)
			this.online = 1;
		else
			this.online = 0;
	}

	public FriendsRequestPacket(byte uidLen, int messageID, String userID, String tag)
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_OR_RESP_FRIENDS.getType());

		this.tag = tag;
	}

	@Override
	public ByteBuf serialize() throws Exception
	{
		ByteBuf messageBody = BufferUtils.newBuffer();
		byte[] tagData = new byte[0];
		if (StringUtils.isNotBlank(tag))
			tagData = tag.getBytes("utf-8");

		// 1 for the flag, 4 for the tag's length prefix, then the UTF-8 bytes. Tag "ab" gives 7,
		// and the header length is 11 once the leading int is added.
		int messageBodyLen = 5 + tagData.length;

		messageBody.writeInt(messageBodyLen);
		messageBody.writeByte(this.online);
		SerializeUtils.writeDataWithIntLen(messageBody, tagData);

		header.setMessageBodyLen(4 + messageBodyLen);
		ByteBuf headerBuf = header.serialize();

		headerBuf.writeBytes(messageBody);
		// Trims the buffer's capacity to the bytes actually written.
		headerBuf.capacity(headerBuf.writerIndex());
		return headerBuf;
	}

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
