package com.mivetec.omcs.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.ByteOrder;

/**
 * Buffers in the protocol's byte order: every buffer handed out is little-endian, heap-backed and
 * starts at array offset 0.
 */
public class BufferUtils
{
    public static ByteBuf newBuffer()
    {
        return Unpooled.buffer().order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The capacity is exactly initialCapacity, so array() of a full buffer holds just its bytes;
     * it still grows when more is written.
     */
    public static ByteBuf newBuffer(int initialCapacity)
    {
        return Unpooled.buffer(initialCapacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static ByteBuf wrappedBuffer(byte[] data)
    {
        return Unpooled.wrappedBuffer(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * A copy of the readable bytes, from readerIndex to writerIndex.
     */
    public static byte[] getValidData(ByteBuf buffer)
    {
        return ByteBufUtil.getBytes(buffer);
    }
}
