/*
 * Carries an application information payload, made of content bytes plus an int information type,
 * in either direction. The constructors fill an ANDROID-client header and pick the message type.
 * serialize writes the header and then the body, and deserialize reads the body of a received
 * packet whose header is set through setHeader. buildResp turns a received request into its reply
 * by swapping the user IDs and loading a new payload from BinaryInfo bytes.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class InformationMessage implements ParsedPackage,OutgoingMessage
{
	/**
	 * The flags are checked in order and the first true one wins: isQuery gives QUERY_SYNC, then
	 * needAck gives ACK_REQ, then isPost gives NORMAL_MESSAGE_ASYNC, and all false gives
	 * NORMAL_MESSAGE_SYNC. For example, needAck and isPost both true give ACK_REQ.
	 */
	public InformationMessage(byte uidLen,int messageID, String userID,int informationType, byte[] information,boolean isQuery,boolean needAck,boolean isPost) 
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		if(isQuery)
			this.header.setMessageType(MessageType.QUERY_SYNC.getType());
		else if(needAck)
			this.header.setMessageType(MessageType.ACK_REQ.getType());
		else if(isPost)
			this.header.setMessageType(MessageType.NORMAL_MESSAGE_ASYNC.getType());
		else
		    this.header.setMessageType(MessageType.NORMAL_MESSAGE_SYNC.getType());
		this.informationType = informationType;
		this.content = information;
		
	}
	
	public InformationMessage(byte uidLen,int messageID,String user , String targetUserID, int informationType, byte[] information,MessageType type) 
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setUserID(user);
		// A null target becomes "_0".
		this.header.setDestUserID(targetUserID==null?"_0":targetUserID);
		this.header.setMessageID(messageID);
		this.header.setMessageType(type.getType());
		this.informationType = informationType;
		this.content = information;
	}
	
	public InformationMessage(byte uidLen,int messageID,String user,
			String targetUserID, int informationType, byte[] information)
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setUserID(user);
		this.header.setDestUserID(targetUserID==null?"_0":targetUserID);
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.NORMAL_MESSAGE_ASYNC.getType());
		this.informationType = informationType;
		this.content = information;
	}
	
	/**
	 * Runs the flag-based constructor, then overrides its "_0" destination; a null target keeps
	 * "_0".
	 */
	public InformationMessage(byte uidLen,int messageID, String userID,String targetUserID, int informationType, byte[] information,boolean isQuery,boolean needAck,boolean isPost) 
	{
		this(uidLen,messageID,userID,informationType,information,isQuery,needAck,isPost);
		this.header.setDestUserID(targetUserID==null?"_0":targetUserID);
	}

	private MessageHeader header;
	private int bodyLen;
	private byte[] content;
	private int informationType;
	private BinaryInfo binaryInfo;
	
	@Override
	public ByteBuf serialize() throws Exception
	{
		ByteBuf body=BufferFactory.newBuffer();
		int contentLen=content==null?0:content.length;
		// The body length excludes its own field: 5 bytes of content give 4 + 5 + 4 = 13, and the
		// header then records 17.
		int bodyLen =4+contentLen+4;
		body.writeInt(bodyLen);
		// A null content is written as length -1 with no bytes; an empty array is written as
		// length 0.
		body.writeInt(this.content == null ? -1 : this.content.length);
		if(contentLen>0) {
			body.writeBytes(this.content);
		}
		body.writeInt(this.informationType);
		this.header.setMessageBodyLen(4 + bodyLen);
		ByteBuf full= this.header.serialize();
		full.writeBytes(body);
		return full;
	}
	
	public InformationMessage() 
	{

	}
	
	/**
	 * Only parses binInfo into binaryInfo; header, content and type stay unset.
	 */
	public InformationMessage(byte[] binInfo)
	{
		binaryInfo=new BinaryInfo(binInfo);
	}
	
	/**
	 * Rewrites this message in place as the reply. It reverses sender and destination and keeps
	 * the message ID so the requester can match it. Only a QUERY_SYNC request gets its type
	 * mapped, to QUERY_RESP; other requests keep their own type.
	 */
	public InformationMessage buildResp(byte[] binInfoBytes) 
	{
		// Only the user IDs, message type and message ID are set on the new header; other header
		// fields are not copied from the request.
		MessageHeader h=new MessageHeader(this.header.getMaxLengthOfUserID());
		h.setUserID(this.header.getDestUserID());
		h.setDestUserID(this.header.getUserID());
		if(this.header.getMessageType()==MessageType.QUERY_SYNC.getType())
		    h.setMessageType(MessageType.QUERY_RESP.getType());
		else
		    h.setMessageType(this.header.getMessageType());
		h.setMessageID(this.header.getMessageID());
		
		// binInfoBytes must follow the BinaryInfo layout; its content and type replace this
		// message's payload.
		BinaryInfo bin=new BinaryInfo(binInfoBytes);
		this.content=bin.getContent();
		this.informationType=bin.getInformationType();
		header = h;
		return this;
	}
	
	@Override
	public void deserialize(ByteBuf buffer) throws IOException
	{
		bodyLen = buffer.readInt();
		int contentLen = buffer.readInt();
		// A length of zero or below, including -1 for null content, leaves content untouched and
		// reads no bytes.
		if (contentLen > 0) 
		{
			if (contentLen > buffer.readableBytes())
			{
				throw new IOException("content length " + contentLen + " exceeds readable bytes " + buffer.readableBytes());
			}
			content = new byte[contentLen];

			buffer.readBytes(content);

		}
		informationType = buffer.readInt();
	}

	@Override
	public MessageHeader getHeader() 
	{
		return this.header;
	}
	@Override
	public void setHeader(MessageHeader header)
	{
		this.header=header;
	}
	public int getBodyLen() 
	{
		return bodyLen;
	}
	public void setBodyLen(int bodyLen) 
	{
		this.bodyLen = bodyLen;
	}
	public byte[] getContent() 
	{
		return content;
	}
	public void setContent(byte[] content) 
	{
		this.content = content;
	}
	public int getInformationType() 
	{
		return informationType;
	}
	public void setInformationType(int informationType) 
	{
		this.informationType = informationType;
	}
}
