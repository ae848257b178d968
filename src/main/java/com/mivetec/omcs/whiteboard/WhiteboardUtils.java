/*
 * Static helpers for the whiteboard binary format: reading and writing colours, rectangles, points
 * and length-prefixed byte arrays on a Netty ByteBuf, mapping shape classes to and from dotted
 * type names, and building view ids. getView reads a type name and hands the rest of the buffer to
 * the matching shape's deSerialize, while getViewType supplies the name written before each shape.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Size;

import com.mivetec.omcs.MultimediaManagerFactory;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class WhiteboardUtils 
{
	public static final String viewIdPrefix="WB_";

	/**
	 * Starts at a random value below 100000 and grows by one per id handed out.
	 */
	public static int viewIdCounter = (int) (Math.random() * 100000d);

	public static String getViewID()
	{
		// Example: user "u1" with counter 42 gives "u1_42", leaving the counter at 43.
		return MultimediaManagerFactory.GetSingleton().getCurrentUserID() + "_" +(viewIdCounter++);
	}

	public static String getRealTypeName(String typeStr) 
	{
		// Drops everything after the first comma, then keeps the last dotted segment:
		// "OMCS.Paint.CurveView,OMCS" gives "CurveView".
		String[] strs = typeStr.split(",")[0].split("\\.");
		return strs[strs.length - 1];
	}

	public static byte[] readBytes(ByteBuf buffer) throws IOException 
	{

		// A negative length means a null array; a length beyond the remaining bytes raises
		// IOException before any allocation.
		int length = buffer.readInt();
		if (length < 0)
			return null;

		if (length > buffer.readableBytes())
			throw new IOException("Byte array length " + length + " exceeds remaining " + buffer.readableBytes() + " bytes");

		byte[] bytes = new byte[length];
		buffer.readBytes(bytes);
		return bytes;
	}

	public static int readColor(ByteBuf buffer) throws IOException 
	{

		// readByte is signed, so adding 256 maps -1 back to 255; components come in alpha, red,
		// green, blue order.
		int alpha = (buffer.readByte());
		if (alpha < 0)
			alpha += 256;

		int red = (buffer.readByte());
		if (red < 0)
			red += 256;

		int green = (buffer.readByte());
		if (green < 0)
			green += 256;

		int blue = (buffer.readByte());
		if (blue < 0)
			blue += 256;

		return Color.argb(alpha, red, green, blue);
	}
	
	public static void writeColor(ByteBuf buffer, int color) 
	{
	      // The shift is arithmetic, so opaque alpha becomes -1, but writeByte keeps only the low
	      // eight bits and still writes 0xFF.
	      int alpha=(color&0xff000000)>>24;
	      int red=(color&0x00ff0000)>>16;
	      int green=(color&0x0000ff00)>>8;
	      int blue=(color&0x000000ff);
	      
	       buffer.writeByte(alpha);
	       buffer.writeByte(red);
	       buffer.writeByte(green);
	       buffer.writeByte(blue);
	}

	public static Rect readRect(ByteBuf buffer) throws IOException 
	{
		// The wire holds x, y, width and height, turned here into left, top, right and bottom.
		int x = buffer.readInt();
		int y = buffer.readInt();
		int width = buffer.readInt();
		int height = buffer.readInt();
		return new Rect(x, y, x + width, y + height);
	}

	public static void writeRect(ByteBuf byteBuf, Rect rect) 
	{
		 byteBuf.writeInt(rect.left);
		 byteBuf.writeInt(rect.top);
		 byteBuf.writeInt(rect.width());
		 byteBuf.writeInt(rect.height());
	}

	/**
	 * The leading int is skipped; writePoint always puts 8 there, the size of the two coordinates.
	 */
	public static Point readPoint(ByteBuf buffer) throws IOException 
	{
		buffer.readInt();//len
		int x = buffer.readInt();
		int y = buffer.readInt();
		return new Point(x, y);
	}

	public static void writePoint(ByteBuf buffer, Point pt) 
	{
		 buffer.writeInt(8);//len
		 buffer.writeInt(pt.x);
		 buffer.writeInt(pt.y);
	}

	
	public static BaseShape getView(ByteBuf buffer) throws IOException
	{
		BaseShape view=null;

		try 
		{
			// An unknown type name leaves view null, and any exception is printed and also yields
			// null, so callers can receive null.
			String typeName = SerializeUtils.readStrIntLen(buffer);
			typeName = getRealTypeName(typeName);
			
			switch (typeName)
			{
				case "RectangleView":
				{
					RectShape rectangleView = new RectShape();
					rectangleView.deSerialize(buffer);
					view =rectangleView;
					break;
				}
				case "EllipseView":
				{
					OvalShape ellipseView = new OvalShape();
					ellipseView.deSerialize(buffer);
					view =ellipseView;
					break;
				}
				case "SquareView":
				{
					SquareRectView squareView = new SquareRectView();
					squareView.deSerialize(buffer);
					view =squareView;
					break;
				}
				case "LineView":
				{
					LineShape lineView = new LineShape();
					lineView.deSerialize(buffer);
					view =lineView;
					break;
				}
				case "ElbowView":
				{
					ElbowView elbowView = new ElbowView();
					elbowView.deSerialize(buffer);
					view =elbowView;
					break;
				}
				case "CurveView":

				{
					FreehandView curveView = new FreehandView();
					curveView.deSerialize(buffer);
					view =curveView;
					break;
				}
				case "TriangleView":
				{
					TriangleView triangleView = new TriangleView();
					triangleView.deSerialize(buffer);
					view =triangleView;
					break;
				}
				case "PictureView":
				{
					ImageShape pictureView = new ImageShape();
					pictureView.deSerialize(buffer);
					view =pictureView;
					break;
				}
				case "TextView":
				{
					TextShape textCView = new TextShape();
					textCView.deSerialize(buffer);
					view =textCView;
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return view;
	}

	public static String getViewType(BaseShape view)
	{
		String typeName = "";

		// isAssignableFrom holds when the view's class is the listed class or a superclass of it;
		// any class matching none of these gets an empty string.
		if (view.getClass().isAssignableFrom(FreehandView.class))
			typeName = "OMCS.Paint.CurveView,OMCS";
		else if (view.getClass().isAssignableFrom(OvalShape.class))
			typeName = "OMCS.Paint.EllipseView,OMCS";
		else if (view.getClass().isAssignableFrom(RectShape.class))
			typeName = "OMCS.Paint.RectangleView,OMCS";
		else if (view.getClass().isAssignableFrom(ImageShape.class))
			typeName = "OMCS.Paint.PictureView,OMCS";


		return typeName;
	}

	public static Rect createRect(android.graphics.Point point, android.util.Size size)
	{
		return new Rect(point.x, point.y, point.x +size.getWidth(), point.y + size.getHeight());
	}
}
