/*
 * Encodes a group id and a member id as a length-prefixed message of two UTF-8 strings, each
 * preceded by its byte length; this class only encodes.
 */
package com.mivetec.omcs.proto;

import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class RecruitOrFireContract
{
	private String groupId = "";

	private String memberId = "";

	public RecruitOrFireContract(String groupId, String memberId)
	{
		this.groupId = groupId;
		this.memberId = memberId;
	}

	public byte[] toBytes() throws Exception
	{
		ByteBuf buf = BufferUtils.newBuffer();

		byte[] gIdBytes = this.groupId.getBytes("utf-8");
		byte[] mIdBytes = this.memberId.getBytes("utf-8");

		// 8 covers the total and group-length ints and 4 the member-length int, so ids "g1" and
		// "m22" give 8 + 2 + 4 + 3 = 17.
		int totalCount = 8 + gIdBytes.length + 4 + mIdBytes.length;
		buf.writeInt(totalCount);

		buf.writeInt(gIdBytes.length);
		buf.writeBytes(gIdBytes);
		buf.writeInt(mIdBytes.length);
		buf.writeBytes(mIdBytes);

		buf.capacity(buf.writerIndex());
		return buf.array();
	}
}
