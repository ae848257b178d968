/*
 * Draws a bitmap inside a bounded shape and exchanges it over the wire as encoded bytes.
 * imageBytes is what gets serialized; the Bitmap is decoded from it on first use and then cached.
 * Draw adds a green selection outline and a rotation about the shape centre. deSerialize reads the
 * fields in the order serialize writes them.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.ImageHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class ImageShape extends BoundedShape {

    public byte[] imageBytes;

    private Bitmap image;

    /**
     * Decodes only once: after image is set, later changes to imageBytes are not reflected. It
     * stays null while the bytes are absent or fail to decode.
     */
    public Bitmap getImage() {

        if(imageBytes != null && image == null) {

            image = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }

        return image;
    }

    private Paint paint2 = null;

    public ImageShape(){

    }

    /**
     * Only the encoded bytes are stored; the given Bitmap is not kept and is decoded again on
     * first draw.
     */
    public ImageShape(Rect rect, Bitmap image) {
        super(rect, false);
        this.imageBytes= ImageHelper.bitmapToByteArray(image,false);

        lineColor = 0;
        this.visible = false;
    }

    public ImageShape(Bitmap image) {
        this(new Rect(0, 0, image.getWidth(), image.getHeight()), image);
    }

    public ImageShape(Bitmap image, Point pt) {
        this(new Rect(pt.x, pt.y, pt.x + image.getWidth(), pt.y + image.getHeight()),  image);
    }

    @Override
    public void Draw(Canvas canvas) {

        // Nothing is drawn, not even the selection outline, until the bytes decode.
        if(getImage() == null){
            return;
        }

    	// The green colour and width 5 are set on the shared paint field, so they stay in effect
    	// for the bitmap drawn below and for later draws.
    	if (this.selected) {
            if ((paint.getStrokeWidth() < 5)) {
                  paint.setColor(Color.GREEN);
                  paint.setStrokeWidth(5);
            }

            canvas.drawRect(shapeBounds, paint);
      }

  // The image turns about its own centre; the canvas is restored for the shapes after it.
  canvas.save();
  if (rotateAngle != RotateAngle.R0) {

        canvas.rotate(rotateAngle.value(), shapeBounds.exactCenterX(), shapeBounds.exactCenterY());
  }
  // Uses the cached field directly, which is non-null after the check above; a null source
  // rectangle scales the whole bitmap into shapeBounds.
  canvas.drawBitmap(image, null, shapeBounds, paint);
  canvas.restore();


    }

    /**
     * The angle only affects drawing; shapeBounds is not changed by a rotation.
     */
    private RotateAngle rotateAngle = RotateAngle.R0;

    public RotateAngle getRotateAngle() {
        return rotateAngle;
    }

    public void Rotate(RotateAngle angle) {
        this.rotateAngle = angle;
    }

	@Override
	public void deSerialize(ByteBuf buffer) throws Exception{
		// Any negative length, not just -1, is treated as an absent record.
		int len=buffer.readInt();
		if(len<0){
			return;
		}

		this.visible=buffer.readBoolean();
		this.textColor=WhiteboardUtils.readColor(buffer);
		this.text= SerializeUtils.readStrIntLen(buffer);
		this.fillColor=WhiteboardUtils.readColor(buffer);
		this.viewId= SerializeUtils.readStrIntLen(buffer);


		this.imageBytes= WhiteboardUtils.readBytes(buffer);

		this.lineColor=WhiteboardUtils.readColor(buffer);
		this.setLineDash(buffer.readBoolean());
		this.strokeWidth=buffer.readFloat();
		this.shapeBounds=WhiteboardUtils.readRect(buffer);
		this.selected=buffer.readBoolean();

		this.extraInfo=new FontInfo();
		this.extraInfo.deSerialize(buffer);


	}

	@Override
	public byte[] serialize()  throws Exception{
		// Clears the shape's own text, so text content is never sent for an image and is lost
		// locally too.
		this.text="";
		byte[] bContent=this.text.getBytes("utf-8");
		byte[] bID=this.viewId.getBytes("utf-8");

		// Sums the fixed-size fields with the text, id and image byte lengths; it has to be
		// updated whenever a written field is added or resized.
		int contractLen=4+1+4+4+bContent.length+4+4+bID.length+4+imageBytes.length+4+1+4+16+1+4;

		ByteBuf body=BufferUtils.newBuffer();

		// 协议长度(4B)
		body.writeInt(contractLen);

		// 是否可见(1B)
		body.writeBoolean(this.visible);

		// 文本颜色(4B)
		WhiteboardUtils.writeColor(body,textColor);

		// 文本内容长度标识(4B)
		body.writeInt(bContent.length);

		// 文本内容
		body.writeBytes(bContent);

		// 填充颜色(4B)
		WhiteboardUtils.writeColor(body,fillColor);

		// 唯一ID(4B)
		body.writeInt(bID.length);
		body.writeBytes(bID);


		// 图片内容(4B)
		body.writeInt(imageBytes.length);
		body.writeBytes(imageBytes);


		// 线条颜色(4B)
		WhiteboardUtils.writeColor(body,lineColor);

		// 虚线标识位(1B)
		body.writeBoolean(this.getLineDash());


		// 线宽(4B)
		body.writeFloat(this.strokeWidth);

		// 矩形边框(16B)
		WhiteboardUtils.writeRect(body,this.shapeBounds);

		// 选择标识位(1B)
		body.writeBoolean(this.selected);

		// 扩展信息(4B)，-1表示无
		body.writeInt(-1);

		// Copies from offset 0 of the backing array, which relies on an array-backed buffer whose
		// reader index is still 0.
		byte[]result = new byte[body.readableBytes()];
		System.arraycopy(body.array(), 0, result, 0, result.length);

		return result;
	}
}
