package com.mivetec.omcs.utils;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Field codecs of the wire format. Strings are UTF-8 behind an int32 length, where -1 stands for
 * null; lists are an int32 count followed by their items.
 */
public class SerializeUtils
{
    public static String readStrIntLen(ByteBuf buffer)
    {
        int len = buffer.readInt();
        if (len < 0)
            return null;
        byte[] data = new byte[len];
        buffer.readBytes(data);
        return new String(data, StandardCharsets.UTF_8);
    }

    public static void writeDataWithIntLen(ByteBuf buffer, byte[] data)
    {
        if (data == null)
        {
            buffer.writeInt(-1);
            return;
        }
        buffer.writeInt(data.length);
        buffer.writeBytes(data);
    }

    /**
     * One length byte, then a field of fixLen bytes of which the first len hold the string.
     */
    public static String readStrByteLenFixLen(ByteBuf buffer, byte fixLen)
    {
        int len = buffer.readUnsignedByte();
        byte[] data = new byte[fixLen];
        buffer.readBytes(data);
        return new String(data, 0, Math.min(len, fixLen), StandardCharsets.UTF_8);
    }

    /**
     * Writes the length byte and the data, zero-filled to fixLen bytes; data longer than fixLen
     * is refused.
     */
    public static void writeDataWithByteLenFillZeo(ByteBuf buffer, byte[] data, byte fixLen)
    {
        if (data.length > fixLen)
            throw new IllegalArgumentException("Length " + data.length + " exceeds the field of " + fixLen + " bytes");
        buffer.writeByte(data.length);
        buffer.writeBytes(data);
        buffer.writeZero(fixLen - data.length);
    }

    public static List<String> readStrList(ByteBuf buffer)
    {
        int count = buffer.readInt();
        List<String> list = new ArrayList<String>(count);
        for (int i = 0; i < count; i++)
            list.add(readStrIntLen(buffer));
        return list;
    }

    /**
     * The layout AudioMessage.serialize writes: a count, then each item as int32 length and bytes.
     */
    public static List<byte[]> readByteList(ByteBuf buffer)
    {
        int count = buffer.readInt();
        List<byte[]> list = new ArrayList<byte[]>(count);
        for (int i = 0; i < count; i++)
        {
            byte[] data = new byte[buffer.readInt()];
            buffer.readBytes(data);
            list.add(data);
        }
        return list;
    }
}
