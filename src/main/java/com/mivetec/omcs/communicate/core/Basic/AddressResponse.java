/*
 * Holds the server's reply to a my-IP request. deserialize reads the body after the header has
 * been parsed, and the header is attached separately through setHeader;
 * BasicMessageHandler.getMyIPE copies the IP and port into an AgileIPE.
 */
package com.mivetec.omcs.communicate.core.Basic;

import io.netty.buffer.ByteBuf;

import java.io.IOException;

class AddressResponse implements ParsedPackage 
{
	private MessageHeader header;
	private int bodyLen;
	private String ip;
	private int port;

	/**
	 * The body is read in this order: a 4-byte body length, the IP as an int-length-prefixed
	 * string, then a 4-byte port.
	 */
	@Override
	public void deserialize(ByteBuf buffer) throws IOException
	{

		this.bodyLen = buffer.readInt();
		
		this.ip = ByteLenCodec.readStrIntLen(buffer);
		this.port = buffer.readInt();
	}
	
	public int getBodyLen() {
		return bodyLen;
	}

	public void setBodyLen(int bodyLen) {
		this.bodyLen = bodyLen;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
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
