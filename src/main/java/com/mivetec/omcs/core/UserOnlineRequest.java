/*
 * Builds a request asking whether another user is online, of type REQ_OR_RESP_IF_USER_ONLINE. The
 * constructor fills an Android-client header addressed to "_0". serialize writes the target ID
 * body, records the body length in the header, then appends the body to the serialized header.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class UserOnlineRequest implements OutgoingMessage {
    private MessageHeader header;
    private String targetUserID;


    public UserOnlineRequest(byte uidLen,int messageID,String userID, String targetUserID) {
        header = new MessageHeader(uidLen);
        header.setClientType(ClientType.ANDROID.getType());
        header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
        header.setUserID(userID);
        header.setDestUserID("_0");
        header.setMessageID(messageID);
        header.setMessageType(MessageType.REQ_OR_RESP_IF_USER_ONLINE.getType());
        this.targetUserID=targetUserID;
    }


    @Override
    public ByteBuf serialize() throws Exception {
        ByteBuf buffer = BufferUtils.newBuffer();
        byte[] userIDBytes = this.targetUserID.getBytes("utf-8");
        // Example: a target ID of 3 UTF-8 bytes gives bodyLen 7 (a 4-byte length prefix plus 3),
        // and the header body length becomes 11 because the leading bodyLen int is counted too.
        int bodyLen=4+userIDBytes.length;
        buffer.writeInt(bodyLen);
        SerializeUtils.writeDataWithIntLen(buffer,userIDBytes);
        header.setMessageBodyLen(4+bodyLen);//加4，因为bodyLen本身也要存储
        // The header is serialized after setMessageBodyLen so the length it writes covers the body
        // appended below.
        ByteBuf headerBytes = header.serialize();
        headerBytes.writeBytes(buffer);//拼接成一个
        return headerBytes;
    }

    public String getUserID() {
        return targetUserID;
    }

    /**
     * Replaces the target ID written into the body, not the sender ID in the header.
     */
    public void setUserID(String userID) {
        this.targetUserID = userID;
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }
}
