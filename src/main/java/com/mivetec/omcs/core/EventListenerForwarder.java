/*
 * Relays the engine's interruption, rebuild-start and relogon-completed events to an
 * IConnectionEventListener held in a public field; while that field is null, those events are
 * dropped.
 */
package com.mivetec.omcs.core;

import com.mivetec.omcs.IConnectionEventListener;
import com.mivetec.omcs.communicate.common.LogonResponse;
import com.mivetec.omcs.communicate.core.EngineEventListener;

class EventListenerForwarder implements EngineEventListener
{

	/**
	 * Set directly by callers and checked for null before each relay.
	 */
	public IConnectionEventListener listener;

	@Override
	public void connectionInterrupted()
	{
		if (listener != null)
			listener.connectionInterrupted();
	}

	@Override
	public void connectionRebuildStart()
	{
		if (listener != null)
			listener.connectionRebuildStart();
	}

	@Override
	public void messageReceived(String sourceUserID, int messageType, byte[] message, String tag)
	{

	}

	@Override
	public void relogonCompleted(LogonResponse logonResp)
	{
		if (listener != null)
			listener.relogonCompleted(logonResp);
	}

}
