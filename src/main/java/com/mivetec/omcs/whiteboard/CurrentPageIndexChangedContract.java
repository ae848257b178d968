/*
 * Carries a new current page index as two 4-byte ints, a length of 8 then the index; serialize
 * writes that layout and deSerialize reads it back, skipping the length.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

/**
 * 当前页改变的合同
 */
class CurrentPageIndexChangedContract {
    public int pageIndex;

    public CurrentPageIndexChangedContract() {

    }

    public CurrentPageIndexChangedContract(int index) {
        this.pageIndex = index;
    }

    public void deSerialize(byte[] info) throws Exception {
        ByteBuf buffer = SerializeHelper.wrappedBuffer(info);
        int size=buffer.readInt();
        pageIndex = buffer.readInt();
    }

    public byte[] serialize() throws Exception {
        int contractLen = 8;
        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(contractLen);
        body.writeInt(pageIndex);
        // Copies the readable bytes from the start of the buffer's backing array, so for a fresh
        // buffer the result is the 8 written bytes.
        byte[] result = new byte[body.readableBytes()];
        System.arraycopy(body.array(), 0, result, 0, result.length);
        return result;

    }
}
