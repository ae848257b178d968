/*
 * Builds and parses the fixed-size header that goes in front of each message on the wire. The
 * constructor calls layoutHeader to work out the padded header length and the user ID capacity
 * from a requested maximum. serialize writes the start token, client type, message type, message
 * ID, body length and two user ID fields into a new buffer. deserialize reads them back in the
 * same order. Both ends must use the same capacity, because the ID fields are sized by
 * maxUserIdLength and not by the IDs themselves.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

import org.apache.log4j.Logger;

class MessageHeader {
    /**
     * Returns the capacity after layoutHeader has rounded it, which can be larger than the value
     * passed to the constructor.
     */
    public byte getMaxLengthOfUserID() {
        return maxUserIdLength;
    }

    Logger logger = Logger.getLogger(MessageHeader.class);
    /**
     * Public, static and shared by every instance; no instance reads it, since each one starts
     * with its own startToken field set to the same value, 15.
     */
    public static byte defaultStartToken = 15;

    /**
     * layoutHeader overwrites this field and messageHeaderLength in the constructor, so these
     * initial values are replaced; a request of 11 produces the same pair, 11 and 36.
     */
    private byte maxUserIdLength = 11;
    private int messageHeaderLength = 36;
    private byte startToken = 15;
    private byte clientType = ClientType.ANDROID.getType();
    private short messageType;
    private int messageId;
    private int messageBodyLen;

    private String userId;
    private String destUserId;

    public MessageHeader(byte uidMaxLen) {
        layoutHeader(uidMaxLen);
    }

    public ByteBuf serialize() throws Exception {
        // userId and destUserId must both be set before calling; a null one throws
        // NullPointerException here, before anything is written.
        if (userId.length() > maxUserIdLength) {
            throw new Exception("Length of UserID " + userId + " exceed limited !");
        }
        if (destUserId.length() > maxUserIdLength) {
            throw new Exception("Length of destUserID " + destUserId + " exceed limited !");
        }
        ByteBuf buffer = BufferFactory.newBuffer();
        // These widths add up to the 12 fixed bytes (1+1+2+4+4) that layoutHeader counts, and the
        // order must match deserialize exactly.
        buffer.writeByte(startToken);
        buffer.writeByte(clientType);
        buffer.writeShort(messageType);
        buffer.writeInt(messageId);
        buffer.writeInt(messageBodyLen);
        ByteLenCodec.writeDataWithByteLenFillZeo(buffer, userId.getBytes("utf-8"), maxUserIdLength);
        ByteLenCodec.writeDataWithByteLenFillZeo(buffer, destUserId.getBytes("utf-8"), maxUserIdLength);
        return buffer;
    }

    public void deserialize(ByteBuf buffer) throws IOException {
        // Reads fields in the order serialize writes them. The buffer must be positioned at the
        // start token, and maxUserIdLength must equal the sender's, or the two ID fields are read
        // with the wrong size.
        startToken = buffer.readByte();
        clientType = buffer.readByte();
        messageType = buffer.readShort();
        messageId = (buffer.readInt());
        messageBodyLen = (buffer.readInt());
        userId = ByteLenCodec.readStrByteLenFixLen(buffer, maxUserIdLength);
        destUserId = ByteLenCodec.readStrByteLenFixLen(buffer, maxUserIdLength);
    }

    public byte getStartToken() {
        return startToken;
    }

    public void setStartToken(byte startToken) {
        this.startToken = startToken;
    }

    public byte getClientType() {
        return clientType;
    }

    public void setClientType(byte clientType) {
        this.clientType = clientType;
    }

    public short getMessageType() {
        return messageType;
    }

    public void setMessageType(short messageType) {
        this.messageType = messageType;
    }

    public int getMessageID() {
        return messageId;
    }

    public void setMessageID(int messageID) {
        this.messageId = messageID;
    }

    public int getMessageBodyLen() {
        return messageBodyLen;
    }

    public void setMessageBodyLen(int messageBodyLen) {
        this.messageBodyLen = messageBodyLen;
    }

    public String getUserID() {
        return userId;
    }

    public void setUserID(String userID) {
        this.userId = userID;
    }

    public String getDestUserID() {
        return destUserId;
    }

    public void setDestUserID(String destUserID) {
        this.destUserId = destUserID;
    }

    @Override
    public int hashCode() {
        // Combines the same seven wire fields that equals compares. The logger, maxUserIdLength
        // and messageHeaderLength are left out, so headers with different layouts but equal field
        // values are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + clientType;
        result = prime * result + ((destUserId == null) ? 0 : destUserId.hashCode());
        result = prime * result + messageBodyLen;
        result = prime * result + messageId;
        result = prime * result + messageType;
        result = prime * result + startToken;
        result = prime * result + ((userId == null) ? 0 : userId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MessageHeader other = (MessageHeader) obj;
        if (clientType != other.clientType)
            return false;
        if (destUserId == null) {
            if (other.destUserId != null)
                return false;
        } else if (!destUserId.equals(other.destUserId))
            return false;
        if (messageBodyLen != other.messageBodyLen)
            return false;
        if (messageId != other.messageId)
            return false;
        if (messageType != other.messageType)
            return false;
        if (startToken != other.startToken)
            return false;
        if (userId == null) {
            if (other.userId != null)
                return false;
        } else if (!userId.equals(other.userId))
            return false;
        return true;
    }

    /**
     * Adds 12 fixed bytes, 2 more bytes and two ID fields, rounds the total up to a multiple of 4,
     * then gives every byte past the first 14 back to the two ID fields equally. For maxLen 10:
     * all = 34, total = 32 + 4 = 36, and maxUserIdLength = (36-14)/2 = 11. For maxLen 11: all =
     * 36, which is already aligned, so the result is again 36 and 11.
     */
    private void layoutHeader(byte maxLen) {
        // A zero or negative request makes the constructor throw a RuntimeException.
        if (maxLen < 1) {
            throw new RuntimeException("maxLen must be greater than 0 !");
        }
        if (maxLen > 255) {
            throw new RuntimeException("maxLen must be less than 255 !");
        }
        int all = maxLen * 2 + 12 + 2;
        int total = all / 4 * 4;
        if (all % 4 > 0) {
            total += 4;
        }
        messageHeaderLength = total;
        maxUserIdLength = (byte) ((total - 14) / 2);
    }

    /**
     * Header size in bytes as computed by layoutHeader, always a multiple of 4.
     */
    public int getMessageHeaderLength() {
        return messageHeaderLength;
    }

    @Override
    public String toString() {
        return "Type:" + this.messageType + " startToken:" + this.startToken + "clientType:" + this.clientType
                + "messageID" + messageId + "messageBodyLen" + this.messageBodyLen + "userID" + this.userId + "destUserID"
                + destUserId;
    }
}
