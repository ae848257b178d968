/*
 * Encodes and decodes the information payload layout: a 4-byte body length, a 4-byte content
 * length, the content bytes, then a 4-byte information type. The byte-array constructor parses
 * that layout, and the other constructor builds a record for serialize.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

class BinaryInfo
{
	public BinaryInfo(byte[] binInfo)
	{
		ByteBuf bf = BufferFactory.wrappedBuffer(binInfo);
		bodyLen = bf.readInt();
		contentLen = bf.readInt();
		// A content length of zero or below leaves content null and reads no bytes.
		if (contentLen > 0)
		{
			if (contentLen > bf.readableBytes())
			{
				throw new IndexOutOfBoundsException("content length " + contentLen + " exceeds readable bytes " + bf.readableBytes());
			}
			content = new byte[contentLen];
			bf.readBytes(content);
		}

		informationType = bf.readInt();
	}

	/**
	 * The body length counts the content-length field, the content and the type field, but not
	 * itself: 10 bytes of content give 4 + 10 + 4 = 18, and null content gives 8.
	 */
	public BinaryInfo(byte[] contentBody, int informationType) 
	{
		this.informationType = informationType;
		if (contentBody == null) 
		{
			this.bodyLen = 8;
			this.contentLen = 0;
		} else {
			this.content = contentBody;
			this.contentLen = content.length;
			this.bodyLen = 4 + contentLen + 4;
		}
	}

	private int bodyLen;
	private int contentLen;
	private byte[] content;
	private int informationType;

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getInformationType()
	{
		return informationType;
	}

	public void setInformationType(int informationType) {
		this.informationType = informationType;

	}

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public byte[] serialize() 
	{
		ByteBuf bf = BufferFactory.newBuffer();

		bf
		.writeInt(this.bodyLen)// bodyLen, 4-byte int
		.writeInt(this.contentLen);
		if (this.content != null)
			bf.writeBytes(this.content);
		bf.writeInt(this.informationType);

		// Trims capacity to the written length before taking the backing array; 10 bytes of
		// content give 4 + 4 + 10 + 4 = 22 bytes.
		bf.capacity(bf.writerIndex());
		return bf.array();
	}
	
}
