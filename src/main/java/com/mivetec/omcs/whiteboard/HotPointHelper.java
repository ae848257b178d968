/*
 * Builds the small square grab areas placed at shape handles.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Point;
import android.graphics.Rect;

class HotPointHelper {

    public static final int HOT_POINT_SIZE = 6;
    public static final int HOT_POINT_OFFSET = HOT_POINT_SIZE / 2;

    /**
     * Centres a 6-pixel square on pt: (10,10) gives left 7, top 7, right 13, bottom 13.
     */
    public static Rect CreateHotPoint(Point pt) {
        // Rect takes left, top, right, bottom
        return new Rect(pt.x - HOT_POINT_OFFSET, pt.y - HOT_POINT_OFFSET,
                pt.x - HOT_POINT_OFFSET + HOT_POINT_SIZE, pt.y - HOT_POINT_OFFSET + HOT_POINT_SIZE);
    }
}
