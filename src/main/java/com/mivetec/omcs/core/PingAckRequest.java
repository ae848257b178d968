/*
 * Builds a header-only ping acknowledgement: the constructor fills a MessageHeader with the
 * Android client type, default start token, both IDs, the message ID and the ping-ack type, and
 * serialize writes only that header.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;

import io.netty.buffer.ByteBuf;

class PingAckRequest implements OutgoingMessage {
    private MessageHeader header;

    @Override
    public MessageHeader getHeader()
    {
        return header;
    }

    public void setHeader(MessageHeader header)
    {
        this.header = header;
    }

    /**
     * Header-only reply with body length 0. Unlike the server requests, it is addressed to
     * destUserID.
     */
    public PingAckRequest(byte maxLenUserID, int messageID, String userID, String destUserID) {
        this.header = new MessageHeader(maxLenUserID);
        this.header.setClientType(ClientType.ANDROID.getType());
        this.header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
        this.header.setUserID(userID);
        this.header.setDestUserID(destUserID);
        this.header.setMessageID(messageID);
        this.header.setMessageType(MessageType.RESP_PING_ACK.getType());
    }

    @Override
    public ByteBuf serialize() throws Exception {
        // The header's serialize throws if either ID is null or longer than the rounded
        // maxLenUserID, so both IDs must fit that limit.
        return this.header.serialize();
    }
}
