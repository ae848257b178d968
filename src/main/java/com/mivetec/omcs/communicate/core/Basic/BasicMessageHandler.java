/*
 * Client-side handler for the basic session messages. register subscribes it on the packet bus for
 * incoming ping requests and forced-out or kicked-out notices, which onAction answers or reacts
 * to. The remaining methods build a request with a fresh message ID and the current user ID, then
 * send it. They use sendPackte without waiting, or sendPackteSync, which blocks and returns the
 * reply parsed into the response object given in the SendPacket. Each synchronous method turns a
 * null reply into its own default result.
 */
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.communicate.common.AgileIPE;
import com.mivetec.omcs.communicate.core.BasicEventListener;
import com.mivetec.omcs.communicate.core.BasicOutter;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

class BasicMessageHandler extends BaseOutter implements BasicOutter
{
	/**
	 * There is a single listener; each call to addBasicEventListener replaces the previous one.
	 */
	private BasicEventListener eventListener;
	@Override
	public void addBasicEventListener(BasicEventListener basicEventListener)
	{
		eventListener = basicEventListener;
	}

	public BasicMessageHandler(MessageEngine engine)
	{
		super(engine);
	}

	@Override 
	public void onAction(MessageHeader header, ByteBuf byteBuf)
	{
		super.onAction(header, byteBuf);
		
		MessageType type = MessageType.getMessageTypeByCode(header.getMessageType());
		switch (type)
		{
		case REQ_PING:
			{
				String targetUserID = header.getUserID();
				String userID = header.getDestUserID();
				int messageID = header.getMessageID();
				// Answers a peer's ping with the same message ID and the two user IDs swapped, so
				// the reply goes back to the sender.
				PingAckPackage pingAck = new PingAckPackage(this.getUIDMaxLen(),messageID, userID, targetUserID);
				this.sendPackte(new SendPacket(pingAck, null));
				break;
			}
			case BE_FORCED_OUT_NOTIFY:
			{
						// The engine is closed before the listener is told, so listener code runs
						// after close has returned.
						this.engine .close();
						if (this.eventListener != null)
						{
							this.eventListener.beingPushedOut();
						}
					break;
			}
			case BE_KICKED_OUT_NOTIFY:
			{
					this.engine .close();
					if (this.eventListener != null)
					{
						this.eventListener.beingKickedOut();
					}

				    break;
			}
			default:
				break;
		}
	}

	/**
	 * Registers this handler for the three message types that onAction has cases for; any other
	 * type falls to the default branch and does nothing.
	 */
	@Override
	public void register(PacketChannelThread bus)
	{
		super.register(bus);

		bus.registerAction(MessageType.BE_FORCED_OUT_NOTIFY.getType(),this);
		bus.registerAction(MessageType.BE_KICKED_OUT_NOTIFY.getType(),this);
		bus.registerAction(MessageType.REQ_PING.getType(),this);
	}

	

	@Override
	public AgileIPE getMyIPE() throws ResponseTimeoutException
	{
		MyIpRequest req = new MyIpRequest(this.getUIDMaxLen(),
				MessageIdGenerator.generateMessageId(), 
				super.getCurrentUserId());
		SendPacket packet = new SendPacket(req, new AddressResponse());
		ParsedPackage respRecord = this.sendPackteSync(packet);
		// A null reply yields null rather than an address.
		if (respRecord != null) 
		{
			AddressResponse resp = (AddressResponse) respRecord;
			AgileIPE addr = new AgileIPE();
			addr.setIp(resp.getIp());
			addr.setPort(resp.getPort());
			return addr;
		} else
			return null;

	}

	@Override
	public List<String> getAllOnlineUsers() throws ResponseTimeoutException
	{
		OnlineUsersRequest req = new OnlineUsersRequest(this.getUIDMaxLen(),
				MessageIdGenerator.generateMessageId(), 
				super.getCurrentUserId());
		SendPacket packet = new SendPacket(req, new UserListPackage());
		ParsedPackage respRecord = this.sendPackteSync(packet);
		// No reply gives an empty list, not null.
		if (respRecord != null) 
		{
			UserListPackage resp = (UserListPackage) respRecord;
			return resp.getUserList();
		} else
			return new ArrayList<String>();
	}

	@Override
	public boolean  isUserOnline(String userID) throws ResponseTimeoutException {
		UserOnlineQueryPackage req = new UserOnlineQueryPackage(this.getUIDMaxLen(),
				MessageIdGenerator.generateMessageId(), 
				super.getCurrentUserId(), 
				userID);
		SendPacket packet = new SendPacket(req, new OnlineStatusPackage());
		ParsedPackage record = this.sendPackteSync(packet);
		// A missing reply is reported as offline.
		if (record == null)
			return false;

		OnlineStatusPackage resp = (OnlineStatusPackage) record;
		// A status value of 1 means online; any other value counts as offline.
		return resp.getOnline() == 1;
	}

	/**
	 * Sends a header-only heartbeat without a response object to fill.
	 */
	@Override
	public void sendHeartBeatMessage() 
	{
		HeartbeatRequest req = new HeartbeatRequest(this.getUIDMaxLen(), 
				MessageIdGenerator.generateMessageId(), 
				super.getCurrentUserId());
		SendPacket packet = new SendPacket(req, null);
		this.sendPackte(packet,false);
	}

	/**
	 * Measures wall-clock time around the blocking send, in milliseconds; the reply content is not
	 * read. The elapsed time is returned only when it is under 2000 ms: 350 ms gives 350, while
	 * 2500 ms gives -1.
	 */
	@Override
	public int ping() throws ResponseTimeoutException {
		long pingStart = System.currentTimeMillis();
		PingMessage req = new PingMessage(this.getUIDMaxLen(), 
				MessageIdGenerator.generateMessageId(), 
				super.getCurrentUserId());
		SendPacket packet = new SendPacket(req, new HeaderOnlyResponse());

		this.sendPackteSync(packet);

		long pingFinish =System.currentTimeMillis();
		int interval = (int) (pingFinish - pingStart);
		if (interval < 2000)
			return (int) (pingFinish - pingStart);
		else
			return -1;
	}

	/**
	 * Same timing rule as ping(), but the ping is addressed to targetUserID.
	 */
	@Override
	public int ping(String targetUserID) throws ResponseTimeoutException
	{
		long pingStart = System.currentTimeMillis();
		PingMessage req = new PingMessage(this.getUIDMaxLen(), 
				MessageIdGenerator.generateMessageId(), 
				super.getCurrentUserId(), 
				targetUserID);
		SendPacket packet = new SendPacket(req, new HeaderOnlyResponse());
		this.sendPackteSync(packet);
		long pingFinish = System.currentTimeMillis();
		int interval = (int) (pingFinish - pingStart);
		if (interval < 2000)
			return (int) (pingFinish - pingStart);
		else
			return -1;
	}

	/**
	 * Sends a kick-out request for targetUserID without waiting for a reply.
	 */
	@Override
	public void kickOut(String targetUserID)
	{
		KickOutPackage req = new KickOutPackage(this.getUIDMaxLen(),
				MessageIdGenerator.generateMessageId(), 
				super.getCurrentUserId(),
				targetUserID);
		SendPacket packet = new SendPacket(req, null);
		this.sendPackte(packet);
	}

}
