/*
 * Carries one mouse position as a length-prefixed message: toBytes writes a total length and then
 * MousePosition's own block, and the byte[] constructor skips that length and hands the rest to
 * MousePosition.deseralize.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class MouseMove
{
	MousePosition mousePosition;
	public MousePosition getMousePosition()
	{
		return mousePosition;
	}

	public void setMousePosition(MousePosition mousePosition)
	{
		this.mousePosition = mousePosition;
	}
	
	public MouseMove()
    {
    	this.mousePosition = new MousePosition();
    }
	
    public MouseMove(byte[] info)
    {
    	ByteBuf buf = BufferUtils.wrappedBuffer(info);
    	buf.readInt();
    	this.mousePosition = new MousePosition();
    	mousePosition.deseralize(buf);
    }
    
    public byte[] toBytes()
    {
    	ByteBuf buf = BufferUtils.newBuffer();
    	byte[] xyBytes = this.mousePosition.toBytes();
    	// The outer length counts itself plus the nested block, which carries its own prefix of
    	// 12, so the total is 4 + 12 = 16.
    	buf.writeInt(4 + xyBytes.length);
    	buf.writeBytes(xyBytes);
    	buf.capacity(buf.writerIndex());
    	return buf.array();
    }
}
