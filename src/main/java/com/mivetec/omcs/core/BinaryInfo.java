/*
 * Encodes and decodes one binary message laid out as an int bodyLen, an int contentLength, that
 * many content bytes and an int informationType. The byte-array constructor parses this layout,
 * the other constructor derives the fields from a body and a type, and serialize writes them back
 * in the same order.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

class BinaryInfo {
	public BinaryInfo(byte[] binInfo) {
		 ByteBuf buf = BufferUtils.wrappedBuffer(binInfo);
		 this.bodyLen = buf.readInt();
		 this.contentLength = buf.readInt();
         // A length of zero or less reads no content, so content stays null; a length beyond the
         // remaining bytes throws before anything is copied.
         if (contentLength > 0) {
             if (contentLength > buf.readableBytes()) {
                 throw new IndexOutOfBoundsException("contentLength " + contentLength + " exceeds readable bytes " + buf.readableBytes());
             }
             content = new byte[contentLength];
             buf.readBytes(content);
         }
	     this.informationType = buf.readInt();
	}

	public BinaryInfo(byte[] contentBody, int informationType) {
		this.informationType = informationType;
		if (contentBody == null) {
			// bodyLen counts the two int fields around the content but not itself: 3 content bytes
			// give 4+3+4 = 11.
			this.bodyLen = 4 + 4;
			this.contentLength = 0;
		} else {
			this.content = contentBody;
			this.contentLength = content.length;
			this.bodyLen = 4 + contentLength + 4;
		}
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public int getInformationType() {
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

	private int bodyLen;
	private int contentLength;
	private byte[] content;
	private int informationType;

	public byte[] serialize() {  
		ByteBuf buf=BufferUtils.newBuffer();	
		buf.writeInt(bodyLen).writeInt(contentLength);
		if (content != null)
			buf.writeBytes(content);
		buf.writeInt(informationType);
	    // Shrinks capacity to the bytes written before taking the backing array, so 3 content
	    // bytes give a 15-byte result.
	    buf.capacity(buf.writerIndex());
	    return buf.array();
	}
}
