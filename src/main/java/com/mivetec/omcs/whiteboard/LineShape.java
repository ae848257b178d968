/*
 * Draws a straight line between two points with no, one or two arrowheads, and moves or resizes it
 * by its endpoints. Draw copies the paint, strokes the segment, then adds heads according to
 * style. deSerialize reads the wire fields in a fixed order in which the end point comes before
 * the start point.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class LineShape extends BaseShape {

   public Point startPoint;
   public Point endPoint;
   public LineArrowStyle style = LineArrowStyle.None;

   public LineShape(){

   }

   public LineShape(Point pt1, Point pt2) {
       this.startPoint = pt1;
       this.endPoint = pt2;
   }

   public LineShape(Point pt1, Point pt2, LineArrowStyle style) {
       this.startPoint = pt1;
       this.endPoint = pt2;
       this.style = style;
   }

   public Rect getBounds() {
	   return  new Rect();
   }

   /**
    * Integer midpoint, truncated: (0,0) and (3,5) give (1,2).
    */
   public Point getCenter() {
       return new Point((startPoint.x + endPoint.x) / 2, (startPoint.y + endPoint.y) / 2);
   }

   public boolean Contains(Point pt) {
	   return false;
   }

   @Override
   public void Draw(Canvas canvas) {
       // Works on a copy so that the colour set in drawArrowedLine does not leak into the shared
       // paint.
       Paint drawPaint = new Paint(paint);
       drawArrowedLine(canvas, drawPaint, startPoint, endPoint, false);
   }

   private void drawArrowedLine(Canvas canvas, Paint paint, Point pt1, Point pt2, boolean drawOnMoving) {


       Path path = new Path();
       paint.setColor(lineColor);

       path.moveTo(pt1.x, pt1.y);
       path.lineTo(pt2.x, pt2.y);
       canvas.drawPath(path, paint);

       // Direction puts a head at pt2 only; Bidirection also draws one pointing back at pt1.
       if (this.style == LineArrowStyle.Direction) {
           drawArrowHead(canvas, paint, pt1.x, pt1.y, pt2.x, pt2.y, 5, 5);

       } else if (this.style == LineArrowStyle.Bidirection) {
           drawArrowHead(canvas, paint, pt1.x, pt1.y, pt2.x, pt2.y, 5, 5);
           drawArrowHead(canvas, paint, pt2.x, pt2.y, pt1.x, pt1.y, 5, 5);
       }


   }

   /**
    * The base sits height units back from the tip along the line, and the two corners sit width
    * units on either side of it, perpendicular to the line. From (0,0) to (10,0) with 5 and 5, the
    * base is (5,0) and the corners are (5,-5) and (5,5). Equal endpoints give a zero length, and
    * the division then yields NaN coordinates.
    */
   private void drawArrowHead(Canvas canvas, Paint paint,float fromX, float fromY, float toX, float toY, int height, int width) {
	   float length = (float) Math.sqrt((toX - fromX) * (toX - fromX) + (toY - fromY) * (toY - fromY));
	   float dx = toX - fromX, dy = toY - fromY;
	   float baseX = toX - height / length * dx;
	   float baseY = toY - height / length * dy;

	   Path path = new Path();
	   path.moveTo(toX, toY);
	   path.lineTo(baseX + width / length * dy, baseY - width / length * dx);
	   path.lineTo(baseX - width / length * dy, baseY + width / length * dx);
	   path.close();
	   canvas.drawPath(path, paint);
   }


   /**
    * Offsets the Point objects in place; the constructors store the caller's points without
    * copying, so the caller's points move too.
    */
   @Override
   public void Move(int deltX, int deltY) {
       startPoint.offset(deltX, deltY);
       endPoint.offset(deltX, deltY);
   }

   /**
    * The action must be an ElementInfo or the cast throws. A count of 0 replaces the start point
    * and any other count replaces the end point, with pt stored by reference.
    */
   @Override
   public void Resize(ResizeAction action, Point pt) {
	   ElementInfo singlePointResizeAction= (ElementInfo)action;

       if (singlePointResizeAction.count == 0) {
           this.startPoint = pt;
       } else {
           this.endPoint = pt;
       }
   }

	/**
	 * A length of -1 leaves every field unchanged.
	 */
	public void deSerialize(ByteBuf buffer) throws Exception{
		int len=buffer.readInt();
		if(len==-1){
			return;
		}

		this.visible=buffer.readBoolean();
		this.textColor=WhiteboardUtils.readColor(buffer);
		this.text= SerializeUtils.readStrIntLen(buffer);
		this.endPoint=WhiteboardUtils.readPoint(buffer);
		this.fillColor=WhiteboardUtils.readColor(buffer);
		this.viewId= SerializeUtils.readStrIntLen(buffer);
		this.style=LineArrowStyle.getLineArrowStyle(buffer.readInt());
		this.lineColor=WhiteboardUtils.readColor(buffer);
		this.setLineDash(buffer.readBoolean());
		this.strokeWidth=buffer.readFloat();
		this.selected=buffer.readBoolean();
		this.startPoint=WhiteboardUtils.readPoint(buffer);


		this.extraInfo=new FontInfo();
		this.extraInfo.deSerialize(buffer);


	}
}
