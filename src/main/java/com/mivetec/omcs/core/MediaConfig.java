/*
 * Keeps the media settings as public mutable fields on one shared instance. The instance is
 * created eagerly and reached through getInstance, and the private constructor stops any other
 * copy from being made. Callers such as the manager read and write the fields directly, so a
 * change is seen at once by every later reader.
 */
package com.mivetec.omcs.core;

import android.util.Size;

import com.mivetec.omcs.DesktopDeviceRunMode;
import com.mivetec.omcs.VideoCodecType;

class MediaConfig
{
	/**
	 * isBackCamera treats index 0 as the back camera, so with this default of 1 it starts out
	 * false.
	 */
	public int cameraId = 1;

	public Size videoSize = new Size(320, 240);

	public String deviceID;

	public boolean mirrorEnabled = false;

	public boolean outputVideo = true;

	public boolean autoExposure = true;

	public int frameRate = 6;

	public float audioPlayAmplifier = 1F;

	/**
	 * Read only when the manager first builds its audio device, so changing it afterwards does not
	 * swap the device type already built.
	 */
	public boolean useDeviceAEC = false;

	public int videoQuality = 10;

	public boolean showPreview = true;

	public boolean enableEncryption = true;

	public boolean autoRotate = true;

	public DesktopDeviceRunMode runMode = DesktopDeviceRunMode.RunWhenNeed;

	public int bufferCount = 16;

	public int desktopEncodeQuality = 10;

	public float scaleFactor = 0.5F;

	public int cameraEncodeQuality = 10;

	public boolean autoAdjustCameraOutputSize = false;

	public int desktopMaxFPS = 10;

	public int desktopKeyFrameInterval = 1;

	public VideoCodecType videoCodecType = VideoCodecType.H264;

	public boolean sendDesktopFrames = true;

	public int iFrameInterval = 1;

	public boolean enableAudio = true;

	private static MediaConfig instance = new MediaConfig();

	public static MediaConfig getInstance()
	{
		return instance;
	}

	private MediaConfig()
	{

	}

	public boolean isBackCamera()
	{
		return this.cameraId == 0;
	}
}
