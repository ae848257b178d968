/*
 * Holds a color change for one view on one page; deSerialize fills it from a byte array in a fixed
 * order.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class ColorInfo    {

    public int pageId;
    public String viewId;
    public int color;

    public ColorInfo() {
        super();
    }

    public ColorInfo(int _pageID, String _viewID, int _color) {
        this.pageId = _pageID;
        this.viewId = _viewID;
        this.color = _color;
    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        // The leading length is read only to move past it; the fields follow in color, page, view
        // order.
        int len = buffer.readInt();
        this.color = WhiteboardUtils.readColor(buffer);
        this.pageId = buffer.readInt();
        this.viewId = SerializeUtils.readStrIntLen(buffer);
    }
}
