/*
 * Reads a tag string and its integer type from a length-prefixed message; the tag comes first on
 * the wire, then the type.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class TagInfo {
	public int type;
	public String tag;

	public TagInfo(){

	}

	public TagInfo(int type, String tag){
		this.type=type;
		this.tag=tag;
	}

	public void deSerialize(byte[] info) throws Exception {
		ByteBuf buffer=SerializeHelper.wrappedBuffer(info);
		// 协议长度
		buffer.readInt();
		this.tag= SerializeUtils.readStrIntLen(buffer);
		this.type= buffer.readInt();
	}
}
