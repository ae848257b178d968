/*
 * Names the eight handle positions on a rectangle's corners and edge midpoints, each with an
 * integer code; getRectHotPointPosition returns null for an unmatched code.
 */
package com.mivetec.omcs.whiteboard;

enum RectHotPointPosition
{
	LeftTop (0),
	RightTop (1),
	LeftBot (2),
	RightBot (3),
	LeftMid (4),
	RightMid (5),
	TopMid (6),
	BotMid (7);
	
	private int type;
	RectHotPointPosition(int type)
	{
		this.type = type;
	}
	
	public int getType()
	{
		return this.type;
	}
	public static RectHotPointPosition getRectHotPointPosition(int code)
	{
		for (RectHotPointPosition type : RectHotPointPosition.values())
		{
			if (type.getType() == code)
				return type;
		}
		return null;
	}
}
