/*
 * Announces a file to be sent, carrying its comment, source path, project ID, total size, folder
 * flag and last-modified time. The sending constructors fill an ANDROID-client header addressed to
 * "_0" unless a destination user is given. serialize computes the body length and writes the
 * header followed by the body. deserialize reads the same body order from a received packet whose
 * header is attached through setHeader.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.IOException;

class FileTransferMessage implements OutgoingMessage, ParsedPackage
{
	/**
	 * Sent as a single byte; the sending constructors leave it at 0.
	 */
	private byte isFolder=0;

    @Override 
	public void deserialize(ByteBuf buffer) throws IOException {
		bodyLen = buffer.readInt();
		comment =ByteLenCodec.readStrIntLen(buffer);
		isFolder = buffer.readByte();
		lastUpdateTime =buffer.readLong();
		originPath = ByteLenCodec.readStrIntLen(buffer);
		projectID = ByteLenCodec.readStrIntLen(buffer);
		totalSize = buffer.readLong();
	}

	public FileTransferMessage() {

	}

	/**
	 * The last-modified time is read from the local file at originPath, and File.lastModified
	 * returns 0 when that file does not exist or cannot be read.
	 */
	public FileTransferMessage(byte uidLen,int messageId,String sendUser, String originPath, String projectID,
                               long totalSize, String comment) {
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(sendUser);
		this.header.setDestUserID("_0");
		header.setMessageID(messageId);
		this.header.setMessageType(MessageType.FILE_TRANSFER.getType());
		this.comment = comment;
		this.originPath = originPath;
		this.projectID = projectID;
		this.totalSize = totalSize;
		File file=new File(originPath);
		this.lastUpdateTime=file.lastModified();
	}
	
	/**
	 * Replaces the "_0" destination set by the other constructor.
	 */
	public FileTransferMessage(byte uidLen,int messageId,String sendUser,String destUser,String originPath,String projectID,long totalSize,String comment)
	{
		this(uidLen,messageId,sendUser,originPath,projectID,totalSize,comment);
		this.header.setDestUserID(destUser);
	}

	private MessageHeader header;
	private int bodyLen;
	private String comment;
	private String originPath;
	private String projectID;
	private long totalSize;
	private long lastUpdateTime;


	public String getComment()
	{
		return comment;
	}
	
	@Override
	public MessageHeader getHeader()
	{
		return header;
	}

	public byte getIsFolder()
	{
		return isFolder;
	}
	


	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public String getOriginPath()
	{
		return originPath;

	}
	
	public String getProjectID()
	{
		return projectID;
	}
	
	public long getTotalSize()
	{
		return totalSize;
	}

	@Override
	public ByteBuf serialize() throws IOException, Exception
	{
		// comment, originPath and projectID must be non-null, because each is UTF-8 encoded before
		// writing.
		ByteBuf body=BufferFactory.newBuffer();
		byte[] commentBytes = comment.getBytes("UTF-8");
		byte[] originPathBytes = originPath.getBytes("UTF-8");
		byte[] projectIdBytes = projectID.getBytes("UTF-8");
		// This is the sum of the fields after the body-length int: a 4-byte length prefix plus the
		// bytes of each string, a 1-byte folder flag and two 8-byte longs. For example, a 2-byte
		// comment, a 10-byte path and a 3-byte project ID give 4+2+1+8+4+10+4+3+8 = 44.
		bodyLen = 4 + 
				commentBytes.length +
				1 + 
				8 +
				4 + 
				originPathBytes.length +
				4 +
				projectIdBytes.length+
				8;
		body.writeInt(bodyLen);
		ByteLenCodec.writeDataWithIntLen(body, commentBytes);
		body.writeByte(isFolder);
		body.writeLong(lastUpdateTime);
		ByteLenCodec.writeDataWithIntLen(body, originPathBytes);
		ByteLenCodec.writeDataWithIntLen(body, projectIdBytes);
		body.writeLong(totalSize);
		// The header's body length adds the 4-byte body-length field itself, so 44 becomes 48.
		this.header.setMessageBodyLen(bodyLen + 4);
		ByteBuf packageBuffer = this.header.serialize();
		packageBuffer.writeBytes(body);
		return packageBuffer;
	}

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	@Override
	public void setHeader(MessageHeader header)
	{
		this.header = header;
	}

	public void setLastUpdateTime(long lastUpdateTime)
	{
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setOriginPath(String originPath)
	{
		this.originPath = originPath;
	}

	public void setProjectID(String projectID)
	{
		this.projectID = projectID;
	}

	public void setTotalSize(long totalSize)
	{
		this.totalSize = totalSize;
	}
}
