/*
 * Builds a kick-out request from userID to a fixed destination, with the target user's ID in its
 * body; serialize writes the header followed by the body.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.core.Basic.ClientType;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

class KickOutRequest implements OutgoingMessage {
	 private MessageHeader header;
	    private String targetUserID;

	    public KickOutRequest(byte maxLenUserID, int messageID, String userID, String targetUserID) {
	        this.header = new MessageHeader(maxLenUserID);
	        this.header.setClientType(ClientType.ANDROID.getType());
	        this.header.setStartToken(MessageHeader.DEFAULT_START_TOKEN);
	        this.header.setUserID(userID);
	        this.header.setDestUserID("_0");
	        this.header.setMessageID(messageID);
	        this.header.setMessageType(MessageType.REQ_KICK_OUT.getType());

	        this.targetUserID = targetUserID;
	    }

	    @Override
	    public ByteBuf serialize() throws Exception
	    {
	        ByteBuf body = BufferUtils.newBuffer();

	        byte[] data = this.targetUserID.getBytes("utf-8");
	        // bodyLen counts a 4-byte length prefix plus the UTF-8 ID, and the header's body
	        // length adds the 4 bytes of the bodyLen int itself: target "abc" gives 7 and 11.
	        int bodyLen = 4 + data.length;
	        body.writeInt(bodyLen);
	        SerializeUtils.writeDataWithIntLen(body,data);

	        // Must be set before the header is serialized, since the header writes its body
	        // length.
	        header.setMessageBodyLen(4 + bodyLen);

	        ByteBuf h = this.header.serialize();
	        h.writeBytes(body);
	        return h;
	    }

	    /**
	     * Reads and writes the kick target, not the header's userID.
	     */
	    public String getUserID()
	    {
	        return this.targetUserID;
	    }

	    public void setUserID(String uerID)
	    {
	        this.targetUserID= uerID;
	    }

	    @Override
	    public MessageHeader getHeader()
	    {
	        return header;
	    }

	    public void setHeader(MessageHeader header)
	    {
	        this.header = header;
	    }

}
