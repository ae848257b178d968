/*
 * Encodes a mouse button press or release with its position: total length, a down flag, a
 * left-button flag, then the nested MousePosition block, and parses the same order back.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class MousePressCommandContract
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

	boolean down;

	public boolean isDown()
	{
		return down;
	}

	public void setDown(boolean down)
	{
		this.down = down;
	}

	boolean leftButton;

	public boolean isLeftButton()
	{
		return leftButton;
	}

	public void setLeftButton(boolean leftButton)
	{
		this.leftButton = leftButton;
	}
	
	/**
	 * This leaves mousePosition null, so setMousePosition must be called before toBytes.
	 */
	public MousePressCommandContract(boolean down,boolean leftButton)
	{
		this.down = down;
		this.leftButton = leftButton;
	}
	
	public MousePressCommandContract(byte[] info)
	{
		ByteBuf buf = BufferUtils.wrappedBuffer(info);
		// Skips the total length, then reads the two flags in the order toBytes writes them.
		buf.readInt();
		this.down = buf.readBoolean();
		this.leftButton = buf.readBoolean();
		this.mousePosition = new MousePosition();
		mousePosition.deseralize(buf);
	}
	
	public byte[] toBytes()
    {
    	ByteBuf buf = BufferUtils.newBuffer();
    	byte[] mousePositionBytes = this.mousePosition.toBytes();
    	// The length covers the 4-byte prefix, two one-byte booleans and the 12-byte position
    	// block: 4 + 1 + 1 + 12 = 18.
    	buf.writeInt(4 + 1 + 1 + mousePositionBytes.length);
    	buf.writeBoolean(this.down);
    	buf.writeBoolean(this.leftButton);
    	buf.writeBytes(mousePositionBytes);
    	buf.capacity(buf.writerIndex());
    	return buf.array();
    }
}
