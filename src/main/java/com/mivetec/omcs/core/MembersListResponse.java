/*
 * Parses a reply carrying two lists of member IDs, online then offline; the class only reads and
 * has no serializer.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MembersListResponse implements ParsedPackage
{
	private MessageHeader header;
	private int bodyLen;
	/**
	 * Both lists start empty so that deserialize can append to them without a null check.
	 */
	private List<String> membersOnline = new ArrayList<String>();
	private List<String> membersOffline = new ArrayList<String>();

	/**
	 * Each list is an int count followed by that many strings read by
	 * SerializeUtils.readStrIntLen, and a count of zero or less leaves the list empty. Parsed IDs
	 * are appended, so calling this twice on one instance accumulates both replies.
	 */
	public void deserialize(ByteBuf buffer) throws IOException
	{
		bodyLen = buffer.readInt();
		int membersOnlineCount = buffer.readInt();
		for (int i = 0; i < membersOnlineCount; i++)
		{
			String memberID = SerializeUtils.readStrIntLen(buffer);
			membersOnline.add(memberID);
		}

		int membersOfflineCount = buffer.readInt();
		for (int i = 0; i < membersOfflineCount; i++)
		{
			String memberID = SerializeUtils.readStrIntLen(buffer);
			membersOffline.add(memberID);
		}
	}

	public int getBodyLen()
	{
		return bodyLen;
	}

	public void setBodyLen(int bodyLen)
	{
		this.bodyLen = bodyLen;
	}

	public List<String> getMembersOnline()
	{
		return membersOnline;
	}

	public void setMembersOnline(List<String> membersOnline)
	{
		this.membersOnline = membersOnline;
	}

	public List<String> getMembersOffline()
	{
		return membersOffline;
	}

	public void setMembersOffline(List<String> membersOffline)
	{
		this.membersOffline = membersOffline;
	}

	@Override
	public MessageHeader getHeader()
	{
		return header;
	}

	@Override
	public void setHeader(MessageHeader header)
	{
		this.header = header;
	}

}
