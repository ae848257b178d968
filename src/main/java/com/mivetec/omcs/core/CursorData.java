/*
 * Pairs a cursor image with its on-screen point and writes both as one length-prefixed record:
 * total length, image length and bytes, then a length-tagged x, y block.
 */
package com.mivetec.omcs.core;

import android.graphics.Point;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

class CursorData {

    public CursorData() {
    }

    public CursorData(Point position, byte[] data) {
        this.position = position;
        this.data = data;
    }

    public Point position;
    public byte[] data;

    public byte[] toBytes() {
        // The leading total counts every byte written, its own field included: 10 image bytes give
        // 8 + 10 + 12 = 30, matching 4 + 4 + 10 + 4 + 4 + 4.
        int totalLen = 8
                + data.length
                + 4
                + 4
                + 4;

        ByteBuffer_write:
        {
        }
        ByteBuf buffer = BufferUtils.newBuffer();
        buffer.writeInt(totalLen);

        {
            buffer.writeInt(data.length);
            buffer.writeBytes(data);
        }

        {
            buffer.writeInt(8);// 当前, 加x,y共8字节
            buffer.writeInt(position.x);
            buffer.writeInt(position.y);
        }

        return BufferUtils.getValidData(buffer);
    }
}
