/*
 * Draws, moves and resizes a triangle held as an array of points, and reads one from bytes. Draw,
 * Move and Resize use indexes 0 to 2, so the array must hold at least three points. The
 * no-argument constructor leaves the array null until deSerialize runs.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;
import java.util.List;

class TriangleView extends BaseShape  {
    private Point[] points;
    public Rect[] hotRects;
    public Rect triangleBounds;

    public TriangleView() { }

    public TriangleView(Point[] points) {
        super();
        this.points = points;
    }

    public List<Point> getPoints() {
        // The list is a fixed-size view backed by the current array.
        return Arrays.asList(this.points);
    }

    public Point getCenter() {
        // triangleBounds must be set first. Halves are integer, so bounds (0,0,9,9) give a centre
        // of (4,4).
        return new Point(triangleBounds.left + triangleBounds.width() / 2, triangleBounds.top + triangleBounds.height() / 2);
    }

    @Override
    public void Draw(Canvas canvas){
        Paint paint = new Paint(this.paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.lineColor);

        Path path = new Path();
        path.moveTo(this.points[0].x, this.points[0].y);
        path.lineTo(this.points[1].x, this.points[1].y);
        path.lineTo(this.points[2].x, this.points[2].y);
        path.close();
        canvas.drawPath(path, paint);

        // A fillColor of -1 skips the fill. Otherwise the fill is painted after the outline and
        // covers the inner half of the stroke.
        if(this.fillColor != -1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(this.fillColor);
            path.moveTo(this.points[0].x, this.points[0].y);
            path.lineTo(this.points[1].x, this.points[1].y);
            path.lineTo(this.points[2].x, this.points[2].y);
            path.close();
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void Move(int deltX, int deltY) {
        Point[] newAry = new Point[3];
        // The new array holds the same Point objects, which are offset in place, so a list from an
        // earlier getPoints call also sees the move.
        newAry[0] = this.points[0];
        newAry[1] = this.points[1];
        newAry[2] = this.points[2];
        newAry[0].offset(deltX, deltY);
        newAry[1].offset(deltX, deltY);
        newAry[2].offset(deltX, deltY);
        this.points = newAry;
    }

    @Override
    public void Resize(ResizeAction action, Point pt) {
        ElementInfo singlePointResizeAction = (ElementInfo)action;
        Point[] newAry = new Point[3];
        newAry[0] = this.points[0];
        newAry[1] = this.points[1];
        newAry[2] = this.points[2];
        // count chooses which corner is replaced, and values outside 0 to 2 throw. A list from an
        // earlier getPoints call still refers to the old array and misses the change.
        newAry[singlePointResizeAction.count] = pt;
        this.points = newAry;
    }

    public void deSerialize(ByteBuf buffer) throws Exception {
        int len = buffer.readInt();
        if (len == -1)
            return;

        visible = buffer.readBoolean();
        textColor = WhiteboardUtils.readColor(buffer);
        this.text = SerializeUtils.readStrIntLen(buffer);
        this.fillColor = WhiteboardUtils.readColor(buffer);
        this.viewId = SerializeUtils.readStrIntLen(buffer);
        this.lineColor = WhiteboardUtils.readColor(buffer);
        this.setLineDash(buffer.readBoolean());
        this.strokeWidth = buffer.readFloat();
        int count = buffer.readInt();
        // Rejects negative counts and counts larger than the remaining bytes before the array is
        // allocated.
        if (count < 0 || count > buffer.readableBytes()) {
            throw new Exception("Invalid point count: " + count);
        }
        this.points = new Point[count];
        for (int i = 0; i < count; i++) {
            this.points[i] = WhiteboardUtils.readPoint(buffer);
        }
        this.selected = buffer.readBoolean();
        this.extraInfo = new FontInfo();
        this.extraInfo.deSerialize(buffer);
    }
}
