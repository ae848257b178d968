/*
 * Holds an x/y pair and encodes it as a 12-byte block of length, x and y, which is embedded in
 * mouse move and press messages.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class MousePosition 
{
	int x;
	int y;
	
	public int getX()
	{
		return x;
	}
	
	public void setX(int x)
	{
		this.x = x;
	}
	
	public int getY()
	{
		return y;
	}
	
	public void setY(int y)
	{
		this.y = y;
	}
	
	public MousePosition()
	{

	}
	
	public MousePosition(int x , int y)
	{
		this.x = x;
		this.y = y;
	}
	
	public byte[] toBytes()
    {
    	ByteBuf buf = BufferUtils.newBuffer();
    	buf.writeInt(12);
    	buf.writeInt(this.x);
    	buf.writeInt(this.y);
    	// Shrinking capacity to the written size makes array() return only the message bytes.
    	buf.capacity(buf.writerIndex());
    	return buf.array();
    }
    
    public void deseralize(ByteBuf buf)
    {
        // A count of zero or less reads nothing more and leaves x and y at their current values.
        int count = buf.readInt();
        if (count > 0)
        {
        	this.x = buf.readInt();
        	this.y = buf.readInt();
        }
    }
}
