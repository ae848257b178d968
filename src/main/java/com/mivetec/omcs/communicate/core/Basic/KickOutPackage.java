/*
 * Outgoing REQ_KICK_OUT request that names the user to remove. The header carries the sender and
 * destination "_0". serialize appends an int body length and the int-prefixed UTF-8 target user ID
 * after the header bytes.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

class KickOutPackage implements OutgoingMessage{
	private MessageHeader header;
	private String        userID;
	
	
	/**
	 * sendUser goes into the header, while targetUserID is kept only for the body.
	 */
	public KickOutPackage(byte uidMaxLeng, int messageID, String sendUser,String targetUserID) {
		header=new MessageHeader(uidMaxLeng);
		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken(MessageHeader.defaultStartToken);
		header.setUserID(sendUser);
		header.setDestUserID("_0");
		header.setMessageID(messageID);
		header.setMessageType(MessageType.REQ_KICK_OUT.getType());
		userID=targetUserID;
	}
	
	@Override
	public ByteBuf serialize() throws Exception {
        ByteBuf buffer =BufferFactory.newBuffer();
		byte[]data1=userID.getBytes("utf-8");
		// 写入bodyLen， 由入userID长度和userID内容组成
		int bodyLen=4+data1.length;
		// For target "u7" (2 bytes) the body length is 6, and the header is told 10.
		buffer.writeInt(bodyLen);
		// 写入带长度的 userID
		ByteLenCodec.writeDataWithIntLen(buffer, data1);
		// 头的body长度，等于主体数据包长度 +4
		this.header.setMessageBodyLen(4+bodyLen);
		// The header is serialized only after its body length is set; the body is then appended,
		// and the header buffer becomes the returned frame.
		ByteBuf temp=  this.header.serialize();
		temp.writeBytes(buffer);
		buffer=temp;
		return buffer;
	}

	

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	@Override
	public MessageHeader getHeader() {
		return header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}
}
