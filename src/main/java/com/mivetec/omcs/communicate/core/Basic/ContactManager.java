/*
 * Handles contact-related traffic for the current user. register subscribes it to four incoming
 * message types, and onAction decodes each one into a ContactsEventListener callback. Blob
 * broadcasts arrive in fragments that are collected per sender and blob id until the last one
 * comes. The query methods send a request through sendPackteSync and read the typed response.
 * broadcast and broadcastBlob send without waiting for a reply, and broadcastBlob splits the
 * tagged payload into fixed-size fragments.
 */
package com.mivetec.omcs.communicate.core.Basic;

import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.communicate.common.GroupMates;
import com.mivetec.omcs.communicate.core.ContactsEventListener;
import com.mivetec.omcs.communicate.core.ContactsOutter;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人管理器。此管理器提供了联系人相关操作，包括获取联系人、群发消息和群发blob(二进制大数据块)。
 */
class ContactManager extends BaseOutter implements ContactsOutter
{
	/**
	 * While this is null, onAction decodes nothing and raises no events.
	 */
	private ContactsEventListener eventListener;
	public ContactManager(MessageEngine engine)
	{
		super(engine);
	}

	//按发送者和blobID缓存收到的blob分片，收到最后一个分片后使用TaggedBytes完成反序列化。
	private Map<String, Map<Integer, ByteBuf>> blobBuffers = new HashMap<String, Map<Integer, ByteBuf>>(); 

	@Override
	public void onAction(MessageHeader header, ByteBuf byteBuf)
	{
		// The base class handling runs first, before and regardless of any listener dispatch here.
		super.onAction(header, byteBuf);

		if (this.eventListener != null)
		{
			try {
				if (header.getMessageType() == MessageType.CONTACT_ONLINE.getType())
				{
					if (this.eventListener != null)
					{
						UserIdMessage contract = new UserIdMessage();
						contract.deserialize(byteBuf);
						this.eventListener.contactsConnected(contract.getUserID());
					}
				}
				else if (header.getMessageType() == MessageType.CONTACT_OFFLINE.getType())
				{
					if (this.eventListener != null)
					{
						UserIdMessage contract = new UserIdMessage();
						contract.deserialize(byteBuf);
						this.eventListener.contactsOffline(contract.getUserID());
					}
				}
				else if (header.getMessageType() == MessageType.CONTACT_BROADCAST.getType())
				{
					if (this.eventListener != null)
					{
						ActionContentMessage notify = new ActionContentMessage();
						notify.deserialize(byteBuf);
						notify.setHeader(header);
						// The sender id comes from the header, while the group id and content come
						// from the decoded body.
						this.eventListener.broadcastReceived(header.getUserID() + "", notify.getGroupID(), notify.getInformationType(), notify.getContent());
					}
				}
				else if (header.getMessageType() == MessageType.CONTACT_BROADCAST_BLOB.getType())
				{
					if (this.eventListener != null)
					{
						BlobMessage blob = new BlobMessage();
						blob.deserialize(byteBuf);
						int blobId = blob.getBlobID();
						String senderUID =  header.getUserID();

						// Buffers are keyed first by sender and then by blob id, so two senders
						// using the same blob id do not mix.
						Map<Integer, ByteBuf> map = this.blobBuffers.get(senderUID);
						if (map == null)
						{
							map = new HashMap<Integer, ByteBuf>();
							this.blobBuffers.put(senderUID, map);
						}

						ByteBuf blobBuf = map.get(blobId);
						if (blobBuf == null)
						{
							// The 4096 is only a starting size, and the buffer grows as fragments
							// are written.
							blobBuf = BufferFactory.newBuffer(4096);
							map.put(blobId, blobBuf);
						}
						// Fragments are appended in arrival order, and the fragment index carried
						// by BlobMessage is not used to order them.
						blobBuf.writeBytes(blob.getFragment());

						if (blob.getIsLast() == 1)
						{
							// Trims capacity to the bytes received so TaggedBytes parses only the
							// assembled payload.
							blobBuf.capacity(blobBuf.writerIndex());
							TaggedBytes blobAndTagContract = new TaggedBytes();
							blobAndTagContract.deserialize(blobBuf);
							// The header's destination id is reported in the group id position,
							// which matches broadcastBlob passing groupID as the destination.
							this.eventListener.broadcastReceived(senderUID, header.getDestUserID(), blob.getInformationType(), blobAndTagContract.getMsg());

							// Only this blob's entry is removed, and the sender's map stays in
							// blobBuffers.
							map.remove(blobId);
						}
					}
				} 
			}catch (Exception e) {
			}				
		}
	}

	@Override
	public void register(PacketChannelThread bus)
	{
		super.register(bus);
		// Each of these four types is routed back to onAction.
		bus.registerAction(MessageType.CONTACT_ONLINE.getType(), this);
		bus.registerAction(MessageType.CONTACT_OFFLINE.getType(), this);
		bus.registerAction(MessageType.CONTACT_BROADCAST.getType(), this);
		bus.registerAction(MessageType.CONTACT_BROADCAST_BLOB.getType(), this);
	}

