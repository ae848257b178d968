/*
 * Carries a new line width for one view on one page, either built directly or read from bytes by
 * deSerialize.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class LineWidthInfo {
    public String viewId;
    public int pageId;
    public float lineWidth;

    public LineWidthInfo() {
        super();
    }

    public LineWidthInfo(int _pageID, String _viewID, float _lineWidth) {
        this.pageId = _pageID;
        this.viewId = _viewID;
        this.lineWidth = _lineWidth;
    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        // The length is read only to move past it; width, page and view id follow in that order.
        int len = buffer.readInt();
        this.lineWidth = buffer.readFloat();
        this.pageId = buffer.readInt();
        this.viewId = SerializeUtils.readStrIntLen(buffer);
    }
}
