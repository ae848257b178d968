package com.mivetec.omcs.core;

import android.util.Size;

import com.mivetec.omcs.DesktopDeviceRunMode;

class CameraConfig
{
	public int cameraFacing = 1;

	public Size previewSize = new Size(320, 240);

	public String deviceID;

	public boolean mirrorEnabled = false;

	public boolean autoFocus = true;

	public boolean autoExposure = true;

	public int frameRate = 6;

	public float zoomLevel = 1F;

	public boolean flashEnabled = false;

	public int captureIntervalMs = 10;

	public boolean showPreview = true;

	public boolean useHardwareCodec = true;

	public boolean autoRotate = true;

	public DesktopDeviceRunMode runMode = DesktopDeviceRunMode.RunWhenNeed;

	public int bufferCount = 16;

	public int frameBufferSize = 10;

	public float scaleFactor = 0.5F;

	private static CameraConfig instance = new CameraConfig();

	public static CameraConfig getInstance()
	{
		return instance;
	}

	private CameraConfig()
	{

	}

	public boolean isBackCamera()
	{
		return this.cameraFacing == 0;
	}
}
