/*
 * Encodes a page ID to clear as two 4-byte ints, a total length of 8 followed by the ID, and
 * decodes the same layout.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

/**
 * 清理一页的合同
 */
class ClearPageContract {
    public int pageID;

    public ClearPageContract() {

    }

    public ClearPageContract(int _pageID) {
        this.pageID = _pageID;
    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        // The length prefix is read only to move past it; its value is not checked.
        int size=buffer.readInt();
        pageID = buffer.readInt();
    }

    public byte[] serialize() throws Exception{
        // 8 counts both 4-byte ints, the length field itself included.
        int contractLen = 8;
        ByteBuf body =BufferUtils.newBuffer();
        body.writeInt(contractLen);
        body.writeInt(pageID);

        byte[] result = new byte[body.readableBytes()];
        System.arraycopy(body.array(), 0, result, 0, result.length);
        return result;
    }
}
