/*
 * Header-only request for the list of online users, sent by the given user to "_0" as an ANDROID
 * client; BasicMessageHandler sends it synchronously and reads the reply into a UserListPackage.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

 class OnlineUsersRequest implements OutgoingMessage  
 {
	private MessageHeader header;

	public OnlineUsersRequest(byte uidLen,int messageID, String userID) 
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());

		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_OR_RESP_ONLINE_USERS.getType());

	}
	
	/**
	 * With no body, the header alone is the packet.
	 */
	@Override
	public ByteBuf serialize() throws Exception 
	{
		return this.header.serialize();
	}
	
	@Override 
	public MessageHeader getHeader() 
	{
		return this.header;
	}
	
	public void setHeader(MessageHeader val) 
	{
		this.header = val;
	}
}
