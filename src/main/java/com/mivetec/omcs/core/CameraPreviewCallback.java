/*
 * Takes each camera preview frame while video output is on, sending is allowed, camera guests
 * exist and the channel is not busy. It orients the frame and queues it on a VideoEncodeThread
 * started in the constructor. Frames are throttled to a minimum interval, and stop ends the
 * encoder thread.
 */
package com.mivetec.omcs.core;

import android.hardware.Camera;

import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;

import java.util.List;

class CameraPreviewCallback implements Camera.PreviewCallback {
    private static final String TAG = "CameraPreviewCallBack";
    private static final int FRAME_RATE = 12;
    /**
     * 1000 / 12 is 83 in integer arithmetic, so frames closer than 83 ms to the last one handled
     * are dropped.
     */
    private static final int MIN_FRAME_INTERVAL_MS = 1000 / FRAME_RATE;

    private VideoEncodeThread encodeThread;

    private int previewWidth;
    private int previewHeight;
    /**
     * Selects the NV21 semi-planar helpers when true and the planar YUV420 helpers otherwise.
     */
    private boolean nv21 = true;

    public void setIsNV21(boolean isnv21) {
        this.nv21 = isnv21;
    }

    public CameraPreviewCallback(int previewWidth, int previewHeight) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        encodeThread = new VideoEncodeThread(previewWidth, previewHeight, FRAME_RATE, true);
        encodeThread.start();
    }

    long lastTime = 0;
    long timeDiff = 0;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null || data.length <= 0) {
            return;
        }
        boolean isSending = GuestManager.getSingleton().CanOutputVideo();

        if (MediaConfig.getInstance().outputVideo && isSending) {
            timeDiff = System.currentTimeMillis() - lastTime;
            if (timeDiff < MIN_FRAME_INTERVAL_MS) {
                return;
            }

            List guests = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Camera);
            if (guests != null && guests.size() > 0 && !EngineFactory.getSingleton().channelIsBusy()) {
                boolean rotateImage2Normal = MediaConfig.getInstance().isBackCamera();

                // Rotation happens when exactly one of mirroring and back camera is on. With both
                // on they cancel out, and with neither the frame is not rotated.
                boolean rotate = MediaConfig.getInstance().mirrorEnabled || rotateImage2Normal;
                if (rotate && MediaConfig.getInstance().mirrorEnabled && rotateImage2Normal)
                    rotate = false;

                // The rotation's result replaces data, while the swap branch keeps the same array.
                if (rotate) {
                    if (this.nv21)
                        data = YuvUtils.rotate_YUV420sp_180(data, previewWidth, previewHeight, true);
                    else
                        data = YuvUtils.rotate_YUV420p_180(data, previewWidth, previewHeight, true);
                } else {
                    if (this.nv21)
                        YuvUtils.swapRB4NV21(data, previewWidth, previewHeight);
                    else
                        YuvUtils.swapRB4YUV420p(data, previewWidth, previewHeight);
                }

                encodeThread.putData(data);
            }
            // Updated even when missing guests or a busy channel skipped the frame, so the
            // interval counts from the last frame examined.
            lastTime = System.currentTimeMillis();
        }
    }

    public void stop() {
        encodeThread.stop();
    }
}
