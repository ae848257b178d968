/*
 * Builds and reads broadcast messages that carry a payload to a group. The sending constructor
 * fills a MessageHeader with the sender, the group as destination, the message ID and the
 * broadcast message type. serialize writes the body into its own buffer, sets the header's body
 * length from it, and returns the header bytes followed by the body. deserialize reads only the
 * body, so the header has to be supplied through setHeader.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

/**
 * Body layout: int bodyLen, int action, int-length content, int-length UTF-8 groupID, int
 * informationType.
 */
class BroadcastRequest implements ParsedPackage, OutgoingMessage {
	/**
	 * Null after the no-argument constructor, so setHeader must be called before serialize.
	 */
	private MessageHeader header;
	/**
	 * Filled only by deserialize. serialize computes its own local value and leaves this field
	 * unchanged.
	 */
	private int bodyLen;
	private ActionTypeOnChannelIsBusy action;
	private byte[] content;
	private String groupID;
	private int informationType;

	public BroadcastRequest() {

	}

	public BroadcastRequest(byte uidLen, int messageID, String userID, ActionTypeOnChannelIsBusy action, byte[] content, String groupID, int informationType) {
		this.header = new MessageHeader(uidLen);
		this.header.setClientType(ClientType.ANDROID.getType());
		this.header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
		this.header.setUserID(userID);
		// The group ID doubles as the header's destination user ID.
		this.header.setDestUserID(groupID);
		this.header.setMessageID(messageID);
		this.header.setMessageType(MessageType.REQ_OR_NOTIFY_BROADCAST.getType());
		this.action=action;
		this.content=content;
		this.groupID=groupID;
		this.informationType=informationType;
	}

	@Override
	public ByteBuf serialize() throws Exception {
		// The body goes into a separate buffer first because the header needs the body length
		// before it is serialized.
		ByteBuf body = BufferUtils.newBuffer();

		// groupID and content must be non-null here.
		byte[] groupIDData = groupID.getBytes("utf-8");
		// bodyLen excludes its own 4 bytes. Example: 10 content bytes and groupID "g1" give
		// 4+10+2+4+4+4 = 28.
		int bodyLen=4/*sizeof(int)*/+ content.length + groupIDData.length+4/*sizeof(int)*/+4+4;
		body.writeInt(bodyLen);

		// action must be non-null here, as must groupID and content.
		body.writeInt(action.getValue());
		SerializeUtils.writeDataWithIntLen(body, content);
		SerializeUtils.writeDataWithIntLen(body, groupIDData);
		body.writeInt(informationType);
		// The header's body length adds back the 4 bytes of the leading bodyLen, e.g. 32.
		header.setMessageBodyLen(4/*sizeof(int)*/ + bodyLen);
		// Header serialization must come after setMessageBodyLen, or the header would carry a
		// stale length.
		ByteBuf ret = header.serialize();
		ret.writeBytes(body);
		return ret;
	}

	@Override
	public void deserialize(ByteBuf buffer) throws IOException {
		// The buffer must already sit just past the header. The stored length is kept as read and
		// is not checked against the fields that follow.
		this.bodyLen = buffer.readInt();
		action = ActionTypeOnChannelIsBusy.getActionTypeByCode(buffer.readInt());
		int len = buffer.readInt();
		// The length is checked against the readable bytes before any bytes are copied.
		if (len < 0 || len > buffer.readableBytes())
			throw new IOException("Invalid content length: " + len);
		content = buffer.readBytes(len).array();
		// The group ID is read with an int length prefix, matching how serialize writes the UTF-8
		// bytes.
		groupID = SerializeUtils.readStrIntLen(buffer);
		informationType = buffer.readInt();
	}

	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public ActionTypeOnChannelIsBusy getAction() {
		return action;
	}

	public void setAction(ActionTypeOnChannelIsBusy action) {
		this.action = action;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public int getInformationType() {
		return informationType;
	}

	public void setInformationType(int informationType) {
		this.informationType = informationType;
	}

	@Override
	public MessageHeader getHeader() {
		return header;
	}

	@Override
	public void setHeader(MessageHeader header) {
		this.header = header;
	}

}
