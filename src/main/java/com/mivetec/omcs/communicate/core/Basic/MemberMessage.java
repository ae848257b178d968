package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class  MemberMessage implements ParsedPackage
{
	private MessageHeader header;
     
	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		bodyLen=buffer.readInt();
		memberID=ByteLenCodec.readStrIntLen(buffer);
		
	}
	private int bodyLen;
	/**
	 * @return the bodyLen
	 */
	public int getBodyLen() {
		return bodyLen;
	}
	/**
	 * @param bodyLen the bodyLen to set
	 */
	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}
	/**
	 * @return the memberID
	 */
	public String getMemberID() {
		return memberID;
	}
	/**
	 * @param memberID the memberID to set
	 */
	public void setMemberID(String memberID) {
		this.memberID = memberID;
	}
	private String memberID;

	@Override
	public MessageHeader getHeader() {
		return header;
	}
	
	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}


}
