/*
 * Carries a move of several views on one page by an x and y offset. The wire form is a length
 * prefix, the two deltas, the page id, a view count, and a length-prefixed UTF-8 id for each view.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;

class PageMoveInfo {
	public int pageID;
	public ArrayList<String> views;
	public int deltX;
	public int deltY;

	public PageMoveInfo(){

	}

	public PageMoveInfo(int pageID, ArrayList<String> views, int deltX, int deltY){
		this.pageID=pageID;
		this.views=views;
		this.deltX=deltX;
		this.deltY=deltY;
	}

	public void deSerialize(byte[] info) throws Exception {
		ByteBuf buffer=SerializeHelper.wrappedBuffer(info);
		// 协议长度
		buffer.readInt();
		this.deltX=buffer.readInt();
		this.deltY=buffer.readInt();
		this.pageID=buffer.readInt();

		// A count of 0 yields an empty list rather than null.
		int count=buffer.readInt();

		this.views=new ArrayList<String>();

		for(int i=0;i<count;i++){
			views.add(SerializeUtils.readStrIntLen(buffer));
		}
	}

	public byte[] serialize() throws Exception{

		// Seeds the length with five ints: the prefix, two deltas, the page id and the count. Each
		// id then adds 4 plus its byte length, so ids "a" and "bc" give 20 + 5 + 6 = 31.
		int contractLen = 4 + 4 + 4 + 4 + 4;

		ByteBuf body=BufferUtils.newBuffer();
		// 协议长度(4B)
		body.writeInt(contractLen);

		// 偏移量
		body.writeInt(this.deltX);
		body.writeInt(this.deltY);

		body.writeInt(this.pageID);
		body.writeInt(this.views.size());

		for(int i=0;i<this.views.size();i++){
			String viewID=this.views.get(i);

			byte[] bViewID = viewID.getBytes("utf-8");

			body.writeInt(bViewID.length);
			body.writeBytes(bViewID);

			contractLen+=4+bViewID.length;
		}

		// 回到开头写入实际的协议长度
		body.resetWriterIndex();
		body.writeInt(contractLen);

		// Sized by contractLen, which by the time it is used equals the number of bytes written.
		byte[]result = new byte[contractLen];
		System.arraycopy(body.array(), 0, result, 0, result.length);

		return result;
	}
}
