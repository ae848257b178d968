/*
 * Names the destination user of a built session and encodes it as a total length, the id's UTF-8
 * byte length and the id bytes.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class SessionBuiltContract
{
	private String destUserID;

	public SessionBuiltContract()
	{

	}

	public SessionBuiltContract(String destUserID)
	{
		this.setDestUserID(destUserID);
	}

	public String getDestUserID()
	{
		return destUserID;
	}

	public void setDestUserID(String destUserID)
	{
		this.destUserID = destUserID;
	}

	public byte[] toBytes() throws Exception
	{
		ByteBuf buf = BufferUtils.newBuffer();

		// destUserID must be set first, since the no-argument constructor leaves it null.
		byte[] destUserIDBytes = this.destUserID.getBytes("utf-8");

		// 8 is the total-length and id-length ints, so a three-byte id such as "bob" gives 11.
		int totalCount = 8 + destUserIDBytes.length;
		buf.writeInt(totalCount);

		buf.writeInt(destUserIDBytes.length);
		buf.writeBytes(destUserIDBytes);
		buf.capacity(buf.writerIndex());
		return buf.array();
	}
}
