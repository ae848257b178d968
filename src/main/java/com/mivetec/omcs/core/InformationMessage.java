/*
 * Carries an opaque byte payload plus an integer information type behind a MessageHeader. The
 * constructors fill outgoing messages with an Android client type, sender, destination, message ID
 * and message type, and serialize() writes them as header then body. Received messages get their
 * header through setHeader and their body through deserialize. buildResp then turns a request into
 * its reply in place.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class InformationMessage implements ParsedPackage, OutgoingMessage {
    private MessageHeader header;


    private int bodyLen;
    private byte[] content;
    private int informationType;
    private BinaryInfo binaryInfo;

    /**
     * The message type follows a precedence: isQuery beats needAck, which beats isPost, and with
     * all three false the type is NORMAL_MESSAGE_SYNC. For example, needAck=true with isPost=true
     * gives ACK_REQ.
     */
    public InformationMessage(byte uidLen, int messageID, String userID, int informationType, byte[] information, boolean isQuery, boolean needAck, boolean isPost) {
        header = new MessageHeader(uidLen);
        header.setClientType(ClientType.ANDROID.getType());
        header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
        header.setUserID(userID);
        header.setDestUserID("_0");
        header.setMessageID(messageID);

        if (isQuery) {
            header.setMessageType(MessageType.QUERY_SYNC.getType());
        } else if (needAck) {
            header.setMessageType(MessageType.ACK_REQ.getType());
        } else if (isPost) {
            header.setMessageType(MessageType.NORMAL_MESSAGE_ASYNC.getType());
        } else {
            header.setMessageType(MessageType.NORMAL_MESSAGE_SYNC.getType());
        }

        this.informationType = informationType;
        this.content = information;

    }

    /**
     * The type is always NORMAL_MESSAGE_ASYNC, and the destination falls back to "_0" when the
     * target is null.
     */
    public InformationMessage(byte uidLen, int messageID, String user, String targetUserID, int type, byte[] data) {

        this.header = new MessageHeader(uidLen);
        this.header.setClientType(ClientType.ANDROID.getType());
        this.header.setUserID(user);
        this.header.setDestUserID(targetUserID == null ? "_0" : targetUserID);
        this.header.setMessageID(messageID);
        this.header.setMessageType(MessageType.NORMAL_MESSAGE_ASYNC.getType());
        this.informationType = type;
        this.content = data;

    }

    public InformationMessage(byte uidLen, int messageID, String userID, String targetUserID, int informationType, byte[] information, MessageType type) {

        header = new MessageHeader(uidLen);
        header.setClientType(ClientType.ANDROID.getType());
        header.setUserID(userID);
        header.setDestUserID(targetUserID == null ? "_0" : targetUserID);
        header.setMessageID(messageID);

        header.setMessageType(type.getType());
        this.informationType = informationType;
        this.content = information;
    }

    /**
     * Runs the boolean constructor, then replaces its fixed "_0" destination with targetUserID
     * unless that is null.
     */
    public InformationMessage(byte uidLen, int messageID, String userID, String targetUserID, int informationType, byte[] information, boolean isQuery, boolean needAck, boolean isPost) {
        this(uidLen, messageID, userID, informationType, information, isQuery, needAck, isPost);
        header.setDestUserID(targetUserID == null ? "_0" : targetUserID);
    }

    public InformationMessage() {

    }

    /**
     * Only wraps the bytes in a BinaryInfo; header, content and information type stay unset.
     */
    public InformationMessage(byte[] binInfo) {
        binaryInfo = new BinaryInfo(binInfo);
    }

    @Override
    public ByteBuf serialize() throws Exception {
        ByteBuf body = BufferUtils.newBuffer();

        // The body is bodyLen, content length, content, then information type. bodyLen counts the
        // last three but not itself, so 10 content bytes give 4 + 10 + 4 = 18.
        int contentLen = content == null ? 0 : content.length;
        int bodyLen = 4 + contentLen + 4;
        body.writeInt(bodyLen);
        // Null content is written as length -1 with no bytes, and deserialize copies bytes only
        // for a positive length.
        body.writeInt(content == null ? -1 : content.length);
        if (contentLen > 0) {
            body.writeBytes(content);
        }
        body.writeInt(informationType);

        // Adding bodyLen's own four bytes makes the header length match the body, which gives 22
        // in the 10-byte example.
        header.setMessageBodyLen(4 + bodyLen);

        ByteBuf full = header.serialize();
        full.writeBytes(body);

        return full;
    }

    /**
     * Mutates and returns this instance. The new header keeps the user-ID width and message ID but
     * swaps sender and destination. Content and information type are replaced by the values
     * BinaryInfo decodes, so the request's payload is dropped.
     */
    public InformationMessage buildResp(byte[] binInfoBytes) {
        MessageHeader respHeader = new MessageHeader(header.getMaxLengthOfUserID());
        respHeader.setUserID(header.getDestUserID());
        respHeader.setDestUserID(header.getUserID());
        // Only a QUERY_SYNC request gets QUERY_RESP. Other types keep their own; client type and
        // start token are this side's defaults.
        if (header.getMessageType() == MessageType.QUERY_SYNC.getType()) {
            respHeader.setMessageType(MessageType.QUERY_RESP.getType());
        } else {
            respHeader.setMessageType(header.getMessageType());
        }
        respHeader.setMessageID(header.getMessageID());

        BinaryInfo bin = new BinaryInfo(binInfoBytes);
        this.content = bin.getContent();
        this.informationType = bin.getInformationType();

        this.header = respHeader;

        return this;
    }

    @Override
    public void deserialize(ByteBuf buffer) throws IOException {
        bodyLen = buffer.readInt();
        int contentLen = buffer.readInt();
        // A declared length beyond the remaining bytes is rejected before anything is allocated. A
        // zero or negative length reads nothing and leaves content as it was.
        if (contentLen > buffer.readableBytes()) {
            throw new IOException("Invalid content length: " + contentLen);
        }
        if (contentLen > 0) {
            content = new byte[contentLen];
            buffer.readBytes(content);
        }

        informationType = buffer.readInt();
    }


    @Override
    public MessageHeader getHeader() {
        return header;
    }

    @Override
    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public int getBodyLen() {
        return bodyLen;
    }

    public void setBodyLen(int bodyLen) {
        this.bodyLen = bodyLen;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getInformationType() {
        return informationType;
    }

    public void setInformationType(int informationType) {
        this.informationType = informationType;
    }
}
