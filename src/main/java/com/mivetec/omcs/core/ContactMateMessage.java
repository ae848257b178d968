/*
 * Builds a contact lookup request of type REQ_RESP_CONTACTMATE sent as an Android client. The
 * constructor fills the header, and serialize writes the body, records its length in the header,
 * then appends the body to the serialized header.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

/**
 * 通过标识查询联系人信息请求消息
 *  <BR>REQ_RESP_CONTACTMATE
 *  <BR>联系人ID序列化为字符串（UTF-8）长度由4字节带长度的系列化方法序列化。
 */
class ContactMateMessage implements OutgoingMessage {
    private MessageHeader header;
    private String groupID;


    public ContactMateMessage(byte uidLen,int messageID,String userID, String groupID) {
        header = new MessageHeader(uidLen);
        header.setClientType(ClientType.ANDROID.getType());
        header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
        header.setUserID(userID);
        header.setDestUserID("_0");//无意义
        header.setMessageID(messageID);
        header.setMessageType(MessageType.REQ_RESP_CONTACTMATE.getType());
        this.groupID=groupID;
    }


    @Override
    public ByteBuf serialize() throws Exception {
        ByteBuf buffer = BufferUtils.newBuffer();
        byte[] userIDBytes = this.groupID.getBytes("utf-8");
        // Example: a 5-byte UTF-8 group ID gives bodyLen 9 (a 4-byte length prefix plus 5 bytes),
        // and the header records 13 because the leading bodyLen int is also sent.
        int bodyLen=4+userIDBytes.length;
        buffer.writeInt(bodyLen);
        SerializeUtils.writeDataWithIntLen(buffer,userIDBytes);
        header.setMessageBodyLen(4+bodyLen);//加4，因为bodyLen本身也要存储
        // The header is serialized only after the body length is set, so the length it writes
        // matches the body appended next.
        ByteBuf headerBytes = header.serialize();
        headerBytes.writeBytes(buffer);//拼接成一个
        return headerBytes;
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

}
