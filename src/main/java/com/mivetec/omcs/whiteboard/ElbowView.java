/*
 * Draws a connector from startPoint to endPoint as three straight segments that turn at the
 * horizontal midpoint. Move, Resize and deSerialize change only those two points and the style
 * fields. Draw copies the paint from BaseShape each time, so setting lineColor never changes the
 * shared paint.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class ElbowView extends BaseShape {
    public Point startPoint;
    public Point endPoint;

    public ElbowType elbowType = ElbowType.Horizontal;
    public LineArrowStyle arrowStyle = LineArrowStyle.None;


    public ElbowView() {
    }

    public ElbowView(Point pt1, Point pt2) {
        super();
        this.startPoint = pt1;
        this.endPoint = pt2;
    }

    @Override
    public void Draw(Canvas canvas) {
        if(this.startPoint == null || this.endPoint == null) { return; }

        // Both bends share the x value halfway between the ends. Start (0,0) and end (100,50) give
        // bends at (50,0) and (50,50), a horizontal, vertical, horizontal path.
        Point cPoint1 = new Point((this.startPoint.x + this.endPoint.x) / 2, this.startPoint.y);
        Point cPoint2 = new Point((this.startPoint.x + this.endPoint.x) / 2, this.endPoint.y);

        Paint paint = new Paint(this.paint);
        paint.setColor(this.lineColor);

        Path path = new Path();
        path.moveTo(this.startPoint.x, this.startPoint.y);
        path.lineTo(cPoint1.x, cPoint1.y);
        path.lineTo(cPoint2.x, cPoint2.y);
        path.lineTo(this.endPoint.x, this.endPoint.y);
        canvas.drawPath(path, paint);
    }

    @Override
    public void Move(int deltX, int deltY) {
        // Offsets the Point objects in place, so anyone holding the same instances sees the move.
        this.startPoint.offset(deltX, deltY);
        this.endPoint.offset(deltX, deltY);
    }

    @Override
    public void Resize(ResizeAction action, Point pt) {
        ElementInfo singlePointResizeAction = (ElementInfo) action;
        // count picks the endpoint: 0 replaces the start, 1 the end, and any other value leaves
        // both.
        if (singlePointResizeAction.count == 0)
            this.startPoint = pt;
        else if (singlePointResizeAction.count == 1)
            this.endPoint = pt;
    }

    public void deSerialize(ByteBuf buffer) throws Exception {
        // A length of -1 marks an absent view and leaves every field unchanged; otherwise the
        // fields must be read in exactly this order.
        int len = buffer.readInt();
        if (len == -1)
            return;

        visible = buffer.readBoolean();
        textColor = WhiteboardUtils.readColor(buffer);
        this.text = SerializeUtils.readStrIntLen(buffer);
        this.elbowType = ElbowType.getElbowType(buffer.readInt());
        this.endPoint = WhiteboardUtils.readPoint(buffer);
        this.fillColor = WhiteboardUtils.readColor(buffer);
        this.viewId = SerializeUtils.readStrIntLen(buffer);
        this.arrowStyle = LineArrowStyle.getLineArrowStyle(buffer.readInt());
        this.lineColor = WhiteboardUtils.readColor(buffer);
        this.setLineDash(buffer.readBoolean());
        this.strokeWidth = buffer.readFloat();
        this.selected = buffer.readBoolean();
        this.startPoint = WhiteboardUtils.readPoint(buffer);
        this.extraInfo = new FontInfo();
        this.extraInfo.deSerialize(buffer);
    }

    public static enum ElbowType {
        Vertical(0),
        Horizontal(1);

        private int type;

        ElbowType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }

        /**
         * Returns null for a code that matches neither constant.
         */
        public static ElbowType getElbowType(int code) {
            for (ElbowType type : ElbowType.values()) {
                if (type.getType() == code)
                    return type;
            }
            return null;
        }
    }
}
