/*
 * serialize gives a request's wire bytes, and getHeader exposes its MessageHeader.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 @functional   服务器与客户端之间通信的数据包的抽象接口
 */
interface OutgoingMessage {
	ByteBuf serialize() throws IOException, Exception;

	/**
	 获取消息头对象
	 @return	消息头对象
	 */
	MessageHeader getHeader();
}
