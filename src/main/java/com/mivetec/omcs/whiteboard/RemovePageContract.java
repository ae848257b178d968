/*
 * Carries the index of a page to remove, encoded as a length of 8 followed by the index;
 * deSerialize reads the same two ints and discards the length.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

/**
 * 删除一页的合同
 */
class RemovePageContract {
    public int pageIndex;

    public RemovePageContract() {
    }

    public RemovePageContract(int _pageIndex) {
        this.pageIndex = _pageIndex;
    }
    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        int size=buffer.readInt();
        pageIndex = buffer.readInt();
    }

    public byte[] serialize() throws Exception {
        // The length covers both 4-byte ints: 4 for itself plus 4 for pageIndex.
        int contractLen = 8;
        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(contractLen);
        body.writeInt(pageIndex);

        byte[] result = new byte[body.readableBytes()];
        System.arraycopy(body.array(), 0, result, 0, result.length);
        return result;

    }
}
