/*
 * Wraps a single wheel delta as an 8-byte message of total length and delta, with one constructor
 * for building and one for parsing.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class MouseWheelContract
{
	int delta;
	
	public int getDelta()
	{
		return delta;
	}

	public byte[] toBytes()
    {
    	ByteBuf buf = BufferUtils.newBuffer();
    	// 8 is the 4-byte length prefix plus the 4-byte delta.
    	buf.writeInt(8);
    	buf.writeInt(this.delta);
    	buf.capacity(buf.writerIndex());
    	return buf.array();
    }
	
	public MouseWheelContract(int delta)
	{
		this.delta = delta;
	}
	
	public MouseWheelContract(byte[] info)
	{
		ByteBuf buf = BufferUtils.wrappedBuffer(info);
		buf.readInt();
		this.delta = buf.readInt();
	}
}
