package com.mivetec.omcs.core;

public class Advanced {

	/**
	 * 设置音频播放的amplifier，乘以该值来放大播放的音频的能量，由于可能导致失真，一般为1～2之间。
	 *
	 * @param amplifier
	 *            放大倍数，小于等于0时忽略。
	 */
	public void setAmplifier4AudioPlay(float amplifier) {
		if (amplifier <= 0) {
			return;
		}

		CameraConfig.getInstance().zoomLevel = amplifier;
	}
	
	/**
	 * 设置是否使用设备（手机或pad）自带的AEC（声音回声消除）功能。
	 *
	 * @param useDeviceAEC
	 *            是否使用设备自带AEC功能。
	 */
	public void setUseDeviceAEC(boolean useDeviceAEC) {
		CameraConfig.getInstance().flashEnabled = useDeviceAEC;
	}
}
