/*
 * Wraps a byte payload with a string tag in a length-prefixed binary layout: total length, payload
 * length, payload, tag length, then the UTF-8 tag bytes. The two-argument constructor precomputes
 * every length, so serialize() only writes them. deserialize reads the payload by its length and
 * the tag through SerializeUtils.readStrIntLen.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;
import com.mivetec.omcs.utils.StringUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class TaggedBlobContract {

    /// <summary>
    /// 对象总长度
    /// </summary>
    private int totalLength;
    /// <summary>
    /// 内容长度
    /// </summary>
    private int msgLength;
    /// <summary>
    /// 内容
    /// </summary>
    private byte[] msg;



    public byte[] getMsg() {
        return msg;
    }

    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    /// <summary>
    /// 标签长度
    /// </summary>
    private int tagLength;
    /// <summary>
    /// 标签
    /// </summary>
    private String tag;

    public TaggedBlobContract(byte[] info,String tag)
    {
        msg = info;
        this.tag = tag;
        // A null tag or an encoding failure throws inside the try, is caught, and leaves tempLen
        // at 0.
        int tempLen = 0;
        try {
            tempLen = tag.getBytes("UTF8").length;
        } catch (Exception ex) {
        }
        this.msgLength = info.length;
        this.tagLength = StringUtils.isBlank(tag) ? 0 : tempLen;
        // The 8 covers the payload-length and tag-length ints, and the total-length int itself is
        // not counted. A 100-byte payload with tag "g1" gives 8 + 100 + 2 = 110.
        this.totalLength = 8 + msg.length + tagLength;
    }
    public TaggedBlobContract()
    {

    }
    public ByteBuf serialize() {
        ByteBuf body = BufferUtils.newBuffer();
        body.writeInt(totalLength);
        body.writeInt(msgLength);
        body.writeBytes(msg);
        body.writeInt(tagLength);
        // A zero tag length, as set for a blank tag, writes no tag bytes.
        if (tagLength > 0) {
            try {
                body.writeBytes(tag.getBytes("UTF8"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return body;
    }

    public void deserialize(ByteBuf buffer) throws IOException {
        totalLength = buffer.readInt();
        msgLength = buffer.readInt();
        // A payload length beyond the readable bytes is rejected before allocating, and zero or
        // negative lengths read nothing.
        if (msgLength > buffer.readableBytes()) {
            throw new IOException("Invalid message length: " + msgLength);
        }
        if (msgLength > 0) {
            msg = new byte[msgLength];
            buffer.readBytes(msg);
        }

        tag = SerializeUtils.readStrIntLen(buffer);
    }
}
