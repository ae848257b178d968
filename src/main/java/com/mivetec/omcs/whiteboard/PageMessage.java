/*
 * Frames a whole Page as a message behind a 4-byte length prefix; serialize writes the page's
 * bytes after the prefix, and deSerialize skips the prefix and rebuilds the page.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

class PageMessage {
	public Page page;

	public PageMessage(){

	}

	public PageMessage(Page page){
		this.page=page;
	}

	public void deSerialize(byte[] info) throws Exception {
		ByteBuf buffer=SerializeHelper.wrappedBuffer(info);
		// 协议长度
		buffer.readInt();
		this.page=new Page();
		page.deSerialize(buffer);
	}

	/**
	 * The length counts its own 4 bytes plus the page bytes, so a 96-byte page gives 100.
	 */
	public byte[] serialize() throws Exception {

		byte[] datas= null;
		datas = this.page.serialize();
		int contractLen= 4 + datas.length;


		ByteBuf body=BufferUtils.newBuffer();
		// 协议长度(4B)
		body.writeInt(contractLen);

		// 页信息
		body.writeBytes(datas);

		byte[]result = new byte[body.readableBytes()];
		System.arraycopy(body.array(), 0, result, 0, result.length);

		return result;
	}
}
