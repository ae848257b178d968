/*
 * Parses a body made of a total body length, which is discarded, followed by a length-prefixed
 * user ID string.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class UserIdMessage
{
     
	private String userID;

	/**
	 * @return the userID
	 */
	public String getUserID() {
		return userID;
	}

	public void deserialize(ByteBuf buffer) throws IOException {
		buffer.readInt();//total bodylen;
		userID=ByteLenCodec.readStrIntLen(buffer);
		
	}

}
