package com.mivetec.omcs;

/**
 * Set through setDeviceListener; both kinds of data arrive as plain byte arrays.
 */
public interface IDeviceListener {

    /**
     * Occur when got the microphone device's audio data.
     */
    void onMicrophoneData(byte[] pCMData);

    /**
     * Occur when got the camera device's video data.
     */
    void onCameraData(byte[] h26XData);
}
