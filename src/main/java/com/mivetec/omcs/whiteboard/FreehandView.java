/*
 * Holds a freehand stroke as an ordered list of points. Draw joins the points with straight
 * segments, Contains hit-tests against them and Move shifts them. serialize and deSerialize write
 * and read the same field order. The no-argument constructor leaves the list null, so setPoints or
 * deSerialize must run before drawing, hit-testing or moving.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class FreehandView extends BoundedShape {
    private List<Point> points;    // 所有的坐标点，包括头、中间多个点、尾

    public FreehandView() {
        super();
        this.lineColor = Color.RED;
    }

    public FreehandView(List<Point> pts) {
        super();
        this.points = pts;
        this.lineColor = Color.RED;
    }

    public List<Point> getPoints() {
        return this.points;
    }

    public void setPoints(List<Point> pointList) {
        this.points = pointList;
    }

    @Override
    public boolean Contains(Point pt) {
        for (Point thePt : this.points) {
            // A hit uses city-block distance to the stored points only, not to the segments
            // between them. Point (10,10) against (12,12) gives 4, a hit; against (13,12) it gives
            // 5, a miss.
            if (Math.abs(thePt.x - pt.x) + Math.abs(thePt.y - pt.y) < 5)
                return true;
        }
        return false;
    }

    @Override
    public void Draw(Canvas canvas) {
        Paint paint = new Paint(this.paint);
        paint.setColor(this.lineColor);

        Path path = new Path();
        for(int i = 0; i < this.points.size(); i++) {
            Point point = this.points.get(i);
            if (i == 0) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }

        canvas.drawPath(path, paint);
    }

    @Override
    public void Move(int deltX, int deltY) {
        Point[] newAry = new Point[this.points.size()];
        for (int i = 0; i < this.points.size(); i++) {
            Point pt = this.points.get(i);
            // Points are shifted in place. The list is then rebuilt with Arrays.asList, which is
            // fixed-size, so a later add or remove on it throws.
            pt.offset(deltX, deltY);
            newAry[i] = pt;
        }
        if (this.hotArea != null)
            ;
        this.points = Arrays.asList(newAry);
    }

    @Override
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
        this.points = new ArrayList<Point>();
        for (int i = 0; i < count; i++) {
            this.points.add(WhiteboardUtils.readPoint(buffer));
        }
        this.shapeBounds = WhiteboardUtils.readRect(buffer);
        this.selected = buffer.readBoolean();
        this.extraInfo = new FontInfo();
        this.extraInfo.deSerialize(buffer);
    }

    @Override
    public byte[] serialize() throws Exception {
        // The text on the shape itself is cleared before writing, so the text sent is always
        // empty.
        this.text = "";
        byte[] bContent = this.text.getBytes("utf-8");
        byte[] bID = this.viewId.getBytes("utf-8");
        byte[] bTextFont = null;
        // The length prefix grows by 12 for every point, so 10 points add 120.
        int contractLen = 1 + 12 + bContent.length +
                            4 + 4 + bID.length +
                            4 + 1 + 4 +
                            4 + this.points.size() * 12 +
                            16 +
                            1 + 4;

        ByteBuf buffer = BufferUtils.newBuffer();
        buffer.writeInt(contractLen);
        buffer.writeBoolean(this.visible);
        WhiteboardUtils.writeColor(buffer, this.textColor);
        buffer.writeInt(bContent.length);
        buffer.writeBytes(bContent);
        WhiteboardUtils.writeColor(buffer,this.fillColor);
        buffer.writeInt(bID.length);
        buffer.writeBytes(bID);

        WhiteboardUtils.writeColor(buffer,this.lineColor);
        buffer.writeBoolean(this.getLineDash());
        buffer.writeFloat(this.strokeWidth);
        // Fields are written in the same order deSerialize reads them, so the two methods must
        // change together.
        buffer.writeInt(this.points.size());

        for(int i = 0; i < this.points.size(); i++)
        {
            WhiteboardUtils.writePoint(buffer, this.points.get(i));
        }
        // Bounds are reset to an empty rectangle on the shape and sent that way.
        this.shapeBounds = new Rect(0,0,0,0);
        WhiteboardUtils.writeRect(buffer, this.shapeBounds);
        buffer.writeBoolean(this.selected);
        // The -1 fills the slot that deSerialize hands to FontInfo.deSerialize.
        buffer.writeInt(-1);

        byte[] result = new byte[buffer.readableBytes()];
        // Copies the readable bytes from the start of the backing array.
        System.arraycopy(buffer.array(),0,result,0,result.length);
        return result;
    }
}
