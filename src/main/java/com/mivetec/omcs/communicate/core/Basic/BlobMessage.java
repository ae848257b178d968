/*
 * A fragment of binary data is carried here as a header plus a body holding the blob ID, the
 * fragment bytes, the fragment index, an information type and a last-fragment flag. On the sending
 * side, the nine-argument constructor fills the header and fields, and serialize() then writes the
 * header followed by the body. On the receiving side, the no-argument constructor is used, the
 * header is supplied through setHeader(), and deserialize() reads the body. deserialize() reads
 * fields in exactly the order serialize() writes them, so any change to one must be made to the
 * other.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 @functional   该类记录了二进制数据的传输格式，以及二进制对象的序列化与反序列化。二进制数据按分片发送给接收端
 */
class BlobMessage implements ParsedPackage, OutgoingMessage {
	private MessageHeader header;
	/**
	 消息体的长度
	 */
	private int bodyLen;

	/**
	 二进制数据ID
	 */
	private int blobID;

	/**
	 二进制数据片段
	 */
	private byte[] fragment;

	/**
	 分片序号
	 */
	private int fragmentIndex;

	/**
	 信息类型
	 */
	private int informationType;

	/**
	 是否是最后一个分片
	 */
	private byte isLast;

	/**
	 发送端用来发送客户端生成的二进制数据
	 @param userIDLen	用户名长度
	 @param messageID	消息ID
	 @param userID	消息发送者用户名
	 @param destiUserID	消息接收者用户名
	 @param informationType	信息类型
	 @param blobID	二进制数据ID
	 @param fragment	二进制数据片段
	 @param fragmentIndex	分片序号
	 @param isLast	是否是最后一个分片
	 */
	public BlobMessage(byte userIDLen, int messageID, String userID,
					   String destiUserID, int informationType, int blobID, byte[] fragment,
					   int fragmentIndex, boolean isLast) {
		this.header = new MessageHeader(userIDLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(userID);
		this.header.setDestUserID(destiUserID);
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.BLOB.getType());

		this.blobID = blobID;
		this.fragment = fragment;
		this.fragmentIndex = fragmentIndex;
		this.informationType = informationType;
		// The flag is kept as a byte, 1 or 0, because it goes onto the wire as a single byte.
		if (isLast)
			this.isLast = 1;
		else
			this.isLast = 0;

	}

	/**
	 * Used by the receiving side, which then fills the header through setHeader() and the body
	 * through deserialize().
	 */
	public BlobMessage() {

	}

	/**
	 用于序列化
	 @return	经过序列化的比特流
	 */
	@Override
	public ByteBuf serialize() throws Exception {
		ByteBuf body = BufferFactory.newBuffer();
		// The section counts the blob ID and fragment-length ints (8), the fragment bytes, the
		// index and type ints (4 + 4) and the flag byte (1), but not the length int written first;
		// a 100-byte fragment gives 117.
		int dataLenOfDataSection = 8 + this.fragment.length + 4 + 4 + 1;
		body.writeInt(dataLenOfDataSection);
		body.writeInt(this.blobID);
		body.writeInt(this.fragment.length);
		body.writeBytes(this.fragment);
		body.writeInt(this.fragmentIndex);
		body.writeInt(this.informationType);
		body.writeByte(this.isLast);
		// The extra 4 covers the length int written at the start of the body, so the 100-byte
		// example gives a header body length of 121; it is set before the header is serialized on
		// the next line.
		this.header.setMessageBodyLen(4 + dataLenOfDataSection);
		ByteBuf packageBuffer = this.header.serialize();
		packageBuffer.writeBytes(body);
		return packageBuffer;
	}

	/**
	 用于反序列化
	 */
	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		// This is the section length that serialize() wrote, excluding its own 4 bytes.
		this.bodyLen = buffer.readInt();
		this.blobID = buffer.readInt();
		int fragLen = buffer.readInt();
		this.fragment = buffer.readBytes(fragLen).array();
		this.fragmentIndex = buffer.readInt();
		this.informationType = buffer.readInt();
		this.isLast = buffer.readByte();
	}

	@Override
	public MessageHeader getHeader() {
		return this.header;
	}

	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	/**
	 * Only deserialize() fills this; serialize() leaves it unchanged.
	 */
	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public int getBlobID() {
		return blobID;
	}

	public void setBlobID(int blobID) {
		this.blobID = blobID;
	}

	public byte[] getFragment() {
		return fragment;
	}

	public void setFragment(byte[] fragment) {
		this.fragment = fragment;
	}

	public int getFragmentIndex() {
		return fragmentIndex;
	}

	public void setFragmentIndex(int fragmentIndex) {
		this.fragmentIndex = fragmentIndex;
	}

	public int getInformationType() {
		return informationType;
	}

	public void setInformationType(int informationType) {
		this.informationType = informationType;
	}

	public byte getIsLast() {
		return isLast;
	}

	public void setIsLast(byte isLast) {
		this.isLast = isLast;
	}


}
