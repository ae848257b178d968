/*
 * Holds a point plus a flag telling whether that point was absent, and reads both from a binary
 * record.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;

import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

class PositionInfo
{

	public boolean isNullPosition;

	public Point position;

	public PositionInfo()
	{

	}

	public PositionInfo(Point pos)
	{
		// With a null point the flag is set and position stays null.
		isNullPosition = pos == null;
		if (pos != null)
			position = pos;
	}

	public void deSerialize(byte[] info) throws Exception
	{
		ByteBuf buf = SerializeHelper.wrappedBuffer(info);
		buf.readInt();// 记录总大小
		this.isNullPosition = buf.readBoolean();// 1:isNullPosition

		// The point is read whether or not the flag is set.
		this.position = WhiteboardUtils.readPoint(buf);// 2:position
	}
}
