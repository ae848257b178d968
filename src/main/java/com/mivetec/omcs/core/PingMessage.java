/*
 * Builds a header-only ping request from an Android client, so serialize returns just the header
 * bytes. One constructor addresses the ping to "_0" and the other to a caller-chosen user; all
 * other header fields are set the same way.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;

import io.netty.buffer.ByteBuf;

class PingMessage implements OutgoingMessage {
	private MessageHeader header;

	/**
	 * Ping消息的序列化构造函数
	 * 
	 * @param uidLen
	 *            待传输消息的送信方的用户ID的长度
	 * @param messageID
	 *            所发送消息的ID
	 * @param userID
	 *            送信方的ID
	 */
	public PingMessage(byte uidLen, int messageID, String userID) {
		header = new MessageHeader(uidLen);
		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
		header.setUserID(userID);
		// Without a destination argument the ping goes to "_0", the same address
		// OnlineUsersRequest uses for the server.
		header.setDestUserID("_0");
		header.setMessageID(messageID);
		header.setMessageType(MessageType.REQ_PING.getType());
	}

	/**
	 * Same header as the constructor above, except that the destination is destUserID.
	 */
	public PingMessage(byte uidLen, int messageID, String userID,String destUserID) {
		header = new MessageHeader(uidLen);
		header.setClientType(ClientType.ANDROID.getType());
		header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
		header.setUserID(userID);
		header.setDestUserID(destUserID);
		header.setMessageID(messageID);
		header.setMessageType(MessageType.REQ_PING.getType());
	}

	/**
	 * Ping消息序列化方法
	 * 
	 * @return 返回序列化后的消息
	 */
	@Override
	public ByteBuf serialize() throws Exception {
		return header.serialize();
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
	 * 设置消息头
	 * 
	 * @param header
	 *            要设置的新的消息头
	 */
	public void setHeader(MessageHeader header) {
		this.header = header;
	}
}
