/*
 * Models a whiteboard shape drawn as an oval or a rectangle inside one mutable Rect, shapeBounds,
 * which every move, resize and read updates. Draw strokes the outline with lineColor and may then
 * fill with fillColor, both through the shared paint from BaseShape. Move, ChangeLocation and
 * DrawOnMoving shift the Rect in place, while Resize swaps in a new Rect built by ResizeHandles.
 * deSerialize fills all fields from a binary record whose field order must match the writer's.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

/**
 * 一个矩形shape类
 */
class BoundedShape extends BaseShape
{
    private boolean square = false;  // true: 绘制椭圆形状；  false：绘制长方形

    /**
     * Starts empty and is replaced by reference in the constructor, initialize, Resize and
     * deSerialize, so a Rect passed in is shared and later moves change the caller's object too.
     */
    public Rect shapeBounds = new Rect(0, 0, 0, 0);

    public BoundedShape()
    {
    }


    /**
     * 椭圆：square = true
     * 矩形：square = false
     */
    public BoundedShape(Rect aRect, boolean aDoSquare)
    {
        shapeBounds = aRect;
        square = aDoSquare;
    }

    public void initialize(Rect aRect, boolean aDoSquare)
    {
        shapeBounds = aRect;
        square = aDoSquare;
    }


    public Rect getBounds()
    {
        return shapeBounds;
    }

    public Point getCenter()
    {
        // Integer division rounds toward zero, so left 10 and width 5 gives a center x of 12.
        return new Point((shapeBounds.left + shapeBounds.width() / 2),(shapeBounds.top + shapeBounds.height() / 2));
    }

    public boolean Contains(Point pt)
    {
        // Rect.contains counts the left and top edges as inside but not the right and bottom
        // edges.
        return shapeBounds.contains(pt.x, pt.y);
    }

    @Override
    public void Draw(Canvas target)
    {
        // This is the same Paint object, not a copy, so after Draw it is left with the last style
        // and color set here.
        Paint shapePaint = this.paint;
        shapePaint.setStyle(Paint.Style.STROKE);
        // 线条颜色
        shapePaint.setColor(this.lineColor);
        if (this.square)
        {
            target.drawOval(new RectF(shapeBounds), this.paint);
        }
        else
        {
            target.drawRect(shapeBounds, this.paint);
        }

        // A fill of 0 or opaque white is skipped, leaving only the outline; any other color is
        // painted over the stroked shape.
        if (this.fillColor != 0 && this.fillColor != 0xffffffff)
        {
            shapePaint.setStyle(Paint.Style.FILL);
            // 填充颜色
            shapePaint.setColor(this.fillColor);
            if (this.square)
            {
                target.drawOval(new RectF(shapeBounds), this.paint);
            }
            else
            {
                target.drawRect(shapeBounds, this.paint);
            }
        }
    }

    @Override
    public void Move(int deltX, int deltY)
    {
        // Shifts all four edges by the same amount, so the size is unchanged.
        shapeBounds.offset(deltX, deltY);
    }

    @Override
    public void Resize(ResizeAction action, Point pt)
    {
        // 调整尺寸; an oval stays an oval and a rectangle a rectangle, whatever the new sides
        try
        {
            HotPointShape rectResizeAction = (HotPointShape)action;
            // The helper is built from the current bounds and the square flag, and the hot point
            // tells it which handle is being dragged to pt.
            ResizeHandles cache = new ResizeHandles(shapeBounds, this.square);
            Rect newBounds = cache.GetRectangleResized(rectResizeAction.hotPointPosition, pt);
            shapeBounds = newBounds;
        }
        catch (Exception ex)
        {
            // If the cast or the resize throws, shapeBounds keeps its old value, because the
            // assignment comes after the calls that can fail.
            ex.printStackTrace();
        }
    }

    public void DrawOnMoving(Canvas target, Point OldMovePoint, Point NewMovePoint)
    {
        // Moves by the pointer's change, so old (5,5) and new (8,3) shifts the shape by (3,-2).
        shapeBounds.offset(NewMovePoint.x - OldMovePoint.x,
            NewMovePoint.y - OldMovePoint.y);
        if (this.visible)
        {
            // 此时矩形已动，继而接着检查一下
            if (this.hotArea != null && !this.hotArea.contains(shapeBounds))
            {
                return;
            }
        }
    }

    public void ChangeLocation(Point newLoc)
    {
        // Moves the top-left corner to newLoc and keeps the width and height.
        shapeBounds.offsetTo(newLoc.x, newLoc.y);
    }

    @Override
    public void deSerialize(byte[] info) throws Exception
    {
        ByteBuf src = SerializeHelper.wrappedBuffer(info);
        this.deSerialize(src);
    }

    public void deSerialize(ByteBuf src) throws Exception
    {
        // A leading -1 marks an empty record, and every field keeps its current value; any other
        // value is not used further.
        if (src.readInt() != -1)
        {
            this.visible = src.readBoolean();// 1：visible
            this.textColor = WhiteboardUtils.readColor(src);// 2:textColor
            this.text = SerializeUtils.readStrIntLen(src);// 3:Text
            this.fillColor = WhiteboardUtils.readColor(src);// 4:FillColor
            this.viewId = SerializeUtils.readStrIntLen(src);// 5:ViewId
            this.lineColor = WhiteboardUtils.readColor(src);// 6:Color
            this.setLineDash(src.readBoolean());// 7：isDash
            this.strokeWidth = src.readFloat();// 8:StrokeWidth
            this.shapeBounds = WhiteboardUtils.readRect(src);// 9:Rect
            this.selected = src.readBoolean();// 10:selected
            // The nested font record is read last and reads its own leading int.
            this.extraInfo = new FontInfo();
            extraInfo.deSerialize(src);// 11: extraInfo.
        }
    }
}
