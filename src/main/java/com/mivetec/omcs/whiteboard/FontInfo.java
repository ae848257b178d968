/*
 * Holds a text font's name, size and color, starting at a 12 size and opaque black, and can read
 * them from a binary record.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class FontInfo
{

	public FontInfo()
	{

	}

	public FontInfo(String name, float size, int color)
	{
		this.name = name;
		this.size = size;
		this.color = color;
	}

	public float size = 12;

	public String label;

	public float alpha;

	public String name = "宋体";

	public int color = 0xff000000;

	public void deSerialize(byte[] info) throws Exception
	{
		ByteBuf buf = SerializeHelper.wrappedBuffer(info);
		this.deSerialize(buf);
	}

	/**
	 * Only color, name and size come from the record, read in this order; label and alpha are left
	 * untouched.
	 */
	public void deSerialize(ByteBuf buf) throws Exception
	{
		if (buf.readInt() != -1)// 跳过记录大小,判断记录是否为空
		{
			this.color = WhiteboardUtils.readColor(buf);// 1:color
			this.name = SerializeUtils.readStrIntLen(buf);// 2:name
			this.size = buf.readFloat();// 3:size
		}
	}
}
