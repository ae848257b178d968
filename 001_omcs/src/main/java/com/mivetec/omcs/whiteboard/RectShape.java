package com.mivetec.omcs.whiteboard;

import android.graphics.Rect;

class RectShape extends RectShape2 {
	public RectShape(){

	}

    public RectShape(Rect rect){
        super( rect,false);
    }
}
