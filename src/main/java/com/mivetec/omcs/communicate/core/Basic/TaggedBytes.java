/*
 * Encodes a byte payload together with a string tag. The layout is a total-length int, a
 * payload-length int, the payload bytes, a tag-length int and the tag's UTF-8 bytes. The
 * two-argument constructor computes every length from the payload and tag, and serialize() writes
 * them in that order. deserialize() fills an instance made with the no-argument constructor,
 * reading the same layout and rejecting a payload length larger than what remains in the buffer.
 */
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.utils.StringUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 @functional   带标签的消息，包含消息体与标签两部分
 */
class TaggedBytes {

    /**
     总长度
     */
    private int totalLength;

    /**
     消息体的长度
     */
    private int msgLength;

    /**
     消息体
     */
    private byte[] msg;

    /**
     标签的长度
     */
    private int tagLength;

    /**
     标签
     */
    private String tag;

    /**
     获取消息体
     @return	消息体字节数组
     */
    public byte[] getMsg() {
        return msg;
    }

    /**
     设置消息体
     @param msg	消息体字节列表
     */
    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    /**
     获取标签
     @return	标签
     */
    public String getTag() {
        return tag;
    }

    /**
     设置标签
     @param tag	标签
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     新建一个带标签的消息，其中包含消息体与标签两部分
     @param msg	消息体字节数组
     @param tag	标签名称
     */
    public TaggedBytes(byte[] msg, String tag) {
        this.msg = msg;
        this.tag = tag;
        int tagLength1 = 0;
        try {
            // Any exception from getBytes, including the one from a null tag, is swallowed and
            // leaves the count at 0.
            tagLength1 = tag.getBytes("UTF8").length;
        } catch (Exception e) {
        }
        // msg must be non-null, since its length is read here.
        this.msgLength = msg.length;
        this.tagLength = StringUtils.isBlank(tag) ? 0 : tagLength1;
        // The total counts the payload-length and tag-length ints but not its own; a 10-byte
        // payload with tag "ab" gives 4 + 4 + 10 + 2 = 20.
        this.totalLength = 4 + 4 + this.msg.length + this.tagLength;

    }

    public TaggedBytes() {

    }


    /**
     序列化
     @return	经过序列化编码的字节列表
     */
    public ByteBuf serialize() {
        ByteBuf body = BufferFactory.newBuffer();
        body.writeInt(this.totalLength);
        body.writeInt(this.msgLength);
        body.writeBytes(this.msg);
        body.writeInt(this.tagLength);
        // When the length is 0, only the zero length int is written and no tag bytes follow.
        if (this.tagLength > 0) {
            try {
                body.writeBytes(this.tag.getBytes("UTF8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    /**
     反序列化
     @param buffer	数据包
     @exception IOException
     */
    public void deserialize(ByteBuf buffer) throws IOException {
        this.totalLength = buffer.readInt();
        this.msgLength = buffer.readInt();
        // A zero or negative length skips the read, leaving msg as it was, which is null on a
        // freshly built instance.
        if (this.msgLength > 0) {
            // Refuses a length larger than the bytes that remain instead of reading past the end
            // of the buffer.
            if (this.msgLength > buffer.readableBytes()) {
                throw new IOException("Message length " + this.msgLength
                        + " exceeds readable bytes " + buffer.readableBytes());
            }
            this.msg = new byte[this.msgLength];
            buffer.readBytes(this.msg);
        }
        // Reads the tag-length int that serialize() wrote and then the tag bytes; the total length
        // read earlier is not checked against anything.
        this.tag = ByteLenCodec.readStrIntLen(buffer);
    }
}
