/*
 * Parsed list of user IDs. deserialize reads an int body length, an int count, and then that many
 * int-prefixed strings into a fresh list, so each call replaces any earlier list.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class UserListPackage implements ParsedPackage{

	private MessageHeader header;
	private int       bodyLen;              // 用户ID的数目不定，所以这里的数据包长度是可变的。
	private List<String> userList;
	
	@Override
	public void deserialize(ByteBuf inputBuffer) throws IOException {
		this.bodyLen=inputBuffer.readInt();
		// 读取用户的数目
		int onlineUserCount=inputBuffer.readInt();
		
		// A count of zero gives an empty list, not null; until deserialize or setUserList runs,
		// getUserList returns null.
		userList=new ArrayList<String>();
		// 读取用户ID列表
		for(int i=0;i<onlineUserCount;i++){
			String userID=ByteLenCodec.readStrIntLen(inputBuffer);
			userList.add(userID);
		}
	}

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public List<String> getUserList() {
		return userList;
	}

	public void setUserList(List<String> userList) {
		this.userList = userList;
	}

	@Override
	public MessageHeader getHeader() {
		return header;
	}

	@Override
	public void setHeader(MessageHeader header) {
		this.header=header;
	}
	
}
