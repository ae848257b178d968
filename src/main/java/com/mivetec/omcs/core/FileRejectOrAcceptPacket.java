/*
 * Carries an accept-or-reject reply about a file transfer, with an agree byte, a project ID, a
 * received count and a reject reason, and parses the same packet on arrival. The eight-argument
 * constructor reuses the seven-argument one, then replaces its fixed destination "_0" with a given
 * user. serialize builds the body in a separate buffer, computes its length by hand, and writes
 * the header with that length before appending the body. deserialize reads the same field order,
 * including the interrupted-file fields.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class FileRejectOrAcceptPacket implements OutgoingMessage, ParsedPackage
{
	public FileRejectOrAcceptPacket()
	{

	}

	public FileRejectOrAcceptPacket(byte uidLen, int messageId, String sendUser, byte agree, String projectID,
			long receivedCount, String rejectCause)
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
		this.header.setUserID(sendUser);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageId);
		this.header.setMessageType(MessageType.FILE_REJECT_OR_ACCEPT_REQ.getType());

		this.agree = agree;
		this.projectID = projectID;
		this.receivedCount = receivedCount;
		this.rejectCause = rejectCause;
	}

	public FileRejectOrAcceptPacket(byte uidLen, int messageId, String sendUser, String destUser, byte agree,
			String projectID, long receivedCount, String rejectCause)
	{
		this(uidLen, messageId, sendUser, agree, projectID, receivedCount, rejectCause);
		// Runs after the delegated constructor, so the given destination overrides its "_0".
		this.header.setDestUserID(destUser);
	}

	private MessageHeader header;

	private int bodyLen;

	private byte agree;
	/**
	 * The interrupted-file fields default to 0 and empty, which is what an outgoing packet sends
	 * unless setters change the count or size.
	 */
	private long disrupttedFileReceivedCount = 0L;
	private String disrupttedFileRelativePath = "";

	private long disrupttedFileSize = 0L;

	private String projectID;
	private long receivedCount;
	private String rejectCause;

	public byte getAgree()
	{
		return agree;
	}

	public long getDisrupttedFileReceivedCount()
	{
		return disrupttedFileReceivedCount;
	}

	public String getDisrupttedFileRelativePath()
	{
		return disrupttedFileRelativePath;
	}

	public long getDisrupttedFileSize()
	{
		return disrupttedFileSize;
	}

	@Override
	public MessageHeader getHeader()
	{
		return header;
	}

	public String getProjectID()
	{
		return projectID;
	}

	public long getReceivedCount()
	{
		return receivedCount;
	}

	public String getRejectCause()
	{
		return rejectCause;
	}

	public void setAgree(byte agree)
	{
		this.agree = agree;
	}

	public void setDisrupttedFileReceivedCount(long disrupttedFileReceivedCount)
	{
		this.disrupttedFileReceivedCount = disrupttedFileReceivedCount;
	}

	public void setDisrupttedFileRelativePath(String disrupttedFileRelativePath)
	{
		this.disrupttedFileRelativePath = disrupttedFileRelativePath;
	}

	public void setDisrupttedFileSize(long disrupttedFileSize)
	{
		this.disrupttedFileSize = disrupttedFileSize;
	}

	@Override
	public void setHeader(MessageHeader header)
	{
		this.header = header;
	}

	public void setProjectID(String projectID)
	{
		this.projectID = projectID;
	}

	public void setReceivedCount(long receivedCount)
	{
		this.receivedCount = receivedCount;
	}

	public void setRejectCause(String rejectCause)
	{
		this.rejectCause = rejectCause;
	}

	@Override
	public void deserialize(ByteBuf paramChannelBuffer) throws IOException
	{
		// The leading int is the body length excluding itself; it is stored, but it does not bound
		// the reads that follow.
		this.bodyLen = paramChannelBuffer.readInt();

		this.agree = paramChannelBuffer.readByte();
		this.disrupttedFileReceivedCount = paramChannelBuffer.readLong();
		this.disrupttedFileRelativePath = SerializeUtils.readStrIntLen(paramChannelBuffer);
		this.disrupttedFileSize = paramChannelBuffer.readLong();

		this.projectID = SerializeUtils.readStrIntLen(paramChannelBuffer);
		this.receivedCount = paramChannelBuffer.readLong();
		this.rejectCause = SerializeUtils.readStrIntLen(paramChannelBuffer);
	}

	@Override
	public ByteBuf serialize() throws IOException, Exception
	{
		ByteBuf messageBody = BufferUtils.newBuffer();

		// projectID and rejectCause must be non-null here, because getBytes is called on both.
		byte[] projectIDData = this.projectID.getBytes("utf-8");
		byte[] rejectCauseData = this.rejectCause.getBytes("utf-8");

		// disrupttedFileRelativePath 总是以长度 0 写出
		this.bodyLen = 1 + 8 + 4 + 0 + 8 + (4 + projectIDData.length) + 8 + (4 + rejectCauseData.length);

		// The length counts agree (1), the interrupted count (8), the zero path length (4), the
		// size (8), the project ID and the reason each with a 4-byte prefix, and the received
		// count (8); projectID "p1" with an empty reason gives 1+8+4+8+6+8+4 = 39.
		messageBody.writeInt(this.bodyLen);

		messageBody.writeByte(this.agree);
		messageBody.writeLong(this.disrupttedFileReceivedCount);
		// Zero here stands for an empty relative path, matching the 4 + 0 counted above and the
		// int-length string that deserialize reads.
		messageBody.writeInt(0);
		messageBody.writeLong(this.disrupttedFileSize);

		SerializeUtils.writeDataWithIntLen(messageBody, projectIDData);// 添加属性的数据，和长度

		messageBody.writeLong(this.receivedCount);
		SerializeUtils.writeDataWithIntLen(messageBody, rejectCauseData);// 添加属性的数据，和长度

		// Adds the 4 bytes of the length field itself, so 39 becomes 43.
		this.header.setMessageBodyLen(this.bodyLen + 4);
		ByteBuf packageBuffer = header.serialize();
		packageBuffer.writeBytes(messageBody);

		return packageBuffer;
	}
}
