/*
 * Builds and reads the fixed-size header that starts each message: start token, client type,
 * message type, message ID, body length, then the sender and destination user IDs, each padded to
 * maxLenUserID. serialize and deserialize use the same field order, so both ends must be built
 * with the same maxLenUserID for the fields to line up. The constructor rounds the header size up
 * to a multiple of 4 and may raise the ID length to use the rounding. equals and hashCode compare
 * only the wire fields.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

import org.apache.log4j.Logger;

class MessageHeader {
    Logger logger = Logger.getLogger(MessageHeader.class);
    public static byte DEFAULT_START_TOKEN = 0x0F;

    /**
     * 获取uid最大值
     */
    public byte getMaxLengthOfUserID() {
        return maxLenUserID;
    }

    /**
     * Default 11 gives a 36-byte header, matching messageHeaderLength's default; the constructor
     * recomputes both, since field initializers run first.
     */
    private byte maxLenUserID = 11;

    private int messageHeaderLength = 36;
    private byte startToken = 0x0F;
    private byte clientType = ClientType.ANDROID.getType();
    private short messageType;
    private int messageID;
    private int messageBodyLen;
    private String userID;
    private String destUserID;

    public MessageHeader(byte maxLenUserID) {
        initLengths(maxLenUserID);
    }

    /**
     * userID and destUserID must be set first: a null one throws, and an ID longer than
     * maxLenUserID characters is rejected.
     */
    public ByteBuf serialize() throws Exception {
        if (userID.length() > this.maxLenUserID)
            throw new Exception("Length of UserID " + userID + " exceed limited !");

        if (destUserID.length() > this.maxLenUserID)
            throw new Exception("Length of destUserID " + destUserID + " exceed limited !");

        // Writes the 12 fixed bytes (1 + 1 + 2 + 4 + 4), then the two ID fields.
        ByteBuf _out = BufferUtils.newBuffer();
        _out.writeByte(this.startToken);
        _out.writeByte(this.clientType);
        _out.writeShort(this.messageType);
        _out.writeInt(this.messageID);
        _out.writeInt(this.messageBodyLen);
        SerializeUtils.writeDataWithByteLenFillZeo(_out,userID.getBytes("utf-8"),maxLenUserID);
        SerializeUtils.writeDataWithByteLenFillZeo(_out,destUserID.getBytes("utf-8"),maxLenUserID);

        return _out;
    }

    public void deserialize(ByteBuf buffer) throws IOException {
        this.startToken = buffer.readByte();
        this.clientType = buffer.readByte();
        this.messageType = buffer.readShort();
        this.messageID = buffer.readInt();
        this.messageBodyLen = buffer.readInt();

        // Uses this header's maxLenUserID, so the header must be built with the sender's value.
        this.userID=SerializeUtils.readStrByteLenFixLen(buffer,this.maxLenUserID);
        this.destUserID=SerializeUtils.readStrByteLenFixLen(buffer,this.maxLenUserID);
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
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public int getMessageBodyLen() {
        return messageBodyLen;
    }

    public void setMessageBodyLen(int messageBodyLen) {
        this.messageBodyLen = messageBodyLen;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID=userID;
    }

    public String getDestUserID() {
        return destUserID;
    }

    public void setDestUserID(String destUserID) {
        this.destUserID= destUserID;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + this.clientType;
        result = prime * result + ((destUserID == null) ? 0 : destUserID.hashCode());
        result = prime * result + this.messageBodyLen;
        result = prime * result + this.messageID;
        result = prime * result + this.messageType;
        result = prime * result + this.startToken;
        result = prime * result + ((userID == null) ? 0 : userID.hashCode());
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
        if (this.clientType != other.clientType)
            return false;
        if (this.destUserID == null) {
            if (other.destUserID != null)
                return false;
        } else {
            if (!this.destUserID.equals(other.destUserID))
                return false;
        }

        if (this.messageBodyLen != other.messageBodyLen) {
            return false;
        }

        if (this.messageID != other.messageID) {
            return false;
        }
        if (this.messageType != other.messageType) {
            return false;
        }
        if (this.startToken != other.startToken) {
            return false;
        }
        if (this.userID == null) {
            if (other.userID != null) {
                return false;
            }
        } else {
            if (!this.userID.equals(other.userID)) {
                return false;
            }
        }

        return true;
    }

    // Rounds the header length up to a multiple of 4 and derives the usable user ID length from it
    private void initLengths(byte maxLenUserID) {
        // Values of 0 or below are rejected.
        if (maxLenUserID < 1)
            throw new RuntimeException("maxLen must be greater than 0 !");

        if (maxLenUserID > 255)
            throw new RuntimeException("maxLen must be less than 255 !");

        int messagePartLen = 1 + 1 + 2 + 4 + 4;
        // Counts the 12 fixed bytes, two ID fields and 2 more bytes. With 11 this is 12 + 22 + 2 =
        // 36, already a multiple of 4, so the usable length stays (36 - 12 - 2) / 2 = 11. With 10
        // it is 34, which rounds up to 36, so the usable length becomes 11.
        int len = messagePartLen + maxLenUserID * 2 + 2;

        int every = 4;
        int r = len / every;
        int qty = r * every;
        if (len % every > 0) {
            qty += every;
        }
        this.messageHeaderLength = qty;
        this.maxLenUserID = (byte) ((this.messageHeaderLength - messagePartLen - 2) / 2);
    }

    public int getMessageHeaderLength() {
        return this.messageHeaderLength;
    }

    @Override
    public String toString() {
        return "Type:" + messageType + " startToken:" + startToken + "clientType:" + clientType + "messageID" + messageID + "messageBodyLen" + messageBodyLen + "userID" + userID + "destUserID" + destUserID;
    }
}
