/*
 * Builds the request for a group's member list: the constructor fills a header addressed to "_0"
 * with the group-members message type and keeps the group ID, and serialize writes the body first,
 * then appends it after the serialized header.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class GroupMembersRequest implements OutgoingMessage {

    public GroupMembersRequest(byte uidLen,int messageID,String userID,String groupID)
    {
        header = new MessageHeader(uidLen);
        header.setClientType(ClientType.ANDROID.getType());
        header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
        header.setUserID(userID);
        header.setDestUserID("_0");
        header.setMessageID(messageID);
        header.setMessageType(MessageType.REQ_OR_RESP_GROUP_MEMBERS.getType());

        this.groupID=groupID;
    }

    private String groupID;

    @Override
    public ByteBuf serialize() throws Exception {

        ByteBuf buf = BufferUtils.newBuffer();

        // Lengths are counted in UTF-8 bytes, not characters.
        byte[] groupIDBytes = groupID.getBytes("utf-8");
        // The body length is four more than the encoded ID length; for group ID "abc" it is 7.
        int bodyLength =4+ groupIDBytes.length;
        buf.writeInt(bodyLength);
        SerializeUtils.writeDataWithIntLen(buf,groupIDBytes);

        // Four more again, covering the int written above, so "abc" gives a header body length of
        // 11.
        this.header.setMessageBodyLen(bodyLength+4);
        // The body length must be set before the header is serialized.
        ByteBuf headerBuf = header.serialize();
        headerBuf.writeBytes(buf);
        return headerBuf;
    }

    MessageHeader header;

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }
}
