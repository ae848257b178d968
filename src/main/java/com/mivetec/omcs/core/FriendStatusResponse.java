/*
 * Parses a friend status body: a body length, a one-byte connected flag and the friend's
 * length-prefixed user ID, read in that order. The header is not read here; it is attached with
 * setHeader.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class FriendStatusResponse implements ParsedPackage {
    private MessageHeader header;
    private int bodyLen;
    private byte connected;
    private String friendUserID;

    @Override
    public void deserialize(ByteBuf bodyText) throws IOException
    {

        this.bodyLen = bodyText.readInt();
        // The byte is kept raw; callers interpret its values.
        this.connected = bodyText.readByte();
        this.friendUserID=SerializeUtils.readStrIntLen(bodyText);
    }

    @Override
    public MessageHeader getHeader()
    {

        return this.header;
    }

    @Override
    public void setHeader(MessageHeader header)
    {
        this.header = header;

    }

    public int getBodyLen()
    {
        return bodyLen;
    }

    public void setBodyLen(int bodyLen)
    {
        this.bodyLen = bodyLen;
    }

    public byte getConnected()
    {
        return connected;
    }

    public void setConnected(byte connected)
    {
        this.connected = connected;
    }

    public String getFriendUserID()
    {
        return friendUserID;
    }

    public void setFriendUserID(String friendUserID)
    {
        this.friendUserID = friendUserID;
    }

}
