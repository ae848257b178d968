/*
 * Parses a message body that holds a list of user IDs: a body-length int, a count int, and then
 * that many strings. deserialize reads only the body, so the header comes in separately through
 * setHeader.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class UserListMessage implements ParsedPackage {

	private MessageHeader header;
	private int bodyLen;
	private List<String> userList;

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		this.bodyLen = buffer.readInt();
		// The count is used as read, and a count of zero gives an empty list.
		int listCount = buffer.readInt();

		// Each call builds a new list, which replaces any list set earlier through setUserList.
		userList = new ArrayList<String>();

		for (int i = 0; i < listCount; i++) {
			userList.add(SerializeUtils.readStrIntLen(buffer));
		}

	}

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	/**
	 * 获取用户ID列表
	 * 
	 * @return 用户ID列表
	 */
	public List<String> getUserList() {
		return userList;
	}

	/**
	 * 设置用户ID列表
	 * 
	 * @param userList
	 *            要设置的新的用户ID列表
	 */
	public void setUserList(List<String> userList) {
		this.userList = userList;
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
	 * @param header 要设置的新的消息头
	 */
	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}

}
