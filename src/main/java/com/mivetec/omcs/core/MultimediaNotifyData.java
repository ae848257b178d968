/*
 * Packs a device type, an int notify type and optional content into a flat byte record, and reads
 * such a record back. toBytes writes a total length, the content length or -1, the content, the
 * device code and the notify type. The byte-array constructor reads them as little-endian ints and
 * skips the total length.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

class MultimediaNotifyData
{
	public MultimediaNotifyData()
	{

	}

	public MultimediaNotifyData(MultimediaDeviceType multimediaDeviceType, int _notifyType, byte[] _content)
	{
		this.setMultimediaDeviceType(multimediaDeviceType);
		this.setContent(_content);
		this.setNotifyType(_notifyType);
	}

	public MultimediaNotifyData(byte[] data)
	{
		ByteBuf resBody = Unpooled.wrappedBuffer(data).order(ByteOrder.LITTLE_ENDIAN);

		// 读取总长度
		resBody.readInt();
		// 读取内容
		int contentLen = resBody.readInt();
		// A length beyond the remaining bytes throws; any negative length leaves content null,
		// while 0 gives an empty array that stays distinct from null.
		if (contentLen > resBody.readableBytes())
			throw new IndexOutOfBoundsException("content length " + contentLen + " exceeds readable bytes "
					+ resBody.readableBytes());
		// -1 is how toBytes writes null content.
		if (contentLen >= 0) {
			content = new byte[contentLen];
			resBody.readBytes(content);
		}

		this.multimediaDeviceType = MultimediaDeviceType.getActionTypeByCode(resBody.readInt());
		this.notifyType = resBody.readInt();
	}

	/**
	 * Camera until set; the no-arg constructor leaves it so.
	 */
	private MultimediaDeviceType multimediaDeviceType = MultimediaDeviceType.Camera;

	public MultimediaDeviceType getMultimediaDeviceType()
	{
		return multimediaDeviceType;
	}

	public void setMultimediaDeviceType(MultimediaDeviceType multimediaDeviceType)
	{
		this.multimediaDeviceType = multimediaDeviceType;
	}

	private int notifyType = 0;
	private byte[] content;

	public int getNotifyType()
	{
		return notifyType;
	}

	public void setNotifyType(int notifyType)
	{
		this.notifyType = notifyType;
	}

	public byte[] getContent()
	{
		return content;
	}

	public void setContent(byte[] content)
	{
		this.content = content;
	}

	public byte[] toBytes()
	{
		// The body is the content length (4), the content, the device code (4) and the notify type
		// (4); the first int adds its own 4, so 5 content bytes give 17 and write 21, the record's
		// full size.
		int bodyLen = 4 + 4 + (content == null ? 0 : content.length) + 4;

		ByteBuf buffer = BufferUtils.newBuffer();

		buffer.writeInt(4 + bodyLen);

		buffer.writeInt(content == null ? -1 : content.length);
		if (content != null && content.length > 0)
			buffer.writeBytes(content);
		buffer.writeInt(multimediaDeviceType.value());
		buffer.writeInt(notifyType);

		return buffer.array();
	}
}
