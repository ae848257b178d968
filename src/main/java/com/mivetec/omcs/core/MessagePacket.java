/*
 * Frames a message byte array and an optional UTF-8 tag for Netty. The layout is total length,
 * message length, message bytes, tag length and tag bytes. The constructor computes the lengths,
 * serialize writes them in that order, and deserialize reads them back.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;
import com.mivetec.omcs.utils.StringUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class MessagePacket {

    private int totalLength;
    private int msgLength;
    public byte[] getMsg() {
        return msg;
    }

    public void setMsg(byte[] msg) {
        this.msg = msg;
    }
    private int tagLength;
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
    private byte[] msg;
    private String tag;

    public MessagePacket(byte[] info, String selfAndGustID) {
        this.msg = info;
        this.tag = selfAndGustID;
        int dataLength = 0;
        try

        {
            // If encoding fails, dataLength stays 0, so the packet is written with no tag.
            dataLength = (selfAndGustID.getBytes("UTF8").length);
        }
        catch (Exception ex)
        {
        }

        this.msgLength = info.length;
        this.tagLength = StringUtils.isBlank(selfAndGustID) ? 0 : dataLength;
        // Example: a 100-byte message with tag "ab" gives a total of 8 + 100 + 2 = 110.
        this.totalLength = 8 + this.msg.length + tagLength;
    }

    public MessagePacket() {

    }

    public ByteBuf serialize() {

        ByteBuf buf = BufferUtils.newBuffer();
        buf.writeInt(this.totalLength);
        buf.writeInt(this.msgLength);
        buf.writeBytes(this.msg);
        buf.writeInt(this.tagLength);
        // A blank tag writes only its zero length.
        if(tagLength>0)
        {
            try {
                buf.writeBytes(this.tag.getBytes("UTF8"));
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return buf;
    }

    public void deserialize(ByteBuf buf) throws IOException {
        // totalLength is read but not checked against the buffer.
        this.totalLength = buf.readInt();
        this.msgLength = buf.readInt();

        // A zero or negative length leaves msg unchanged; a length beyond the readable bytes
        // throws before any message bytes are read.
        if (this.msgLength > 0) {
            if (this.msgLength > buf.readableBytes()) {
                throw new IOException("Message length " + this.msgLength + " exceeds readable bytes " + buf.readableBytes());
            }
            this.msg = new byte[this.msgLength];
            buf.readBytes(msg);
        }

        this.tag = SerializeUtils.readStrIntLen(buf);
    }
}