	@Override
	public void setContactsEventListener(ContactsEventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public List<String> getContacts() throws ResponseTimeoutException{

		int messageID = MessageIdGenerator.generateMessageId();

		// A null tag selects the tag constructor, so the body carries online flag 0 and an empty
		// tag.
		ContactListRequest req = new  ContactListRequest(getUIDMaxLen(),messageID, getCurrentUserId(), null);
		SendPacket packet = new SendPacket(req, new UserListResponse());
		ParsedPackage respRecord = this.sendPackteSync(packet);
		if (respRecord != null)
		{
			UserListResponse res = (UserListResponse)respRecord;
			return res.getUserList();
		}

		// When sendPackteSync returns null, the caller gets an empty list rather than null.
		return new ArrayList<String>();
	}

	@Override
	public List<String> getAllOnlineContacts()  throws ResponseTimeoutException {

		int messageID = MessageIdGenerator.generateMessageId();

		// online=true sets flag byte 1, which distinguishes this request from getContacts.
		ContactListRequest req = new  ContactListRequest(getUIDMaxLen(),messageID, getCurrentUserId(), true);
		SendPacket packet = new SendPacket(req, new UserListResponse());
		ParsedPackage respRecord = this.sendPackteSync(packet);
		if (respRecord != null)
		{
			UserListResponse res = (UserListResponse)respRecord;
			
			return res.getUserList();
		}
		return new ArrayList<String>();
	}

	@Override
	public GroupMates getGroupMembers(String groupID) throws ResponseTimeoutException {
		int messageID = MessageIdGenerator.generateMessageId();

		ContactMateRequest req = new  ContactMateRequest(getUIDMaxLen(),messageID, getCurrentUserId(), groupID);
		SendPacket packet = new SendPacket(req, new GroupMembersResponse());
		// Created before the call, so a null response yields a GroupMates with no lists set.
		GroupMates mates = new GroupMates();
		ParsedPackage respRecord = this.sendPackteSync(packet);
		if (respRecord != null)
		{
			GroupMembersResponse resp = (GroupMembersResponse)respRecord;
			mates.setOfflineMates(resp.getMembersOffline());
			mates.setOnlineMates(resp.getMembersOnline());
		}
		return mates;
	}

	@Override
	public void broadcast(String groupID, int broadcastType, byte[] broadcastContent, String tag,ActionTypeOnChannelIsBusy action) {
		int messageID = MessageIdGenerator.generateMessageId();

		ActionContentMessage req = new  ActionContentMessage(getUIDMaxLen(),messageID, MessageType.CONTACT_BROADCAST.getType(), getCurrentUserId()
				,action,broadcastContent, groupID, broadcastType, tag);

		SendPacket packet = new SendPacket(req, null);

		// CONTINUE uses the one-argument send, and any other action uses the overload with false.
		if (action.equals(ActionTypeOnChannelIsBusy.CONTINUE))
			this.sendPackte(packet);
		else
			this.sendPackte(packet,false);

	}

	@Override
	public void broadcastBlob(String groupID, int broadcastType, byte[] blobContent, String tag,int fragmentSize) {
		// A null or empty payload sends nothing.
		if (blobContent == null || blobContent.length == 0)
			return;

		if (groupID == null)
			groupID = "_0";

		TaggedBytes blob = new TaggedBytes(blobContent, tag);
		// The payload and tag are serialized together and fragmented as one byte array, and the
		// receiver rebuilds them with TaggedBytes.
		blobContent = blob.serialize().array();

		// This rounds the fragment count up, and fragmentSize must be positive or the division
		// throws. For example, 10000 bytes with fragmentSize 4096 gives 2 with remainder 1808, so
		// 3 fragments.
		int fragmentLength = blobContent.length / fragmentSize;
		if (blobContent.length % fragmentSize > 0) 
			fragmentLength++;

		// Every fragment shares this blob id, which the receiver uses as its buffer key, while
		// each fragment gets its own message id.
		int blobID = MessageIdGenerator.generateBlobId();

		for (int i = 0; i < fragmentLength; i++)
		{
			int startIndex = i * fragmentSize;
			// The last fragment is clipped to the array end. In the 10000-byte example, fragment 2
			// covers 8192 to 10000, which is 1808 bytes.
			int endIndex = ((i + 1) * fragmentSize > blobContent.length) ? blobContent.length : (i + 1) * fragmentSize;
			int length = endIndex - startIndex;
			byte[] fragmentData = new byte[length];
			System.arraycopy(blobContent, startIndex, fragmentData, 0, length);

			boolean isLast = false;
			// Only the final fragment is flagged, and that flag triggers reassembly on the
			// receiving side.
			if (i == (fragmentLength - 1))
			{
				isLast = true;
			}
			BlobMessage message = new BlobMessage(getUIDMaxLen(),
					MessageIdGenerator.generateMessageId(),
					getCurrentUserId(),
					groupID,
					broadcastType,
					blobID,
					fragmentData,
					i,
					isLast);
			// Overrides whatever type BlobMessage set, so receivers route the fragment to
			// CONTACT_BROADCAST_BLOB.
			message.getHeader().setMessageType(MessageType.CONTACT_BROADCAST_BLOB.getType());
			SendPacket packet = new SendPacket(message, null);
			this.sendPackte(packet);
		}
	}

}
