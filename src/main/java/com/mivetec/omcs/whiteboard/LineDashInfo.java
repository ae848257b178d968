/*
 * Carries a dashed-or-solid change for one view on one page; deSerialize reads it from bytes after
 * a leading length.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class LineDashInfo {
    public String viewId;
    public int pageId;
    public boolean dashed;

    public LineDashInfo() {
        super();
    }

    public LineDashInfo(int _pageID, String _viewID, boolean _isDash) {
        this.pageId = _pageID;
        this.viewId = _viewID;
        this.dashed = _isDash;
    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        int len = buffer.readInt();
        // The order is dash flag, page, then view id; the length is read only to skip it.
        this.dashed = buffer.readBoolean();
        this.pageId = buffer.readInt();
        this.viewId = SerializeUtils.readStrIntLen(buffer);
    }
}
