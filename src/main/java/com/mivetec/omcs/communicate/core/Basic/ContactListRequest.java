/*
 * Builds the outgoing request for the current user's contact list. One constructor asks with an
 * online flag and the other with a text tag, and both address the header to "_0". serialize writes
 * the body first, so its length is known before the header is written.
 */
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.utils.StringUtils;

import io.netty.buffer.ByteBuf;

class ContactListRequest implements OutgoingMessage
{
	private MessageHeader header;
	private byte onlineFlag;
	private String tag;

	/**
	 * Sets the flag byte to 1 or 0 from online and leaves tag null, so serialize writes an empty
	 * tag.
	 */
	public ContactListRequest(byte uidLen,int messageID, String userID, boolean online)
	{
		this.header = new MessageHeader(uidLen);
        this.header.setClientType(ClientType.ANDROID.getType());
        this.header.setStartToken(MessageHeader.defaultStartToken);
        this.header.setUserID(userID);
        this.header.setDestUserID("_0");
        this.header.setMessageID(messageID);
        this.header.setMessageType(MessageType.REQ_RESP_CONTACT.getType());

        if (online)
        	this.onlineFlag = 1;
        else
            this.onlineFlag = 0;
    }

	/**
	 * Leaves onlineFlag at 0, so a tagged request never sets the online flag.
	 */
	public ContactListRequest(byte uidLen,int messageID, String userID, String tag)
	{
		this.header = new MessageHeader(uidLen);
        this.header.setClientType(ClientType.ANDROID.getType());
        this.header.setStartToken(MessageHeader.defaultStartToken);
        this.header.setUserID(userID);
        this.header.setDestUserID("_0");
        this.header.setMessageID(messageID);
        this.header.setMessageType(MessageType.REQ_RESP_CONTACT.getType());

        this.tag = tag;
    }

	@Override
	public ByteBuf serialize() throws Exception {
        ByteBuf body = BufferFactory.newBuffer();

        // A null or blank tag stays an empty array, and its length prefix is still written.
        byte[] data = new byte[0];
        if (StringUtils.isNotBlank(tag))
        	data = tag.getBytes("utf-8");
        // The body is the flag byte, a 4-byte length prefix and the tag bytes. For example, tag
        // "ab" gives 1 + 4 + 2 = 7.
        int bodyLen = 1+ 4 + data.length;
        body.writeInt(bodyLen);
        body.writeByte(onlineFlag);
        ByteLenCodec.writeDataWithIntLen(body, data);
        
        // The header length adds 4 for the leading bodyLen int, so the tag "ab" example gives 11.
        this.header.setMessageBodyLen(bodyLen+4);
        ByteBuf full = this.header.serialize();
        full.writeBytes(body);
        // Trims capacity to the written bytes so the buffer holds exactly one message.
        full.capacity(full.writerIndex());
        return full;
    }

	@Override
	public MessageHeader getHeader() {
		return this.header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}
}
