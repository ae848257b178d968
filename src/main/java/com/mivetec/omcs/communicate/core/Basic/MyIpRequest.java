/*
 * Asks the server for this client's own IP address. The packet is only a header addressed to "_0"
 * with the IP request message type.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

/**
 @functional   请求我自己的IP地址消息对象
 */
class MyIpRequest implements OutgoingMessage {
	public MyIpRequest(byte userIDLen, int messageID, String userID) {
		this.header = new MessageHeader(userIDLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_OR_RESP_MY_IP.getType());
	}

	@Override
	public ByteBuf serialize() throws Exception {
		// There is no body, so the serialized header is the whole packet and setMessageBodyLen is
		// never called.
		return this.header.serialize();
	}



	private MessageHeader header;



	@Override
	public MessageHeader getHeader() {
		return this.header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}
}
