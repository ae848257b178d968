/*
 * Static helpers that wrap group operations in contracts and pass them to the engine's customize
 * outter under fixed negative message codes. Join, quit and fire are one-way sends that swallow
 * any exception. The two broadcasts also send one-way but let exceptions propagate. Recruit is the
 * only call that waits on a query and reads a reply.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.communicate.common.ActionTypeOnChannelIsBusy;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;
import com.mivetec.omcs.proto.BroadcastAudioContract;
import com.mivetec.omcs.proto.BroadcastContract;
import com.mivetec.omcs.proto.GroupContract;
import com.mivetec.omcs.proto.RecruitOrFireContract;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

public class DynamicGroupOutter 
{
	/**
	 * Message type codes; each public method below passes one of these to send or query.
	 */
	public static final int RECRIT = -187;
	public static final int FIRE = -186;

	public static final int JOINGROUP = -197;
	public static final int QUITGROUP = -196;

	public static final int BroadcastAudioByServer = -180;
	public static final int BroadcastByServer = -188;
	public static final int Broadcast = -189;

	public static void JoinGroup(String groupID) 
	{
		try
		{
			GroupContract contract = new GroupContract(groupID);
			EngineFactory.getSingleton().getCustomizeOutter().send(JOINGROUP, contract.toBytes());
		}
		catch(Exception ex)
		{

		}
	}

	public static void QuitGroup(String groupID) 
	{
		try
		{
			GroupContract contract = new GroupContract(groupID);
			EngineFactory.getSingleton().getCustomizeOutter().send(QUITGROUP, contract.toBytes());
		}
		catch(Exception ex)
		{
			
		}
	}

	public static void BroadcastByServer(String groupID, int broadcastType, byte[] broadcastContent) 
	{
		// The sender is the engine's current user, and the broadcast uses the CONTINUE action when
		// the channel is busy.
		BroadcastContract contract = new BroadcastContract(EngineFactory.getSingleton().getCurrentUserID(), groupID, broadcastType, broadcastContent, ActionTypeOnChannelIsBusy.CONTINUE, false);
		EngineFactory.getSingleton().getCustomizeOutter().send(BroadcastByServer, contract.toBytes());
	}

	public static void BroadcastAudioByServer(String groupID, byte[] audioData) 
	{
		BroadcastAudioContract contract = new BroadcastAudioContract(EngineFactory.getSingleton().getCurrentUserID(), groupID, audioData);
		EngineFactory.getSingleton().getCustomizeOutter().send(BroadcastAudioByServer, contract.toBytes());
	}
	
	public static boolean Recruit(String groupID, String memberID) 
	{
		try
		{
			RecruitOrFireContract lastRecruitOrFireContract = new RecruitOrFireContract(groupID, memberID);

			// query returns the reply bytes, and the first byte is read as the result. Any
			// failure, including an empty reply that readBoolean cannot read, returns false.
			byte[] response = EngineFactory.getSingleton().getCustomizeOutter().query(RECRIT, lastRecruitOrFireContract.toBytes());
			ByteBuf buffer = BufferUtils.wrappedBuffer(response);
			return buffer.readBoolean();
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	public static void Fire(String groupID, String memberID) 
	{
		try
		{
			RecruitOrFireContract fireContract = new RecruitOrFireContract(groupID, memberID);
			EngineFactory.getSingleton().getCustomizeOutter().send(FIRE, fireContract.toBytes());
		}
		catch(Exception ex)
		{
			
		}
	}
}
