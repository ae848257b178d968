/*
 * Parses a member online or offline notification: deserialize reads the 4-byte body length, then a
 * length-prefixed member ID string, and stores both, while the header is set separately.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 * 会员上下线通知消息
 * <BR>消息体为：
 * <BR>4字节的消息体长度 + 4字节长度前缀的成员ID字符串。
 */
class MemberInfoMessage implements ParsedPackage {
    private MessageHeader header;
    private int bodyLen;
    private String memberID;//联系人ID,群组成员ID


    @Override
    public void deserialize(ByteBuf buffer) throws IOException {
        // The buffer must already be at the start of the body, because the first int read is taken
        // as the body length.
        int bodyLen = buffer.readInt();
        this.setBodyLen(bodyLen);
        String memberID = SerializeUtils.readStrIntLen(buffer);
        this.setMemberID(memberID);
    }

    public int getBodyLen() {
        return bodyLen;
    }

    public void setBodyLen(int bodyLen) {
        this.bodyLen = bodyLen;
    }

    public String getMemberID() {
        return memberID;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(MessageHeader header) {
        this.header = header;
    }
}
