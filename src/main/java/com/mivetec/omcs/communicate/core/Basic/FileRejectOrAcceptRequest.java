/*
 * Builds and parses the message that accepts or rejects a file transfer. It carries an agree byte,
 * resume details (bytes already received, a relative path and the full file size), the transfer's
 * project ID, a received count and a reject cause. On the sending side, a constructor fixes the
 * header and serialize() writes a length-prefixed body. On the receiving side, the no-argument
 * constructor is used with setHeader() and deserialize(), which reads the fields in the same
 * order. The resume fields are not set by either constructor, so they go out as 0 unless their
 * setters are called first.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 @functional   保存文件传输相关数据，包含接受/拒绝文件传输后的结果等信息。
 */

class FileRejectOrAcceptRequest implements OutgoingMessage, ParsedPackage {
    /**
     * Used on the receiving side before setHeader() and deserialize().
     */
    public FileRejectOrAcceptRequest() {
    }

    private byte agree; //1为接受，0为拒绝



    /**
     * 文件已传输的字节数
     */
    private long disrupttedFileReceivedCount = 0;

    /**
     * 续传的文件相对路径
     */
    private String disrupttedFileRelativePath = "";

    /**
     * 文件的完整尺寸。
     */
    private long disrupttedFileSize = 0;

    /**
     * 指向文件传输唯一标识
     */
    private String projectID;

    /**
     * Sent right after the project ID; separate from the resume count above.
     */
    private long receivedCount;

    private String rejectCause;
    private MessageHeader header;
    /**
     * serialize() overwrites this with the computed section length, and deserialize() overwrites
     * it with the value read.
     */
    private int bodyLen;

    @Override
    public ByteBuf serialize() throws IOException, Exception {
        ByteBuf body = BufferFactory.newBuffer();

        // projectID and rejectCause must be non-null here, since getBytes on null throws.
        byte[] bsOfProjectID = this.projectID.getBytes("utf-8");
        byte[] bsOfRejectCause = this.rejectCause.getBytes("utf-8");

        // The 25 covers agree (1), the resume count (8), the path length (4), the file size (8)
        // and the project ID length prefix (4). The trailing 8 + 4 cover the received count and
        // the cause's length prefix. A 36-byte project ID with an empty cause gives 73.
        this.bodyLen = 25 + bsOfProjectID.length + 8 + 4 + bsOfRejectCause.length;
        body.writeInt(this.bodyLen);
        body.writeByte(this.agree);

        body.writeLong(this.disrupttedFileReceivedCount);
        body.writeInt(0);//续传文件相对路径的长度，始终写0
        body.writeLong(this.disrupttedFileSize);
        ByteLenCodec.writeDataWithIntLen(body, bsOfProjectID);
        body.writeLong(this.receivedCount);
        ByteLenCodec.writeDataWithIntLen(body, bsOfRejectCause);

        // Adds 4 for the body-length int itself, so the example above gives 77.
        this.header.setMessageBodyLen(4 + bodyLen);
        ByteBuf packageBuffer = this.header.serialize();
        packageBuffer.writeBytes(body);
        return packageBuffer;

    }

    @Override
    public void deserialize(ByteBuf buffer) throws IOException {
        // Each read mirrors a write in serialize(), so the two methods must change together.
        this.bodyLen = buffer.readInt();
        this.agree = buffer.readByte();
        this.disrupttedFileReceivedCount = buffer.readLong();
        // Reads an int length and then that many bytes as a string; serialize() always writes
        // length 0 here, so a message it produced yields an empty path.
        this.disrupttedFileRelativePath = ByteLenCodec.readStrIntLen(buffer);
        this.disrupttedFileSize = buffer.readLong();
        this.projectID = ByteLenCodec.readStrIntLen(buffer);
        this.receivedCount = buffer.readLong();
        this.rejectCause = ByteLenCodec.readStrIntLen(buffer);
    }

    /**
     * The destination is fixed to "_0"; the resume fields keep their defaults of 0 and "".
     */
    public FileRejectOrAcceptRequest(byte uidLen, int messageID, String userID,
                                     byte agree,
                                     String projectID,
                                     long receivedCount,
                                     String rejectCause) {
        this.header = new MessageHeader(uidLen);
        this.header.setClientType(ClientType.ANDROID.getType());
        this.header.setStartToken(MessageHeader.defaultStartToken);
        this.header.setUserID(userID);
        this.header.setDestUserID("_0");
        this.header.setMessageID(messageID);
        this.header.setMessageType(MessageType.FILE_REJECT_OR_ACCEPT_REQ.getType());
        this.agree = agree;
        this.projectID = projectID;
        this.receivedCount = receivedCount;
        this.rejectCause = rejectCause;
    }

    public FileRejectOrAcceptRequest(byte uidLen, int messageID, String userID,
                                     String destUserID,
                                     byte agree,
                                     String projectID,
                                     long receivedCount,
                                     String rejectCause) {
        // Delegates so the header is built once, then replaces the "_0" destination with the given
        // user.
        this(uidLen, messageID, userID, agree, projectID, receivedCount, rejectCause);
        this.header.setDestUserID(destUserID);
    }

    public byte getAgree() {
        return agree;
    }

    public long getDisrupttedFileReceivedCount() {
        return disrupttedFileReceivedCount;
    }

    public String getDisrupttedFileRelativePath() {
        return disrupttedFileRelativePath;
    }

    public long getDisrupttedFileSize() {
        return disrupttedFileSize;
    }

    @Override
    public MessageHeader getHeader() {
        return header;
    }

    public String getProjectID() {
        return projectID;
    }

    public long getReceivedCount() {
        return receivedCount;
    }

    public String getRejectCause() {
        return rejectCause;
    }

    public void setAgree(byte agree) {
        this.agree = agree;
    }

    public void setDisrupttedFileReceivedCount(
            long disrupttedFileReceivedCount) {
        this.disrupttedFileReceivedCount = disrupttedFileReceivedCount;
    }

    public void setDisrupttedFileRelativePath(
            String disrupttedFileRelativePath) {
        this.disrupttedFileRelativePath = disrupttedFileRelativePath;
    }

    public void setDisrupttedFileSize(long disrupttedFileSize) {
        this.disrupttedFileSize = disrupttedFileSize;
    }

    @Override
    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public void setReceivedCount(long receivedCount) {
        this.receivedCount = receivedCount;
    }

    public void setRejectCause(String rejectCause) {
        this.rejectCause = rejectCause;
    }
}
