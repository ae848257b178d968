/*
 * Builds an outgoing friends request. Both constructors fill a header with the ANDROID client
 * type, default start token, sender ID, destination "_0", message ID and REQ_OR_RESP_FRIENDS type;
 * one adds an online flag and the other a tag. serialize writes the body into its own buffer first
 * so its length is known before the header, which carries that length, is serialized; the body is
 * then appended after the header.
 */
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.utils.StringUtils;

import io.netty.buffer.ByteBuf;

class FriendsRequestPacket implements OutgoingMessage {

	public FriendsRequestPacket(byte maxLengthOfUserId,int newMessageId,String userID,boolean onlineStatus){
		this.header = new MessageHeader(maxLengthOfUserId);
		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken(MessageHeader.defaultStartToken);		
	    header.setUserID(userID);
	    header.setDestUserID("_0");
	    header.setMessageID(newMessageId);
	    header.setMessageType(MessageType.REQ_OR_RESP_FRIENDS.getType());
		if(onlineStatus)
		    this.onlineStatus = (byte)1;  
		else
			this.onlineStatus = 0;
	}
	
	public FriendsRequestPacket(byte maxLengthOfUserId,int newMessageId,String userID,String tag){
		this.header = new MessageHeader(maxLengthOfUserId);
		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken(MessageHeader.defaultStartToken);		
	    header.setUserID(userID);
	    header.setDestUserID("_0");
	    header.setMessageID(newMessageId);
	    header.setMessageType(MessageType.REQ_OR_RESP_FRIENDS.getType());
		this.tag = tag;
	}
	
	private String tag;
	private MessageHeader header;
	private byte onlineStatus;
	
	@Override
	public ByteBuf serialize() throws Exception {
		
		ByteBuf bodySerialize = BufferFactory.newBuffer();
		byte[] tagBuffer = new byte[0];		
		if(StringUtils.isNotBlank(tag))
			tagBuffer = this.tag.getBytes("utf-8");
		// Counts the status byte plus a 4-byte length prefix and the tag bytes. A tag that fails
		// the isNotBlank check sends no bytes, giving 1 + 4 + 0 = 5.
		int bodyLen = 1 + (4 + tagBuffer.length);		
		bodySerialize.writeInt(bodyLen);
		bodySerialize.writeByte(onlineStatus);
		ByteLenCodec.writeDataWithIntLen(bodySerialize, tagBuffer);
				
		// Adds 4 for the leading bodyLen int itself, so a 5-byte body gives 9.
		header.setMessageBodyLen(4+ bodyLen);
		ByteBuf buffer = header.serialize();			
		buffer.writeBytes(bodySerialize);		
		// Trims capacity to the bytes written, so the returned buffer has no spare room past the
		// packet.
		buffer.capacity(buffer.writerIndex());
		return buffer;
		
	}

	@Override
	public MessageHeader getHeader() {
		return header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}

}
