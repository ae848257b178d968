/*
 * An error message that can be both built for sending and parsed from the wire. After the header,
 * the body holds an int body length, an int-prefixed UTF-8 cause, one innerError byte and an
 * int-prefixed UTF-8 project ID. serialize writes these fields and deserialize reads them in that
 * same order.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class ErrorPackage implements OutgoingMessage,ParsedPackage {

	private MessageHeader header;
	private int           bodyLen;
	private String        cause;
	private byte          innerError;
	
	private String        projectId;

	public ErrorPackage(){
		
	}
	
	/**
	 * Convenience form that addresses the error to destination user "_0".
	 */
	public ErrorPackage(byte uidMaxLeng, int messageID, String userID,MessageType messageType,
            String cause,
            byte innerError,String projectId){
		this(uidMaxLeng,messageID,userID,"_0",messageType,cause,innerError,projectId);
	}
	
	public ErrorPackage(byte uidMaxLeng, int messageID, String userID,String destUser,MessageType messageType,
                        String cause,
                        byte innerError,String projectId) {
		header=new MessageHeader(uidMaxLeng);
		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken(MessageHeader.defaultStartToken);
		header.setUserID(userID);
		header.setDestUserID(destUser);
		header.setMessageID(messageID);
		header.setMessageType(messageType.getType());
		this.cause=cause;
		this.innerError=innerError;
		this.projectId=projectId;
	}

	@Override
	public void deserialize(ByteBuf inputBuffer) throws IOException {
		// The buffer must already be positioned past the header; the stored body length is not
		// used to bound the reads that follow.
		this.bodyLen=inputBuffer.readInt();	
		// 读取字符串
		cause= ByteLenCodec.readStrIntLen(inputBuffer);
		innerError=inputBuffer.readByte();
		this.projectId=ByteLenCodec.readStrIntLen(inputBuffer);
	}



	public String getCause() {
		return cause;
	}

	@Override
	public MessageHeader getHeader() {
		return header;
	}
	
	public byte getInnerError() {
		return innerError;
	}

	public String getProjectID() {
		return projectId;
	}

	@Override
	public ByteBuf serialize() throws IOException, Exception {
		ByteBuf bodyBuffer=BufferFactory.newBuffer();
		// cause and projectId must both be non-null before serializing, because getBytes is called
		// on each.
		byte[]data1=cause.getBytes("utf-8");
		// 项目ID
		byte[]data2=this.projectId.getBytes("utf-8");
		// The body length counts the fields after the length int itself: for cause "abc" (3 bytes)
		// and project "p1" (2 bytes) it is 4+3+1+4+2 = 14.
		this.bodyLen=
				4+data1.length               // 异常原因
				+1                           // InnerError 异常类型
                +4+data2.length              // 项目ID
                		                          ;
		
		bodyBuffer.writeInt(this.bodyLen);
		// 写入带长度的异常原因
		ByteLenCodec.writeDataWithIntLen(bodyBuffer, data1);
		bodyBuffer.writeByte(this.innerError);  // InnerError 异常类型
		ByteLenCodec.writeDataWithIntLen(bodyBuffer, data2);
		
		// The 4 added here covers the body-length int at the front of bodyBuffer, so the example
		// above sets 18 in the header.
		header.setMessageBodyLen(4+this.bodyLen);
		ByteBuf headerBuffer=header.serialize();
		headerBuffer.writeBytes(bodyBuffer);
		
		return headerBuffer;
	}

	

	public void setCause(String cause) {
		this.cause = cause;
	}

	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	public void setInnerError(byte innerError) {
		this.innerError = innerError;
	}

	public void setProjectID(String projectId) {
		this.projectId = projectId;
	}

}
