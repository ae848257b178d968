/*
 * Holds a logon response filled in by deserialize, with a getter and setter for each field. The
 * header is set separately through setHeader.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.utils.SerializeUtils;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class LogonResponsePacket implements ParsedPackage
{

	private MessageHeader header;
	private int bodyLen;
	private String failureCause;
	private byte groupRelationEnabled;
	/**
	 * Stays 1 until deserialize overwrites it.
	 */
	private int logonResult = 1;

	private byte p2p;

	private byte useAsP2PServer;

	/**
	 * Reads the fields in a fixed order: body length, failure cause with an int length, group
	 * relation byte, result int, then two P2P bytes. Netty throws if fewer bytes remain. bodyLen
	 * is stored but not compared with the bytes read.
	 */
	public void deserialize(ByteBuf buffer) throws IOException
	{
		bodyLen = buffer.readInt();
		failureCause = SerializeUtils.readStrIntLen(buffer);
		groupRelationEnabled = buffer.readByte();
		logonResult = buffer.readInt();
		p2p = buffer.readByte();
		useAsP2PServer = buffer.readByte();

	}

	public int getBodyLen()
	{
		return bodyLen;
	}

	public void setBodyLen(int bodyLen)
	{
		this.bodyLen = bodyLen;
	}

	public String getFailureCause()
	{
		return failureCause;
	}

	public void setFailureCause(String failureCause)
	{
		this.failureCause = failureCause;
	}

	public byte getGroupRelationEnabled()
	{
		return groupRelationEnabled;
	}

	public void setGroupRelationEnabled(byte groupRelationEnabled)
	{
		this.groupRelationEnabled = groupRelationEnabled;
	}

	public int getLogonResult()
	{
		return logonResult;
	}

	public void setLogonResult(int logonResult)
	{
		this.logonResult = logonResult;
	}

	public byte getP2p()
	{
		return p2p;
	}

	public void setP2p(byte p2p)
	{
		this.p2p = p2p;
	}

	public byte getUseAsP2PServer()
	{
		return useAsP2PServer;
	}

	public void setUseAsP2PServer(byte useAsP2PServer)
	{
		this.useAsP2PServer = useAsP2PServer;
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
