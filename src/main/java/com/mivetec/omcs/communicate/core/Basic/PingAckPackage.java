/*
 * Outgoing RESP_PING_ACK reply with no body. The constructor fills the header with the Android
 * client type, default start token, sender, target and message ID. serialize returns only the
 * header's bytes and sets no body length.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

class PingAckPackage implements OutgoingMessage{
	private MessageHeader header;
	
	
	
	public PingAckPackage(byte uidMaxLeng, int messageID, String userID,String targetUserId) {
		header=new MessageHeader(uidMaxLeng);
		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken(MessageHeader.defaultStartToken);
		header.setUserID(userID);
		header.setDestUserID(targetUserId);
		header.setMessageID(messageID);
		header.setMessageType(MessageType.RESP_PING_ACK.getType());
	}

	@Override
	public MessageHeader getHeader() {
		return header;
	}

	public void setHeader(MessageHeader header) {
		this.header=header;
	}

	@Override
	public ByteBuf serialize() throws Exception {
		return header.serialize();
	}
}
