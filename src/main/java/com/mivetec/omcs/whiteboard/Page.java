/*
 * Holds one whiteboard page: shapes in an ordered list, an optional background image, lock and
 * hidden flags, a page number and an origin. List order is drawing order, so the reordering
 * methods decide which shapes paint over which. serialize writes a length-prefixed binary record
 * that deSerialize reads back field by field in the same order, so a change to one side must be
 * mirrored on the other.
 */
package com.mivetec.omcs.whiteboard;

import android.graphics.Canvas;
import android.graphics.Point;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.NumberUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

/**
 * 白板的画布页类
 *
 */
class Page {
    public Page() {
    }

    private String defaultId = "0";
    /**
     * Position here is z-order: index 0 is drawn first and the last element is drawn last, on top.
     */
    private List<BaseShape> views = new ArrayList<BaseShape>();
    public ImageShape backImage;
    public boolean locked;
    public boolean hidden;
    public int pageNo;
    public Point origin;

    public int getViewCount() {
        return views.size();
    }

    public void addView(BaseShape baseView) {
        views.add(baseView);
    }

    /**
     * Only the first matching shape is removed; returning straight after the removal stops the
     * for-each before its iterator sees the changed list.
     */
    public void removeView(String viewID) {
        for (BaseShape view : views) {
            if (view.viewId.equals(viewID)) {
                views.remove(view);
                return;
            }
        }
    }

    public void removeAllViews() {
        views.clear();
    }

    public BaseShape getView(String viewID) {
        for (BaseShape view : views) {
            if (view.viewId.equals(viewID)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by callers alter this page directly.
     */
    public List<BaseShape> getAllView() {
        return views;
    }

    /**
     * The background is painted first so every shape appears over it.
     */
    public void Draw(Canvas canvas) {
        if (backImage != null)
            backImage.Draw(canvas);

        for (int i = 0;i<views.size(); i++) {
            views.get(i).Draw(canvas);
        }
    }

    public void TopMost(String viewID) {
        BaseShape view = getView(viewID);
        if (view == null) return;
        views.remove(view);
        views.add(view);

    }

    public void BottomMost(String viewID) {
        BaseShape view = getView(viewID);

        if (view == null) return;
        views.remove(view);
        views.add(0, view);
    }

    /**
     * Example: with [A, B, C], moving A at index 0 removes it to give [B, C], then reinserts at
     * index 1, giving [B, A, C].
     */
    public void TopStep(String viewID) {
        BaseShape view = getView(viewID);

        if (view == null) return;

        int index = views.indexOf(view);

        // already on top
        if (index >= views.size() - 1) return;

        views.remove(view);
        views.add(index + 1, view);

    }

    /**
     * Example: with [A, B, C], moving C at index 2 gives [A, B], then [A, C, B]; a shape at index
     * 0 stays put.
     */
    public void BottomStep(String viewID) {
        BaseShape view = getView(viewID);

        if (view == null) return;

        int index = views.indexOf(view);

        if (index <= 0) return;

        views.remove(view);
        views.add(index - 1, view);
    }

    /**
     * A null or empty id clears the background; otherwise the shape leaves the list and becomes
     * the background, and it must be an ImageShape because it is cast directly.
     */
    public void setPictureViewAsBackImage(String picViewID) {
        if (NumberUtils.StringHelper.isNullOrEmpty(picViewID)) {
            backImage = null;
        } else {

            BaseShape baseView = getView(picViewID);

            if (baseView == null) return;

            ImageShape pictureView = (ImageShape) baseView;

            if (pictureView == null) return;

            removeView(picViewID);
            backImage = pictureView;
        }
    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        deSerialize(buffer);
    }

    public void deSerialize(ByteBuf buffer) throws Exception {

        // The leading length is read and discarded. Shapes read below are appended to the current
        // list, which is not cleared first.
        buffer.readInt();
        origin =WhiteboardUtils.readPoint(buffer);
        ImageShape pictureView = new ImageShape();
        pictureView.deSerialize(buffer);

        // The background record is always present; an empty or null viewId means the page has
        // none.
        backImage = NumberUtils.StringHelper.isNullOrEmpty(pictureView.viewId) ? null : pictureView;

        locked = buffer.readBoolean();
        hidden = buffer.readBoolean();
        pageNo = buffer.readInt();

        int viewCount = buffer.readInt();

        for (int i = 0; i < viewCount; i++) {
        	BaseShape v = WhiteboardUtils.getView(buffer);
            views.add(v);
        }
    }

    public byte[] serialize() throws Exception {
        // A placeholder length, patched at the end once every part has been written.
        int len = 26;
        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(len);

        // A missing origin becomes (0, 0) and is kept in the field for later calls.
        origin = (origin == null )?new Point(0,0): origin;
        WhiteboardUtils.writePoint(body,origin);

        byte[] backImagePictureView4GC_Data = backImage == null? null: backImage.serialize();

        if (backImagePictureView4GC_Data == null) 
        {
            // Without a background, -1 takes the place of the image bytes; with no background and
            // no views, len ends at 26 + 4 = 30.
            len += 4;
            body.writeInt(-1);
        } else {
            len += backImagePictureView4GC_Data.length;
            body.writeBytes(backImagePictureView4GC_Data);
        }



        body.writeBoolean(locked);
        body.writeBoolean(hidden);
        body.writeInt(pageNo);
        body.writeInt(views.size());
        // Each view as PageViewMessage writes it: type name with its length, then the view data.
        for (BaseShape view : views) {
            byte[] typeName = WhiteboardUtils.getViewType(view).getBytes("utf-8");
            byte[] data = view.serialize();
            body.writeInt(typeName.length);
            body.writeBytes(typeName);
            body.writeBytes(data);
            len += 4 + typeName.length + data.length;
        }

        // Rewinds to the start so the placeholder length is overwritten with the final total,
        // then returns only the bytes written.
        int end = body.writerIndex();
        body.resetWriterIndex();
        body.writeInt(len);
        body.writerIndex(end);

        return BufferUtils.getValidData(body);
    }
}
