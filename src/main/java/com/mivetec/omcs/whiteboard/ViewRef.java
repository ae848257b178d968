/*
 * Identifies one shape by page number and view id, and turns that pair into and out of a small
 * length-prefixed binary record.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

/**
 * 描述<code>View</code>的类。
 * <p/>
 * 可以同过页号和记录号单独描述view。
 */
class ViewRef {
    /**
     * 白板中的页号。
     */
    public int pageID;
    /**
     * View的id号。
     */
    public String viewID;

    public ViewRef() {
    }

    public ViewRef(int _pageID, String _viewID) {
        this.pageID = _pageID;
        this.viewID = _viewID;
    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        buffer.readInt();
        pageID = buffer.readInt();
        viewID = SerializeUtils.readStrIntLen(buffer);
    }

    /**
     * The record is length, pageID, then id byte count and UTF-8 bytes, with -1 as count for a
     * null id; len equals the bytes written, so id "ab" gives 4 + 4 + 4 + 2 = 14.
     */
    public byte[] serialize() throws Exception {
        byte[] b_ViewID = null;
        int len = 0;
        if (viewID == null) {
            len = 12;
        } else {
            b_ViewID = viewID.getBytes("utf-8");
            len = 12 + b_ViewID.length;
        }

        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(len);
        body.writeInt(pageID);
        if (viewID == null) {
            body.writeInt(-1);
        } else {
            body.writeInt(b_ViewID.length);
            body.writeBytes(b_ViewID);
        }

        // Copies the readable bytes from the start of the buffer's backing array.
        byte[] result = new byte[body.readableBytes()];
        System.arraycopy(body.array(), 0, result, 0, result.length);
        return result;
    }
}
