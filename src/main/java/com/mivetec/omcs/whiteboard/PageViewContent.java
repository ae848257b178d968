/*
 * Reads, from a length-prefixed message, a text content string together with the page id and view
 * id it belongs to; the order on the wire is content, page id, view id.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class PageViewContent {
	public int id;
	public String viewID;
	public String content;

	public PageViewContent(){

	}

	public PageViewContent(int id,String viewID,String content){
		this.id=id;
		this.viewID=viewID;
		this.content=content;
	}

	public void deSerialize(byte[] info) throws Exception {
		ByteBuf buffer=SerializeHelper.wrappedBuffer(info);
		// 协议长度
		buffer.readInt();
		this.content= SerializeUtils.readStrIntLen(buffer);
		this.id=buffer.readInt();
		this.viewID=SerializeUtils.readStrIntLen(buffer);

	}
}
