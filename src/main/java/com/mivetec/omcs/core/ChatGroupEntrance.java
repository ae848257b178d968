/*
 * Joins and leaves multi-party audio or video chat groups over a CustomizeOutter channel. join
 * asks the server for the group's member IDs and adds a ChatUnit per member with a microphone
 * connector, plus a camera connector for video. The group object is created on the first join and
 * reused until exit clears it. exit sends the leave command, disconnects every other member's
 * connectors and drops the group, while exit(memberID) removes one member. The three-argument join
 * and exit(memberID) rely on group already being set.
 */
package com.mivetec.omcs.core;

import android.util.Log;

import com.mivetec.omcs.communicate.core.CustomizeOutter;
import com.mivetec.omcs.mulitChat.ChatType;
import com.mivetec.omcs.mulitChat.ChatUnit;
import com.mivetec.omcs.mulitChat.IChatGroup;
import com.mivetec.omcs.mulitChat.IChatGroupEntrance;
import com.mivetec.omcs.mulitChat.IChatUnit;
import com.mivetec.omcs.proto.ChatGroupContract;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.SerializeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ChatGroupEntrance implements IChatGroupEntrance {
	private ChatGroupImpl group;

	private CustomizeOutter communicator;

	public ChatGroupEntrance(CustomizeOutter outter) {
		communicator = outter;
	}
	@Override
	public IChatGroup join(ChatType chatType, String groupID) {
		// Only the first join creates the group, and later calls reuse it whatever groupID they
		// pass.
		if(this.group==null)
			group = new ChatGroupImpl(groupID, chatType);
		// When the query fails the list is empty, so the group is returned with no members added.
		List<String> list = queryMemberIds(chatType, groupID);
		for (String memberID : list) {
			join(chatType, groupID, memberID);
		}
		return this.group;
	}

	@Override
	public void exit(ChatType chatType, String groupid) {
		ChatGroupContract contract = new ChatGroupContract(chatType, groupid);
		try {
			communicator.send(CommandCodes.EXIT_CHAT_GROUP,
					contract.toBytes());

			String memerbers = "";
			List<IChatUnit> lis = group.getOtherMembers();
			for (Iterator<IChatUnit> iterator = lis.iterator(); iterator.hasNext();) {
				IChatUnit chatUnit = iterator.next();
				if(chatUnit.cameraConnector() != null)
					chatUnit.cameraConnector().disconnect();
				if(chatUnit.microphoneConnector() != null)
					chatUnit.microphoneConnector().disconnect();


				// IDs are appended with no separator, so members A and B are logged as AB.
				memerbers += chatUnit.getMemberID();
			}
			MultimediaManagerImpl.getInstance().getFileLogger().logWithTime(String.format("exitChatGroup -- chatType:%s,groupid:%s,members:%s",
					chatType.toString(), groupid, memerbers));
			// The group is cleared only after sending and disconnecting succeed, so an exception
			// leaves it in place.
			group = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<String> queryMemberIds(ChatType chatType, String groupID) {
		ChatGroupContract contract = new ChatGroupContract(chatType, groupID);
		try {
			return SerializeUtils.readStrList(BufferUtils.wrappedBuffer(communicator.query(
					CommandCodes.QUERY_GROUP_MEMBERS, contract.toBytes())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<String>();
	}

	/**
	 * Reuses an existing unit for memberID and replaces its connectors with new ones: a microphone
	 * for Audio, a microphone and a camera for Video, and nothing for other chat types.
	 */
	public void join(ChatType chatType, String groupID, String memberID) {
		ChatUnit unit = (ChatUnit) group.getMember(memberID);
		if (unit == null) {
			unit = new ChatUnit(memberID);
		}
		if (chatType == ChatType.Audio) {
			MicrophoneConnector microphoneConnector = new MicrophoneConnector();
			unit.setMicrophoneConnector(microphoneConnector);
		} else if (chatType == ChatType.Video) {
			MicrophoneConnector microphoneConnector = new MicrophoneConnector();
			unit.setMicrophoneConnector(microphoneConnector);
			CameraConnector cameraConnector = new CameraConnector();
			unit.setCameraConnector(cameraConnector);
		}

		group.someOneJoin(unit);
	}

	/**
	 * When memberID is not in the group, this only logs.
	 */
	public void exit(String memberID) {
		try {
			// 取某一个群成员 出来
			ChatUnit chatu = (ChatUnit) group.getMember(memberID);
			if (chatu != null) {
				Log.i("ChatGroupEntrance", "获取到成员并退出：" + memberID);
				chatu.close();
				// 将此群组中的成员移除
				group.someOneExit(memberID);
			} else {
				Log.i("ChatGroupEntrance", "获取不到成员：" + memberID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
