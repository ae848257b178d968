package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class ErrorMessage implements OutgoingMessage, ParsedPackage {

	private MessageHeader header;
	private int bodyLen;
	private String cause;
	private byte innerError;
	private String projectId;

	/**
	 * ErrorMessage反序列化构造函数
	 */
	public ErrorMessage() {
	}

	/**
	 * ErrorMessage序列化构造函数
	 * 
	 * @param uidLen
	 *            待传输消息的送信方的用户ID的长度
	 * @param messageId
	 *            所发送的错误消息ID
	 * @param sendUser
	 *            错误信息的送信方ID
	 * @param messageType
	 *            消息的类型
	 * @param cause
	 *            错误发生的原因
	 * @param innerError
	 *            错误对应的错误码
	 * @param projectId
	 *            相关的Request消息ProjectID
	 */
	public ErrorMessage(byte uidLen, int messageId, String sendUser, MessageType messageType, String cause, byte innerError, String projectId) {
		this(uidLen, messageId, sendUser, "_0", messageType, cause, innerError, projectId);
	}

	/**
	 * ErrorMessage序列化构造函数
	 * 
	 * @param uidLen
	 *            待传输消息的送信方的用户ID的长度
	 * @param messageId
	 *            所发送的错误消息ID
	 * @param sendUser
	 *            错误信息的送信方ID
	 * @param destUser
	 *            错误信息的收信方ID
	 * @param messageType
	 *            消息的类型
	 * @param cause
	 *            错误发生的原因
	 * @param innerError
	 *            错误对应的错误码
	 * @param projectId
	 *            相关的Request消息ProjectID
	 */
	public ErrorMessage(byte uidLen, int messageId, String sendUser, String destUser, MessageType messageType, String cause, byte innerError, String projectId) {
		header = new MessageHeader(uidLen);
		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
		header.setUserID(sendUser);
		header.setDestUserID(destUser);
		header.setMessageID(messageId);
		header.setMessageType(messageType.getType());

		this.cause = cause;
		this.innerError = innerError;
		this.projectId = projectId;
	}

	/**
	 * ErrorMessage反序列化方法
	 * 
	 * @param buffer
	 *            内容为ErrorMessage的ByteBuf
	 */
	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		bodyLen = buffer.readInt();
		cause = SerializeUtils.readStrIntLen(buffer);
		innerError = buffer.readByte();
		projectId = SerializeUtils.readStrIntLen(buffer);
	}

	/**
	 * 获取相关的错误信息
	 * 
	 * @return 错误信息
	 */
	public String getCause() {
		return cause;
	}

	/**
	 * 获取消息头
	 * 
	 * @return 消息头
	 */
	@Override
	public MessageHeader getHeader() {
		return header;
	}

	/**
	 * 获取相关的错误类型码
	 * 
	 * @return 错误类型码
	 */
	public byte getInnerError() {
		return innerError;
	}

	/**
	 * 获取相关的Request消息的ProjectID
	 * 
	 * @return Request消息的ProjectID
	 */
	public String getProjectID() {
		return projectId;
	}

	/**
	 * ErrorMessage序列化方法
	 * 
	 * @return 返回消息头后接ErrorMessage消息体的字节流
	 */
	@Override
	public ByteBuf serialize() throws IOException, Exception {
		ByteBuf body = BufferUtils.newBuffer();

		byte[] causeData = cause.getBytes("utf-8");
		byte[] projectIdData = projectId.getBytes("utf-8");
		bodyLen = 4 + causeData.length + 1 + 4 + projectIdData.length;
		body.writeInt(bodyLen);
		SerializeUtils.writeDataWithIntLen(body, causeData);
		body.writeByte(innerError);
		SerializeUtils.writeDataWithIntLen(body, projectIdData);

		header.setMessageBodyLen(4 + bodyLen);

		ByteBuf packageBuffer = header.serialize();
		packageBuffer.writeBytes(body);
		return packageBuffer;
	}

	/**
	 * 设置相关的错误原因
	 * 
	 * @param cause
	 *            相关的错误原因
	 */
	public void setCause(String cause) {
		this.cause = cause;
	}

	/**
	 * 设置消息头
	 * 
	 * @param header
	 *            要设置的新的消息头
	 */
	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	/**
	 * 设置错误码
	 * 
	 * @param innerError
	 *            设置错误类型码
	 */
	public void setInnerError(byte innerError) {
		this.innerError = innerError;
	}

	/**
	 * 设置相关的Request消息的ProjectID
	 * 
	 * @param projectId
	 *            Request消息的ProjectID
	 */
	public void setProjectID(String projectId) {
		this.projectId = projectId;
	}

}
