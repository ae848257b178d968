/*
 * Builds the logon request. The constructor sets a header addressed to "_0" and stores the
 * password, the authorized user and the system token. serialize() replaces blank values with empty
 * strings. It then writes a section-length int followed by three int-length-prefixed UTF-8 strings
 * and puts the header before them. The request is outgoing only and has no deserialize().
 */
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.utils.StringUtils;

import io.netty.buffer.ByteBuf;

/**
 @functional   登录消息的实体类
 */
class LogonRequest implements OutgoingMessage {
	public LogonRequest(byte userIDLen, int messageID, String userID,
						String authorizedUser, String systemToken, String password) {
		this.header = new MessageHeader(userIDLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.defaultStartToken);
		this.header.setUserID(userID);
		this.header.setDestUserID("_0");
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_OR_RESP_LOGON.getType());

		this.password = password;
		this.authorizedUser = authorizedUser;
		this.systemToken = systemToken;
	}

	/**
	 获取用户密码
	 @return	字符串格式的用户密码
	 */
	public String getPassword() {
		return password;
	}

	/**
	 设置用户密码
	 @param password	字符串格式的用户密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 获取系统令牌字符串
	 @return	系统令牌字符串
	 */
	public String getSystemToken() {
		return systemToken;
	}

	/**
	 设置系统令牌字符串
	 @param systemToken	系统令牌字符串
	 */
	public void setSystemToken(String systemToken) {
		this.systemToken = systemToken;
	}

	/**
	 序列化
	 */
	@Override
	public ByteBuf serialize() throws Exception {
		// Each field that StringUtils.isBlank reports as blank is overwritten with "" on the
		// object itself. That field then goes out as a zero-length string.
		if (StringUtils.isBlank(password))
			password = "";
		if (StringUtils.isBlank(this.systemToken))
			this.systemToken = "";
		if (StringUtils.isBlank(this.authorizedUser))
			this.authorizedUser = "";
		byte[] bs1, bs2, bs3;
		bs1 = this.password.getBytes("utf-8");
		bs2 = this.systemToken.getBytes("utf-8");
		bs3 = this.authorizedUser.getBytes("utf-8");
		ByteBuf body = BufferFactory.newBuffer();
		// Each string adds its bytes plus a 4-byte prefix; user "u1", password "abc" and an empty
		// token give 17, so the header body length is 21.
		int dataLenOfDataSection = 4 + bs3.length + 4 + bs1.length + 4
				+ bs2.length;
		body.writeInt(dataLenOfDataSection);
		// Wire order is authorized user, password, system token, which differs from the
		// constructor's argument order.
		ByteLenCodec.writeDataWithIntLen(body, bs3);
		ByteLenCodec.writeDataWithIntLen(body, bs1);
		ByteLenCodec.writeDataWithIntLen(body, bs2);
		this.header.setMessageBodyLen(4 + dataLenOfDataSection);
		ByteBuf packageBuffer = this.header.serialize();
		packageBuffer.writeBytes(body);
		return packageBuffer;
	}



	@Override
	public MessageHeader getHeader() {
		return this.header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	private MessageHeader header;
	private String systemToken;
	private String authorizedUser;

	private String password;
}
