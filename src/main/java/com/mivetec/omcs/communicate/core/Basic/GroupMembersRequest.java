/*
 * Builds the request for a group's member list. The constructor fills a header addressed to "_0",
 * and serialize appends a body after that header: a 4-byte section length, then the UTF-8 group ID
 * with its own 4-byte length prefix.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

/**
 @functional   查询群成员列表的消息对象
 */
class GroupMembersRequest implements OutgoingMessage {
	private MessageHeader header;

	private String groupID;

	public GroupMembersRequest(byte userIDLen, int messageID, String userID,
							   String groupID) {
		this.header = new MessageHeader(userIDLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_OR_RESP_GROUP_MEMBERS.getType());
		this.groupID = groupID;
	}

	@Override
	public ByteBuf serialize() throws Exception {
		ByteBuf body = BufferFactory.newBuffer();
		byte[] bs = groupID.getBytes("utf-8");
		// For group ID "g1", the 2 bytes give 4 + 2 = 6, and the header body length below becomes
		// 10.
		int dataLenOfDataSection = 4 + bs.length;
		body.writeInt(dataLenOfDataSection);
		ByteLenCodec.writeDataWithIntLen(body, bs);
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
}
