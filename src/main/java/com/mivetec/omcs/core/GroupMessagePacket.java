/*
 * Carries a message addressed to a group, both for sending and after parsing. The sending
 * constructor puts the group ID in the header's destination, takes the message type from the
 * caller, and turns a null tag into an empty one. serialize writes the body to its own buffer,
 * sets the header's body length from it and appends it after the header. deserialize reads the
 * same fields back in the same order.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class GroupMessagePacket implements ParsedPackage, OutgoingMessage
{
	private MessageHeader header;
	private int bodyLen;
	private ActionTypeOnChannelIsBusy action;
	private byte[] content;
	private String groupID;
	private int informationType;
	/**
	 * Defaults to empty so that serialize can encode a tag even when none was given.
	 */
	private String tag = "";

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public GroupMessagePacket()
	{
	}

	public GroupMessagePacket(byte uidLen, int messageID, short messageType, String userID,
			ActionTypeOnChannelIsBusy action, byte[] content, String groupID, int informationType, String tag)
	{
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
		this.header.setUserID(userID);
		this.header.setDestUserID(groupID);
		this.header.setMessageID(messageID);
		this.header.setMessageType(messageType);
		this.action = action;
		this.content = content;
		this.groupID = groupID;
		this.informationType = informationType;

		this.tag = (tag == null ? "" : tag);
	}

	@Override
	public ByteBuf serialize() throws Exception
	{
		ByteBuf messageBody = BufferUtils.newBuffer();
		byte[] groupIDData = this.groupID.getBytes("utf-8");

		byte[] tagData = this.tag.getBytes("utf-8");

		// Counts the bytes after the length int: the action code and the content's length prefix
		// (8), the content, the group ID with its prefix, the information type, and the tag with
		// its prefix; 10 content bytes, group "g1" and no tag give 8+10+4+2+4+4+0 = 32.
		int messageBodyLen = 8 + this.content.length + 4 + groupIDData.length + 4 + 4 + tagData.length;

		messageBody.writeInt(messageBodyLen);
		messageBody.writeInt(action.getValue());
		SerializeUtils.writeDataWithIntLen(messageBody, this.content);
		SerializeUtils.writeDataWithIntLen(messageBody, groupIDData);
		messageBody.writeInt(informationType);

		SerializeUtils.writeDataWithIntLen(messageBody, tagData);

		// Adds the length int itself, giving 36 for the example above.
		header.setMessageBodyLen(4 + messageBodyLen);
		ByteBuf headerBuf = header.serialize();

		headerBuf.writeBytes(messageBody);
		return headerBuf;
	}

	@Override
	public void deserialize(ByteBuf buffer) throws IOException
	{
		bodyLen = buffer.readInt();
		action = ActionTypeOnChannelIsBusy.getActionTypeByCode(buffer.readInt());

		int contentLen = buffer.readInt();
		// Rejects a negative or oversized content length before allocating, so a corrupt length
		// fails with IndexOutOfBoundsException instead of creating an invalid or oversized array.
		if (contentLen < 0 || contentLen > buffer.readableBytes())
			throw new IndexOutOfBoundsException("content length " + contentLen + " exceeds readable bytes "
					+ buffer.readableBytes());
		content = new byte[contentLen];
		buffer.readBytes(content);

		groupID = SerializeUtils.readStrIntLen(buffer);

		informationType = buffer.readInt();

		tag = SerializeUtils.readStrIntLen(buffer);
	}

	public int getBodyLen()
	{
		return bodyLen;
	}

	public void setBodyLen(int bodyLen)
	{
		this.bodyLen = bodyLen;
	}

	public ActionTypeOnChannelIsBusy getAction()
	{
		return action;
	}

	public void setAction(ActionTypeOnChannelIsBusy action)
	{
		this.action = action;
	}

	public byte[] getContent()
	{
		return content;
	}

	public void setContent(byte[] content)
	{
		this.content = content;
	}

	public String getGroupID()
	{
		return groupID;
	}

	public void setGroupID(String groupID)
	{
		this.groupID = groupID;
	}

	public int getInformationType()
	{
		return informationType;
	}

	public void setInformationType(int informationType)
	{
		this.informationType = informationType;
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
