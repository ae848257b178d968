package com.mivetec.omcs.core;

import android.util.Size;

import com.mivetec.omcs.DesktopDeviceRunMode;
import com.mivetec.omcs.VideoCodecType;

class AppConfig2
{
	public int cameraId = 1;

	public Size videoSize = new Size(320, 240);

	public String deviceID;

	public boolean mirrorEnabled = false;

	public boolean enableDesktopCapture = true;

	public boolean autoExposure = true;

	public int frameRate = 6;

	public float scale = 1F;

	public boolean enableRecording = false;

	public int videoQuality = 10;

	public boolean showPreview = true;

	public boolean enableEncryption = true;

	public boolean autoRotate = true;

	public DesktopDeviceRunMode runMode = DesktopDeviceRunMode.RunWhenNeed;

	public int bufferCount = 16;

	public int videoBitrateLevel = 10;

	public float scaleFactor = 0.5F;

	public int audioQuality = 10;

	public boolean enableMouseCapture = false;

	public int audioBitrateLevel = 10;

	public int audioFrameIntervalMs = 1;

	public VideoCodecType videoCodecType = VideoCodecType.H264;

	public boolean sendDesktopFrames = true;

	public int iFrameInterval = 1;

	public boolean enableAudio = true;

	private static AppConfig2 instance = new AppConfig2();

	public static AppConfig2 getInstance()
	{
		return instance;
	}

	private AppConfig2()
	{

	}

	public boolean isBackCamera()
	{
		return this.cameraId == 0;
	}
}
