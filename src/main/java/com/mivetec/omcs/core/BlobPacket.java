/*
 * Carries one fragment of a blob, both as an outgoing packet and as a parsed incoming one. The
 * full constructor fills a header and the body fields. serialize writes the body into its own
 * buffer first so that its length is known, sets that length on the header, then appends the body
 * after the serialized header. deserialize reads the body fields back in the same order, starting
 * at the body's length field, and the header is supplied separately through setHeader.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class BlobPacket implements ParsedPackage, OutgoingMessage
{
	public BlobPacket(byte uidLen, int messageID, String userID, String destUserID, int informationType, int blobID,
			byte[] fragment, int fragmentIndex, boolean isLast)
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
		this.header.setUserID(userID);
		this.header.setDestUserID(destUserID);
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.BLOB.getType());
		this.blobID = blobID;
		this.fragment = fragment;
		this.fragmentIndex = fragmentIndex;
		this.informationType = informationType;
		// The last-fragment flag travels as one byte, 1 or 0.
		if (isLast)
			this.isLast = 1;
		else
			this.isLast = 0;
	}

	public BlobPacket()
	{
	}

	private MessageHeader header;
	private int bodyLen;
	private int blobID;
	private byte[] fragment;
	private int fragmentIndex;
	private int informationType;

	private byte isLast;

	@Override
	public ByteBuf serialize() throws Exception
	{
		ByteBuf messageBody = BufferUtils.newBuffer();

		// Counts the bytes after the leading length int: blobID and fragment length (8), the
		// fragment, index and information type (8) and the flag (1), so a 100-byte fragment gives
		// 117.
		int messageBodyLen = 8 + this.fragment.length + 4 + 4 + 1;

		messageBody.writeInt(messageBodyLen);
		messageBody.writeInt(blobID);
		messageBody.writeInt(fragment.length);
		messageBody.writeBytes(fragment);
		messageBody.writeInt(fragmentIndex);
		messageBody.writeInt(informationType);
		messageBody.writeByte(this.isLast);

		// The header's body length adds the 4-byte length field itself, so 117 becomes 121.
		header.setMessageBodyLen(4 + messageBodyLen);
		ByteBuf headerBuf = header.serialize();

		headerBuf.writeBytes(messageBody);
		return headerBuf;
	}

	@Override
	public void deserialize(ByteBuf buffer) throws IOException
	{
		bodyLen = buffer.readInt();
		blobID = buffer.readInt();
		// This length decides how many bytes are taken as the fragment before the remaining fields
		// are read.
		int fragmentLen = buffer.readInt();
		fragment = buffer.readBytes(fragmentLen).array();
		fragmentIndex = buffer.readInt();
		informationType = buffer.readInt();
		isLast = buffer.readByte();
	}

	@Override
	public MessageHeader getHeader()
	{
		return header;
	}

	@Override
	public void setHeader(MessageHeader header)
	{
		this.header = header;
	}

	public int getBodyLen()
	{
		return bodyLen;
	}

	public void setBodyLen(int bodyLen)
	{
		this.bodyLen = bodyLen;
	}

	public int getBlobID()
	{
		return blobID;
	}

	public void setBlobID(int blobID)
	{
		this.blobID = blobID;
	}

	public byte[] getFragment()
	{
		return fragment;
	}

	public void setFragment(byte[] fragment)
	{
		this.fragment = fragment;
	}

	public int getFragmentIndex()
	{
		return fragmentIndex;
	}

	public void setFragmentIndex(int fragmentIndex)
	{
		this.fragmentIndex = fragmentIndex;
	}

	public int getInformationType()
	{
		return informationType;
	}

	public void setInformationType(int informationType)
	{
		this.informationType = informationType;
	}

	public byte getIsLast()
	{
		return isLast;
	}

	public void setIsLast(byte isLast)
	{
		this.isLast = isLast;
	}
}
