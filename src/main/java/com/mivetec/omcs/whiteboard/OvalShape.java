/*
 * Draws an oval inside the inherited bounds on a private copy of the shape's paint, keeping every
 * other behavior of the parent.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

class OvalShape extends BoundedShape
{
    public OvalShape()
    {
    	
    }
    
    public OvalShape(Rect aRect)
    {
        // False is passed, but Draw below ignores the square flag and draws an oval in all cases.
        super(aRect,false);
    }
    
    @Override
    public void Draw(Canvas target)
    {
    	// Copying the paint keeps the style and color changes below from reaching the shared
    	// paint.
    	Paint ellipsePaint=new Paint(this.paint);
    	ellipsePaint.setStyle(Paint.Style.STROKE);
    	ellipsePaint.setColor(this.lineColor);
    	target.drawOval(new RectF(shapeBounds), ellipsePaint);
    	// Only opaque white skips the fill, so a fillColor of 0 still draws a fully transparent
    	// fill.
    	if(this.fillColor!=0xffffffff)
    	{
    		ellipsePaint.setStyle(Paint.Style.FILL);
    		ellipsePaint.setColor(this.fillColor);
    		target.drawOval(new RectF(shapeBounds), ellipsePaint);
    	}
    }
}
