/*
 * Holds a screen width and height and encodes them as a 12-byte block. Both toBytes and deseralize
 * put height before width, the reverse of the constructor's argument order.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class SrceenSize
{
	int height;
	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	int width;
	
	public SrceenSize()
	{
		
	}
	
	public SrceenSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public byte[] toBytes()
    {
    	ByteBuf buf = BufferUtils.newBuffer();
    	buf.writeInt(12);
    	buf.writeInt(this.height);
    	buf.writeInt(this.width);
    	buf.capacity(buf.writerIndex());
    	return buf.array();
    }

    public void deseralize(ByteBuf buf)
    {
        // Skips the length prefix without checking it, then reads height before width to match
        // toBytes.
        buf.readInt();
        this.height = buf.readInt();
        this.width = buf.readInt();
    }
    
    /**
     * Wraps the array and reads from its start.
     */
    public void deseralize(byte[] info)
    {
    	ByteBuf buf = BufferUtils.wrappedBuffer(info);
        deseralize(buf);
    }
}
