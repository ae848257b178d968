/*
 * A BoundedShape whose rectangle is a square of side edgeLen with its left-top corner at the given
 * point.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;
import android.graphics.Rect;

class SquareRectView extends BoundedShape
{
	public SquareRectView()
	{

	}

	public SquareRectView(Point leftTop, int edgeLen)
	{
		super(new Rect(leftTop.x,leftTop.y,leftTop.x+edgeLen,leftTop.y+edgeLen),true);
	}
}
