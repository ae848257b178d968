/*
 * Holds a recorded voice clip as a list of audio chunks with creator, id, duration and tag.
 * serialize writes the total length, the chunk count, each chunk's length and bytes, the creator
 * string, id, duration and the tag string. The byte[] constructor reads the fields back in that
 * order through SerializeUtils.
 */
package com.mivetec.omcs.shortMessages;

import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeHelper;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioMessage implements Serializable
{
	private boolean animation;

	public boolean isAnimation()
	{
		return animation;
	}

	public void setAnimation(boolean animation)
	{
		this.animation = animation;
	}

	public AudioMessage()
	{

	}

	public AudioMessage(int id, String creator, int span, List<byte[]> audio)
	{
		this.iD = id;
		this.creatorID = creator;
		this.spanInMSecs = span;
		this.audioList = audio;
	}

	public int iD = 0;

	public String creatorID = "";

	/**
	 * 时长（毫秒）
	 */
	public int spanInMSecs = 0;

	public String tag;

	public List<byte[]> audioList = new ArrayList<byte[]>();
	
	public AudioMessage(byte[] data)
	{
		ByteBuf buffer = BufferUtils.wrappedBuffer(data);
		buffer.readInt();
		// A parse failure is only printed, so fields already read stay set and the rest keep their
		// initial values.
		try
		{
			this.audioList = SerializeUtils.readByteList(buffer);
			this.creatorID = SerializeUtils.readStrIntLen(buffer);
			this.iD = buffer.readInt();
			this.spanInMSecs = buffer.readInt();
			this.tag = SerializeUtils.readStrIntLen(buffer);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public byte[] serialize() throws Exception
	{
		ByteBuf body = SerializeHelper.newBuffer();
		int totalLength = 0;
		// This is a placeholder for the total length, which is overwritten once every field has
		// been counted.
		body.writeInt(0);
		// The first 4 counts this header and the second counts the chunk-count int written below.
		totalLength += 4;
		totalLength += 4;
		if (this.audioList == null)
		{
			body.writeInt(0);
		}
		else
		{
			body.writeInt(this.audioList.size());
			for (int i = 0; i < this.audioList.size(); i++)
			{
				body.writeInt(this.audioList.get(i).length);
				totalLength += 4;
				body.writeBytes(this.audioList.get(i));
				totalLength += this.audioList.get(i).length;
			}
		}

		// A null string is replaced on the object itself so that it encodes as an empty string of
		// length 0.
		if (this.creatorID == null)
		{
			this.creatorID = "";
		}
		byte[] textBytes = this.creatorID.getBytes("utf-8");
		body.writeInt(textBytes.length);
		totalLength += 4;
		body.writeBytes(textBytes);
		totalLength += textBytes.length;

		body.writeInt(this.iD);
		totalLength += 4;

		body.writeInt(this.spanInMSecs);
		totalLength += 4;

		if (this.tag == null)
		{
			this.tag = "";
		}
		textBytes = this.tag.getBytes("utf-8");
		body.writeInt(textBytes.length);
		totalLength += 4;
		body.writeBytes(textBytes);
		totalLength += textBytes.length;

		// Rewinds the writer index to overwrite the leading placeholder. With one 10-byte chunk,
		// creator "ab" and no tag, the total is 4+4+4+10+4+2+4+4+4 = 40.
		body.resetWriterIndex();
		body.writeInt(totalLength);

		return body.array();
	}
}
