/*
 * Tracks one chat group's members in a concurrent map keyed by member ID. It tells an optional
 * listener when someone other than the current user joins or exits. The current user's ID is read
 * from the MultimediaManagerImpl singleton on each call. clear must be the last call, since it
 * sets the member map to null.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.mulitChat.ChatType;
import com.mivetec.omcs.mulitChat.ChatUnit;
import com.mivetec.omcs.mulitChat.IChatGroup;
import com.mivetec.omcs.mulitChat.IChatGroupEventListener;
import com.mivetec.omcs.mulitChat.IChatUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ChatGroupImpl implements IChatGroup {
	private Map<String, ChatUnit> members = new ConcurrentHashMap<String, ChatUnit>();
	private ChatType chatType;
	private String groupId;
	private IChatGroupEventListener eventListener;

	public ChatGroupImpl(String groupID, ChatType chatType) {
		super();
		this.groupId = groupID;
		this.chatType = chatType;
	}

	public void setChatGroupEventListener(IChatGroupEventListener eventListener)
	{
		this.eventListener = eventListener;
	}
	
	public String getGroupID() {
		return this.groupId;
	}

	/**
	 * Returns null for an unknown ID rather than throwing.
	 */
	public IChatUnit getMember(String userID) {
		if (this.members.containsKey(userID))
		{
			return this.members.get(userID);
		}
		else
		{
			return null;
		}
	}

	public IChatUnit getMyChatUnit() {
		return this.getMember(MultimediaManagerImpl.getInstance()
				.getCurrentUserID());
	}

	/**
	 * Builds a fresh list on each call, skipping the unit whose ID equals the current user's ID.
	 */
	public List<IChatUnit> getOtherMembers() {
		List<IChatUnit> list = new ArrayList<IChatUnit>();
		for (IChatUnit u : this.members.values()) {
			if (!u.getMemberID().equals(
					MultimediaManagerImpl.getInstance().getCurrentUserID())) {
				list.add(u);
			}
		}
		return list;
	}

	public void someOneJoin(ChatUnit chatUnit) {
		// A second join with the same ID replaces the stored unit, and the listener is still
		// notified again.
		this.members.put(chatUnit.getMemberID(), chatUnit);
		// The current user is stored but never announced to the listener.
		if (!chatUnit.getMemberID().equals(MultimediaManagerImpl.getInstance().getCurrentUserID()))
		{
			if(this.eventListener != null)
			{
				this.eventListener.someoneJoin(chatUnit);
			}
		}
	}

	public void someOneExit(String userID) {
		// The current user's own exit is ignored, so its unit stays in the map.
		if(userID.equals(MultimediaManagerImpl.getInstance().getCurrentUserID()))
		{
			return;
		}
		
		if (!this.members.containsKey(userID))
		{
			return;
		}
		
		// The unit is fetched before removal so the listener still receives it.
		ChatUnit chatUnit = this.members.get(userID);
		this.members.remove(userID);
		if(this.eventListener != null)
		{
			this.eventListener.someoneExit(chatUnit);
		}
	}

	public void clear()
	{
		this.eventListener = null;
		this.members.clear();
		this.members = null;
	}
}
