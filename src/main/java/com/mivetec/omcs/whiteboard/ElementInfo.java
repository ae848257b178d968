/*
 * Reads an element record into a count and a view ID; the byte-array overload wraps its input and
 * delegates to the ByteBuf reader, which reads an int prefix first.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class ElementInfo  extends ResizeAction{

	public ElementInfo(){}

	public int count = 0;

	@Override
	public void deSerialize(byte[] info) throws Exception
	{
		ByteBuf buf = SerializeHelper.wrappedBuffer(info);
		this.deSerialize(buf);
	}

	public void deSerialize(ByteBuf buf) throws Exception
	{
		// An empty record (-1) leaves count at 0 and viewID unchanged.
		if (buf.readInt() != -1){
			// Fields are read in stream order, count before viewID.
			count = buf.readInt();// 1:count;
			viewID = SerializeUtils.readStrIntLen(buf);// 2: viewID
		}
	}
}
