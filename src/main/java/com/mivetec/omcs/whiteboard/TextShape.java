/*
 * Draws a text string at the top-left of its bounds using a FontInfo for colour and size. A
 * default blue 12-point font applies until setTextFont is called or deSerialize takes the font
 * from the extra info it reads. Draw works on a copy of the paint, so font settings do not reach
 * other draws.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class TextShape extends BoundedShape {

    public TextShape(){

    }

    /**
     * Calls initialize rather than a superclass constructor, because the no-arg superclass
     * constructor runs first.
     */
    public TextShape(Rect rect, String content) {
    	super.initialize(rect, false);

        text = content;
        lineColor =0;
    }

    private boolean dirty = false;

    private FontInfo font = new FontInfo("Arial", 12f, Color.BLUE);

    public void setTextFont(FontInfo value) {
        font = value;
    }

    @Override
    public void Move(int deltX, int deltY) {
        super.Move(deltX, deltY);
        this.dirty = false;
    }

    @Override
    public void Draw(Canvas canvas) {
        Paint drawPaint = new Paint(paint);
        drawPaint.setColor(font.color);
        drawPaint.setTypeface(Typeface.DEFAULT);
        // Triples the stored size, so the default 12 is drawn at 36 pixels.
        float size = font.size * 3f;
        drawPaint.setTextSize(size);
        // The y passed to drawText is the baseline, so the text rises above shapeBounds.top.
        canvas.drawText(text, shapeBounds.left, shapeBounds.top, drawPaint);

    }

	@Override
	public void deSerialize(ByteBuf buffer) throws Exception {

		// Only -1 means absent; any other length is read through as a full record.
		int len=buffer.readInt();
		if(len==-1){
			return;
		}

		this.visible=buffer.readBoolean();
		this.textColor=WhiteboardUtils.readColor(buffer);
		this.text= SerializeUtils.readStrIntLen(buffer);
		this.fillColor=WhiteboardUtils.readColor(buffer);
		this.viewId= SerializeUtils.readStrIntLen(buffer);
		this.lineColor=WhiteboardUtils.readColor(buffer);
		this.setLineDash(buffer.readBoolean());
		this.strokeWidth=buffer.readFloat();
		this.shapeBounds=WhiteboardUtils.readRect(buffer);

		this.selected=buffer.readBoolean();
		// 读取后未使用的颜色值
		WhiteboardUtils.readColor(buffer);


		this.extraInfo=new FontInfo();
		this.extraInfo.deSerialize(buffer);

		// font and extraInfo refer to the same FontInfo object, so a later change to one shows in
		// the other.
		this.font=this.extraInfo;
	}
}
