/*
 * Parses a body that holds a length, a user count and that many strings, each read with
 * ByteLenCodec.readStrIntLen, into a list of user IDs. The header is not read here; it is attached
 * through setHeader.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ContactListResponse implements ParsedPackage {

	private MessageHeader header;
	private int bodyLen;
	private List<String> userList;
	
	@Override
	public void deserialize(ByteBuf buffer)throws IOException{
		this.bodyLen 	= buffer.readInt();
		// A count of zero leaves an empty, non-null list. Otherwise the loop reads exactly count
		// strings and nothing more.
		int count 	= buffer.readInt();
		this.userList = new ArrayList<String>();
		for(int i=0; i<count; i++){
			userList.add(ByteLenCodec.readStrIntLen(buffer));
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

	public MessageHeader getHeader() {
		return header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	
}
