/*
 * A request to the server for the contact mates of one group. The constructor fixes the header
 * with the destination "_0". serialize() writes a body made of a section-length int followed by
 * the group ID as an int-length-prefixed UTF-8 string.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

class ContactMateRequest implements OutgoingMessage {
	public ContactMateRequest(byte userIDLen, int messageID, String userID,
							  String groupID) {
		this.header = new MessageHeader(userIDLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_RESP_CONTACTMATE.getType());
		this.groupID = groupID;
	}

	@Override
	public ByteBuf serialize() throws Exception {
		ByteBuf body = BufferFactory.newBuffer();
		byte[] bs2 = groupID.getBytes("utf-8");
		// The 4 is the length prefix that writeDataWithIntLen puts before the bytes; group "g1"
		// gives 6, and the header body length becomes 10.
		int dataLenOfDataSection = 4 + bs2.length;
		body.writeInt(dataLenOfDataSection);
		ByteLenCodec.writeDataWithIntLen(body, bs2);
		this.header.setMessageBodyLen(4 + dataLenOfDataSection);
		ByteBuf packageBuffer = this.header.serialize();
		packageBuffer.writeBytes(body);
		return packageBuffer;
	}



	@Override
	public MessageHeader getHeader() {
		return this.header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	private MessageHeader header;
	private String groupID;
}
