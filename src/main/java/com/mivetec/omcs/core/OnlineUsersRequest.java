/*
 * Builds a request for the online user list from userID to a fixed destination. It has no body:
 * serialize returns only the header, whose body length stays at its default of 0.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;

import io.netty.buffer.ByteBuf;

class OnlineUsersRequest implements OutgoingMessage {
    private MessageHeader header;

    public OnlineUsersRequest(byte maxLenUserID, int messageID, String userID)
    {
        this.header = new MessageHeader(maxLenUserID);
        this.header.setClientType(ClientType.ANDROID.getType());
        this.header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
        this.header.setUserID(userID);
        this.header.setDestUserID("_0");
        this.header.setMessageID(messageID);
        this.header.setMessageType(MessageType.REQ_OR_RESP_ONLINE_USERS.getType());
    }

    @Override
    public ByteBuf serialize() throws Exception
    {
        return this.header.serialize();
    }

    @Override
    public MessageHeader getHeader()
    {
        return header;
    }

    public void setHeader(MessageHeader header)
    {
        this.header = header;
    }

}
