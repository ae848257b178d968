/*
 * Holds one chat member's ID and the camera and microphone connectors attached to it after
 * construction, and hands them out through the IChatUnit accessors. Either connector stays null
 * until its setter is called, and close disconnects whichever ones are present.
 */
package com.mivetec.omcs.mulitChat;

import com.mivetec.omcs.core.CameraConnector;
import com.mivetec.omcs.core.MicrophoneConnector;

public class ChatUnit implements IChatUnit {
	private String memberID;
	private CameraConnector cameraDevice;
	private MicrophoneConnector microphoneDevice;
	
	public void setMicrophoneConnector(MicrophoneConnector microphoneConnector)
	{
		this.microphoneDevice=microphoneConnector;
	}
	
	public void setCameraConnector(CameraConnector cameraConnector)
	{
		this.cameraDevice=cameraConnector;
	}
	
	public ChatUnit( String memberID)
	{
		this.memberID=memberID;
	}
	
	@Override
	public String getMemberID() {
		return this.memberID;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public CameraConnector cameraConnector() {
		return this.cameraDevice;
	}

	@Override
	public MicrophoneConnector microphoneConnector() {
		return this.microphoneDevice;
	}
	
	/**
	 * The null checks let close run on a unit that has only audio, or no devices at all yet.
	 */
	public void close()
	{
		if (this.cameraDevice!=null)
		   this.cameraDevice.disconnect();
		
		if (this.microphoneDevice!=null)
			this.microphoneDevice.disconnect();
	}

}
