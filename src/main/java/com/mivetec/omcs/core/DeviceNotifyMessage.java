/*
 * Carries a device notification and converts it to and from a length-prefixed binary form. The
 * notification holds a device type, a notify type and optional content bytes. In order, the form
 * holds the total length, the content length (-1 for no content), the content, the device type
 * code and the notify type.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

class DeviceNotifyMessage
{
	public DeviceNotifyMessage()
	{

	}
	public DeviceNotifyMessage(MultimediaDeviceType deviceType,int notifyType,byte[] content)
	{
		setMultimediaDeviceType(deviceType);
		setContent(content);
		setNotifyType(notifyType);
	}
	public DeviceNotifyMessage(byte[] notifyMessage)
	{
		// Parsing is little-endian; a negative content length gives null content, and a length
		// beyond the remaining bytes throws before anything is allocated.
		ByteBuf bb=Unpooled.wrappedBuffer(notifyMessage).order(ByteOrder.LITTLE_ENDIAN);
		
		// total message size, not needed here
		bb.readInt();
		int contentBytesLen = bb.readInt();
		if (contentBytesLen < 0)
		{
			content = null;
		}
		else
		{
			if (contentBytesLen > bb.readableBytes())
			{
				throw new IndexOutOfBoundsException("content length " + contentBytesLen + " exceeds readable bytes " + bb.readableBytes());
			}
			content = new byte[contentBytesLen];
			bb.readBytes(content);
		}
		
		deviceType = MultimediaDeviceType.getActionTypeByCode(bb.readInt());
		notifyType = bb.readInt();
	}
	/**
	 * Camera is the default when the no-argument constructor is used.
	 */
	private MultimediaDeviceType deviceType = MultimediaDeviceType.Camera;
	public MultimediaDeviceType getMultimediaDeviceType()
	{
		return deviceType;
	}
	public void setMultimediaDeviceType(MultimediaDeviceType multimediaDeviceType)
	{
		deviceType = multimediaDeviceType;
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
		// Four ints plus the content: 10 content bytes give 8 + 10 + 4 + 4 = 26.
		int totalLen = 8
				+ ((content == null) ? 0 : content.length) + 4 + 4;
		ByteBuf bb = BufferUtils.newBuffer();
		
		//写总长度
		bb.writeInt(totalLen);
		//写内容长度
		bb.writeInt((content == null) ? -1 : content.length);

		// Empty content writes length 0 and no bytes, which parses back as an empty array rather
		// than null.
		if (content != null && content.length > 0)
		{
			bb.writeBytes(content);
		}	
		bb.writeInt(deviceType.value());
		bb.writeInt(notifyType);		
		
		return bb.array();		
	}
}
