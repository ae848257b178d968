/*
 * Encodes and decodes a broadcast body of an action code, a byte payload, a group ID and an
 * information type, sent behind a MessageHeader whose message type is fixed to
 * REQ_OR_NOTIFY_BROADCAST. serialize writes the body into its own buffer so its length is known,
 * stores that length on the header and appends the body after the header. deserialize reads the
 * same fields in the same order once the header has been consumed.
 */
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class  BroadcastContentMessage implements ParsedPackage, OutgoingMessage
{
	private MessageHeader header;
     
	public BroadcastContentMessage()
	{
	}
	
	
	/**
	 * @param uidLen
	 * @param messageID
	 * @param userID
	 * @param action
	 * @param content
	 * @param groupID
	 * @param informationType
	 */
	public BroadcastContentMessage(byte uidLen,int messageID,String userID,ActionTypeOnChannelIsBusy action, byte[] content, String groupID, int informationType)
	{
		
		header=new MessageHeader(uidLen);
		header.setClientType(ClientType.ANDROID.getType());
		
		header.setStartToken(MessageHeader.defaultStartToken);
		header.setUserID(userID);
		// The group ID is also the header's destination.
		header.setDestUserID(groupID);
		header.setMessageID(messageID);
		header.setMessageType(MessageType.REQ_OR_NOTIFY_BROADCAST.getType());
		
		this.action = action;
		this.content = content;
		this.groupID = groupID;
		this.informationType = informationType;
	}
	
	
	@Override
	public ByteBuf serialize() throws Exception {
		
		ByteBuf buffer =BufferFactory.newBuffer();
		
		byte[] groupIDBuffer=groupID.getBytes("utf-8");
		// Same bytes as are written below, excluding the bodyLen field: action 4, content prefix 4
		// plus content, group bytes plus their prefix 4, informationType 4. Example: 10 content
		// bytes and a 2-byte group ID give 4+10+2+4+4+4 = 28.
		int bodyLen=4+content.length+groupIDBuffer.length+4+4+4;
		
		
		buffer.writeInt(bodyLen);
		
		buffer.writeInt(action.getValue());
		
		ByteLenCodec.writeDataWithIntLen(buffer, content);
		
		ByteLenCodec.writeDataWithIntLen(buffer, groupIDBuffer);
		
		buffer.writeInt(informationType);
		
		// Adds the 4-byte bodyLen field, so 28 becomes 32.
		header.setMessageBodyLen(4+bodyLen);
		
		ByteBuf begin=header.serialize();
		
		begin.writeBytes(buffer);
		
		return begin;

	}

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		bodyLen=buffer.readInt();
		action=ActionTypeOnChannelIsBusy.getActionTypeByCode(buffer.readInt());
		int contentLen=buffer.readInt();
		// Rejects negative or oversized lengths from the wire before allocating the array.
		if(contentLen<0||contentLen>buffer.readableBytes())
			throw new IOException("invalid content length: "+contentLen);
		content=new byte[contentLen];
		buffer.readBytes(content);
		
		groupID=ByteLenCodec.readStrIntLen(buffer);
		informationType=buffer.readInt();
	}
	
	private int bodyLen;
	

	
	/**
	 * @return the bodyLen
	 */
	public int getBodyLen() {
		return bodyLen;
	}




	/**
	 * @param bodyLen the bodyLen to set
	 */
	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}




	private ActionTypeOnChannelIsBusy action;

	/**
	 * @return the action
	 */
	public ActionTypeOnChannelIsBusy getAction() {
		return action;
	}




	/**
	 * @param action the action to set
	 */
	public void setAction(ActionTypeOnChannelIsBusy action) {
		this.action = action;
	}




	private byte[] content;




	/**
	 * @return the content
	 */
	public byte[] getContent() {
		return content;
	}




	/**
	 * @param content the content to set
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}




	private String groupID;
	
	

	/**
	 * @return the groupID
	 */
	public String getGroupID() {
		return groupID;
	}




	/**
	 * @param groupID the groupID to set
	 */
	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}




	/**
	 * @return the informationType
	 */
	public int getInformationType() {
		return informationType;
	}




	/**
	 * @param informationType the informationType to set
	 */
	public void setInformationType(int informationType) {
		this.informationType = informationType;
	}




	private int informationType;




	@Override
	public MessageHeader getHeader() {
		return header;
	}




	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}
	


}
