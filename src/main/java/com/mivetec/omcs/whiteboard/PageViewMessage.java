/*
 * Pairs a page id with one shape for transport. The shape's type name goes ahead of its serialized
 * data so that WhiteboardUtils.getView can pick the class to rebuild on read.
 */
package com.mivetec.omcs.whiteboard;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;

import io.netty.buffer.ByteBuf;

class PageViewMessage {
	public int id;
	public BaseShape view;

	public PageViewMessage(){

	}

	public PageViewMessage(int id,BaseShape view){
		this.id=id;
		this.view=view;
	}

	public void deSerialize(byte[] info) throws Exception {
		ByteBuf buffer=SerializeHelper.wrappedBuffer(info);
		// 协议长度
		buffer.readInt();
		this.id=buffer.readInt();
		this.view= WhiteboardUtils.getView(buffer);

	}

	/**
	 * The length counts the prefix, the page id, the name length and the name bytes plus the shape
	 * data; a 4-byte name with 50 bytes of data gives 66.
	 */
	public byte[] serialize() throws Exception {

		int contractLen;

		String typeName=WhiteboardUtils.getViewType(this.view);

		byte[] b_typeName=typeName.getBytes("utf-8");


		byte[] datas= null;
		datas = view.serialize();

		contractLen= 4 + 4 + 4+ b_typeName.length + datas.length;

		ByteBuf body=BufferUtils.newBuffer();
		// 协议长度(4B)
		body.writeInt(contractLen);

		// 页ID(4B)
		body.writeInt(id);

		// 类型名称字节长度(4B)
		body.writeInt(b_typeName.length);

		// 类型名称字节数组
		body.writeBytes(b_typeName);

		// 序列化的数据
		body.writeBytes(datas);

		byte[]result = new byte[body.readableBytes()];
		System.arraycopy(body.array(), 0, result, 0, result.length);

		return result;
	}
}
