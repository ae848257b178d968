/*
 * One file-transfer chunk, sent and received as a FILE_PACKAGE message. After the header, the body
 * holds an int body length, int-prefixed data bytes, a one-byte sequence index, an int send mode
 * and an int-prefixed UTF-8 project ID. serialize and deserialize handle these fields in the same
 * order.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class FilePackage implements OutgoingMessage,ParsedPackage{
	private MessageHeader header;
	private byte[] data;
	// 数据包序号
	private byte   index;
	// 发送模式
	private int    packageType=0;
	
	private String projectId;
	
	
	
	
	public FilePackage(){
		
	}
	
	
	
	/**
	 * Sends to destination "_0" with send mode 0.
	 */
	public FilePackage(byte uidMaxLeng, int messageID, String userID,byte[]data,byte index,String projectId){
		this(uidMaxLeng,messageID,userID,"_0",data,index,0,projectId);
	}
	
	public FilePackage(byte uidMaxLeng, int messageID, String userID,String destUser, byte[]data,byte index,int packageType,String projectId){
		header=new MessageHeader(uidMaxLeng);
		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken(MessageHeader.defaultStartToken);
		header.setUserID(userID);
		header.setDestUserID(destUser);
		header.setMessageID(messageID);
		header.setMessageType(MessageType.FILE_PACKAGE.getType());
		this.data=data;
		this.index=index;
		this.packageType=packageType;
		this.projectId=projectId;
	}
	
	/**
	 * Keeps the given destination but fixes the send mode at 0.
	 */
	public FilePackage(byte uidMaxLeng, int messageID, String userID,String destUser, byte[]data,byte index,String projectId){
		this(uidMaxLeng,messageID,userID,destUser,data,index,0,projectId);
	}
	
	
	@Override
	public void deserialize(ByteBuf inputBuffer) throws IOException {
		// The body length is read only to move past it; the fields are then read one after another
		// without checking against it.
		int bodyLen=inputBuffer.readInt();
		int dataLen=inputBuffer.readInt();
		this.data=inputBuffer.readBytes(dataLen).array();
		this.index=inputBuffer.readByte();
		this.packageType=inputBuffer.readInt();
		this.projectId=ByteLenCodec.readStrIntLen(inputBuffer);
	}

	public byte[] getData() {
		return data;
	}

	@Override
	public MessageHeader getHeader() {
		return header;
	}

	public byte getIndex() {
		return index;
	}

	public int getPackageType() {
		return packageType;
	}

	public String getProjectID() {
		return projectId;
	}

	@Override
	public ByteBuf serialize() throws IOException, Exception {
		ByteBuf bodyBuffer=BufferFactory.newBuffer();
		// For example, 10 data bytes and project ID "p1" give 4+10+1+4+4+2 = 25 body bytes.
		int bodyLen=4+data.length  //文件实体内容数据， 长度用四个字节表示
                  +1         // 数据包序号，字节
		          +4     // 发送模式
		          +4+projectId.getBytes("utf-8").length
		          ;
		
		bodyBuffer.writeInt(bodyLen);
		ByteLenCodec.writeDataWithIntLen(bodyBuffer, data);
		bodyBuffer.writeByte(index);
		bodyBuffer.writeInt(packageType);
		ByteLenCodec.writeDataWithIntLen(bodyBuffer, projectId.getBytes("utf-8"));
		// The header records the body length plus the 4-byte length int, so the example above
		// gives 29.
		header.setMessageBodyLen(4+bodyLen);
		ByteBuf headerBuffer=header.serialize();
		headerBuffer.writeBytes(bodyBuffer);
		return headerBuffer;
	}

	public void setData(byte[]data) {
		this.data = data;
	}

	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	public void setIndex(byte index) {
		this.index = index;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public void setProjectID(String projectId) {
		this.projectId = projectId;
	}

}
