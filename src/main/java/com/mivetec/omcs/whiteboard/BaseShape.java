/*
 * Base for whiteboard shapes. It holds the shared style, text and selection fields and a stroke
 * Paint built in the constructor. Each subclass supplies drawing, moving and resizing, and
 * overrides the byte serialization hooks.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

abstract class BaseShape {

    public String viewId;
    public String text;
    public int textColor ;
    public boolean visible;

    public FontInfo extraInfo;

    /**
     * 是否为虚线
     */
    private boolean lineDash;

    public Rect bounds;

    public Paint paint;
    public int fillColor ;
    public int lineColor;
    public float strokeWidth = 2;
    public Point anchor;

    public float alpha;
    public Rect hotArea;
    public String label;

    public boolean selected;

    public void setLineDash(boolean dash) {
        // A dash pattern of 20 pixels drawn and 10 skipped is set only when dash is true.
        this.lineDash = dash;
        if (dash)
            this.paint.setPathEffect(new DashPathEffect(new float[]{20.0f, 10.0f}, 0));
    }

    public boolean getLineDash() {
        return this.lineDash;
    }

    public BaseShape() {
        this.setPaint();
    }

    /**
     * Reads strokeWidth at the time of the call. The constructor calls it while strokeWidth is 2,
     * so a later width assignment reaches the paint only through another setPaint call.
     */
    public void setPaint() {
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setAntiAlias(true);
    }

    public void SetFilledColor(int color) {
        this.fillColor = color;
    }

    public void SetLineColor(int color) {
    }

    public abstract void Draw(Canvas canvas);

    public abstract void Move(int deltX, int deltY);

    public abstract void Resize(ResizeAction pt1, Point pt2);

    protected void deSerialize(byte[] info) throws Exception {
    }

    public byte[] serialize() throws Exception {
        return null;
    }
}
