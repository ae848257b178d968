/*
 * Parses the server's reply listing a group's members. The header is set by the caller through
 * setHeader(). deserialize() reads the body length, then a count and that many int-length-prefixed
 * user IDs for online members, then a second count and list for offline members.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 @functional   客户端收到的群成员信息消息的实体类
 */
class GroupMembersResponse implements ParsedPackage {
	private MessageHeader header;
	private int bodyLen;
	/**
	 * Both lists start empty; deserialize() appends to them, so a second call on the same instance
	 * adds to what is already there.
	 */
	private List<String> membersOnline = new ArrayList<String>();

	/**
	 用于反序列化
	 */
	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		this.bodyLen = buffer.readInt();
		// A count of 0 skips the loop and leaves the list as it was.
		int onlineMemberCount = buffer.readInt();
		String member = null;
		for (int i = 0; i < onlineMemberCount; i++) {
			member = ByteLenCodec.readStrIntLen(buffer);
			membersOnline.add(member);
		}
		// This count can only be read after every online entry has been consumed, because the two
		// lists sit back to back in the buffer.
		int offlineMemberCount = buffer.readInt();
		for (int i = 0; i < offlineMemberCount; i++) {
			member = ByteLenCodec.readStrIntLen(buffer);
			membersOffline.add(member);
		}

	}

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public List<String> getMembersOnline() {
		return membersOnline;
	}

	/**
	 * deserialize() appends to whatever list was set here.
	 */
	public void setMembersOnline(List<String> membersOnline) {
		this.membersOnline = membersOnline;
	}

	public List<String> getMembersOffline() {
		return membersOffline;
	}

	public void setMembersOffline(List<String> membersOffline) {
		this.membersOffline = membersOffline;
	}

	/**
	 * This runs as a field initializer before any constructor body, so the list exists before
	 * deserialize() runs even though it is declared below.
	 */
	private List<String> membersOffline = new ArrayList<String>();

	@Override
	public MessageHeader getHeader() {
		return this.header;
	}

	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}
}
