package com.mivetec.omcs.core;

import android.os.SystemClock;

/**
 * Takes raw frames from putData, encodes them on the worker thread and publishes each encoded
 * frame through onEncodedFrame.
 */
class VideoEncodeThread extends WorkerThread implements EncodedFrameListener {

    private VideoEncoder encoder;
    private ByteQueue<byte[]> frameQueue = new ByteQueue<byte[]>();
    private int width = 0;
    private int height = 0;
    private boolean isCamera;

    public VideoEncodeThread(int _width, int _height, int fps, boolean camera) {
        width = _width;
        height = _height;
        isCamera = camera;
        encoder = VideoEncoderFactory.createEncoder(width, height, fps, VideoConfig.getInstance().maxQuality, this);
    }

    public boolean isValid() {
        return encoder != null;
    }

    private boolean keyFrameRequested = false;

    public void forceKeyFrame() {
        keyFrameRequested = true;
    }

    @Override
    protected void cycleThread() {
        // Polls every 10 ms while the queue is empty. An exception is only printed, and the loop
        // goes on with the next frame.
        while (super.isRunning() ) {
            try {
                byte[] data = null;
                if (frameQueue.size() > 0) {
                    data = frameQueue.remove();
                } else {
                    SystemClock.sleep(10);
                    continue;
                }
                if (data != null) {
                    if (encoder == null) {
                        SystemClock.sleep(10);
                        continue;
                    } else {
                        // A pending key-frame request applies to this frame and is cleared once
                        // encode returns.
                        encoder.encode(data, keyFrameRequested);
                        if (keyFrameRequested) {
                            keyFrameRequested = false;
                        }
                    }
                } else {
                    SystemClock.sleep(10);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void putData(byte[] data) {
        // Holds at most two frames. Further frames are dropped rather than queued, so encoding
        // never falls more than two frames behind the source.
        if (this.frameQueue != null && frameQueue.size() < 2) {
            frameQueue.offer(data);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (encoder != null) {
            encoder.close();
        }
        // Clearing the queue drops any frames that were not yet encoded.
        frameQueue.clear();
    }

    @Override
    public void onEncodedFrame(byte[] data, boolean iFrame) {
        MediaPublisher.publishVideo(data, data.length, iFrame,isCamera);
    }
}
