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

class ChatGroupImpl implements IChatGroup
{

	public ChatGroupImpl(String groupID, ChatType chatType)
	{
		this.groupID = groupID;
		this.chatType = chatType;
	}

	private IChatGroupEventListener listener;
	private String groupID;
	private Map<String, ChatUnit> members = new ConcurrentHashMap<String, ChatUnit>();

	private ChatType chatType;

	@Override
	public void setChatGroupEventListener(IChatGroupEventListener listener)
	{
		this.listener = listener;
	}

	@Override
	public String getGroupID()
	{
		return groupID;
	}

	@Override
	public IChatUnit getMember(String userID)
	{

		if (members.containsKey(userID))
			return members.get(userID);
		return null;

	}

	@Override
	public IChatUnit getMyChatUnit()
	{
		return getMember(MultimediaManagerImpl.getInstance().getCurrentUserID());
	}

	@Override
	public List<IChatUnit> getOtherMembers()
	{
		List<IChatUnit> list = new ArrayList<IChatUnit>();
		for (IChatUnit chatUnit : members.values())
		{
			if (!(chatUnit.getMemberID().equals(MultimediaManagerImpl.getInstance().getCurrentUserID())))
			{
				list.add(chatUnit);
			}
		}
		return list;
	}

	public void someOneJoin(ChatUnit chatUnit)
	{

		members.put(chatUnit.getMemberID(), chatUnit);
		if (!chatUnit.getMemberID().equals(MultimediaManagerImpl.getInstance().getCurrentUserID()))
			if (listener != null)
				listener.someoneJoin(chatUnit);

	}

	public void someOneExit(String userID)
	{
		if (userID.equals(MultimediaManagerImpl.getInstance().getCurrentUserID()))
			return;

		if (!members.containsKey(userID))
			return;

		ChatUnit chatUnit = members.get(userID);
		members.remove(userID);
		if (this.listener != null)
			listener.someoneExit(chatUnit);
	}

	public void clear()
	{
		listener = null;
		members.clear();
		members = null;
	}

}
