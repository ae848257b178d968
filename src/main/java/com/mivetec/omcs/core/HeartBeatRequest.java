/*
 * Builds a heartbeat from userID to "_0" with the given message ID. setHeader can replace the
 * whole header before serialize.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;

import io.netty.buffer.ByteBuf;

/**
 * 心跳请求消息
 * <BR>REQ_HEART_BEAT
 * <BR>消息体为空
 */
class HeartBeatRequest implements OutgoingMessage {

    private MessageHeader header;

    /**
     * uidLen is handed to MessageHeader as its user ID length.
     */
    public HeartBeatRequest(byte uidLen,int messageID,String userID) {
        header = new MessageHeader(uidLen);
        header.setClientType(ClientType.ANDROID.getType());
        header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
        header.setUserID(userID);
        header.setDestUserID("_0");
        header.setMessageID(messageID);
        header.setMessageType(MessageType.REQ_HEART_BEAT.getType());
    }



    @Override
    public ByteBuf serialize() throws Exception {
        // Only the header is sent. Unlike the other requests, no body length is set here.
        return header.serialize();
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }


}
