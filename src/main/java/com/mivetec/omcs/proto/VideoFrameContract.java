/*
 * Carries one encoded video frame with its index, quality byte and source device type. These are
 * packed as total length, frame length, frame bytes, index, device code and quality. The byte[]
 * constructor reads that order from a little-endian view. Null is a shared instance whose fields
 * are all unset.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

public class VideoFrameContract
{

	public static final VideoFrameContract Null = new VideoFrameContract();

	private byte[] frameData;
	private short frameIndex;
	private byte videoQuality;
	private MultimediaDeviceType deviceType;

	public MultimediaDeviceType getDeviceType()
	{
		return deviceType;
	}

	public VideoFrameContract()
	{

	}

	public VideoFrameContract(byte[] frameData, short frameIndex, byte videoQuality, MultimediaDeviceType deviceType)
	{
		this.frameData = frameData;
		this.frameIndex = frameIndex;
		this.videoQuality = videoQuality;
		this.deviceType = deviceType;
	}

	public VideoFrameContract(byte[] data)
	{
		ByteBuf buf = Unpooled.wrappedBuffer(data).order(ByteOrder.LITTLE_ENDIAN);
		buf.readInt();
		int framedataLen = buf.readInt();
		// A frame length outside 2 to 999999 skips parsing entirely, which leaves frameData and
		// deviceType null and the numbers zero.
		if (framedataLen > 1 && framedataLen < 1000000)
		{
			this.frameData = new byte[framedataLen];
			buf.readBytes(this.frameData);
			this.frameIndex = buf.readShort();
			this.deviceType = MultimediaDeviceType.getActionTypeByCode(buf.readInt());
			this.videoQuality = buf.readByte();
		}
	}

	public byte[] getFrameData()
	{
		return frameData;
	}

	public short getFrameIndex()
	{
		return frameIndex;
	}

	public byte getVideoQuality()
	{
		return videoQuality;
	}

	public byte[] toBytes()
	{
		ByteBuf buf = BufferUtils.newBuffer();
		// The total counts the two length ints, the frame, a 2-byte index, a 4-byte device code
		// and a 1-byte quality, so a 100-byte frame gives 115.
		buf.writeInt(8 + this.frameData.length + 2 + 4 + 1);
		buf.writeInt(this.frameData.length);
		buf.writeBytes(this.frameData);
		buf.writeShort(this.frameIndex);
		buf.writeInt(this.deviceType.value());
		buf.writeByte(this.videoQuality);
		return BufferUtils.getValidData(buf);
	}
}
