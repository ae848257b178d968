/*
 * Encodes a group ID as a length word followed by the ID's int length and UTF-8 bytes, and builds
 * group IDs tied to a device type.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class GroupContract {
	private String groupID;

	public GroupContract(String groupID) {
		// A null ID becomes the empty string, so toBytes never dereferences null.
		if (groupID == null)
			this.groupID = "";
		else
			this.groupID = groupID;
	}

	public byte[] toBytes() throws Exception {
		ByteBuf buf = BufferUtils.newBuffer();

		byte[] groupIDData = this.groupID.getBytes("utf-8");

		buf.writeInt(4 + 4 + groupIDData.length);

		buf.writeInt(groupIDData.length);
		buf.writeBytes(groupIDData);

		buf.capacity(buf.writerIndex());
		return buf.array();
	}

	public static String createGroupID(String groupID,
			MultimediaDeviceType deviceType) {
		// Appends "#" and the device type's code; "room" with a type whose code is 1 gives
		// "room#1".
		return groupID + "#" + deviceType.value();
	}
}
