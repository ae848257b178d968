/*
 * A BoundedShape with no members of its own, built empty or from a rectangle.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Rect;

class RectShape extends BoundedShape {
	public RectShape(){

	}

    public RectShape(Rect rect){
        super( rect,false);
    }
}
