/*
 * Encodes a multimedia device type as an 8-byte message, a length word followed by the type's
 * code, and decodes it as little-endian. bodyLength keeps the decoded length word and defaults to
 * 4.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

public class DeviceTypeContract {
	private int bodyLength = 4;
	private MultimediaDeviceType deviceType;

	public DeviceTypeContract(MultimediaDeviceType type) {
		this.deviceType = type;
	}

	public DeviceTypeContract(byte[] data) {
		ByteBuf buf = Unpooled.wrappedBuffer(data).order(
				ByteOrder.LITTLE_ENDIAN);
		this.bodyLength = buf.readInt();
		int type = buf.readInt();
		this.deviceType = MultimediaDeviceType.getActionTypeByCode(type);
	}

	public MultimediaDeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(MultimediaDeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public int getBodyLen() {
		return bodyLength;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLength = bodyLen;
	}

	public byte[] toBytes() {
		// Always writes 4, the size of the type code, whatever bodyLength holds.
		ByteBuf buf = BufferUtils.newBuffer(8).writeInt(4)
				.writeInt(this.deviceType.value());

		return buf.array();
	}
}
