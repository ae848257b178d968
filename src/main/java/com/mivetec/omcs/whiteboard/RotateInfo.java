/*
 * Carries a rotation for one view on one page, either built directly or read from bytes by
 * deSerialize.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class RotateInfo  {

    public int pageId;
    public String viewId;
    public RotateAngle angle;

    public RotateInfo() {
        super();
    }

    public RotateInfo(int _pageID, String _viewID, RotateAngle angle) {
        super();
        this.pageId = _pageID;
        this.viewId = _viewID;
        this.angle = angle;
    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        // Unlike the color, dash and width messages, page and view id come before the value here;
        // the length is skipped.
        int len = buffer.readInt();
        this.pageId = buffer.readInt();
        this.viewId = SerializeUtils.readStrIntLen(buffer);
        this.angle = RotateAngle.getRotateAngle(buffer.readInt());
    }
}
