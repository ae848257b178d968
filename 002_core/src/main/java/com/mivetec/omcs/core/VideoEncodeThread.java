package com.mivetec.omcs.core;

import android.os.SystemClock;

/**
 * Raw frames come in through putData and are encoded on this loop. Frames can also arrive through
 * onEncodedFrame. Both paths publish to MediaPublisher.
 */
class VideoEncodeThread extends LoopThread implements EncodedFrameListener {
    private int width = 0;
    private int height = 0;
    private ConcurrentQueue<byte[]> yuvQueue = new ConcurrentQueue<byte[]>();
    private boolean camera;
    private VideoEncoder encoder;


    public VideoEncodeThread(int _width, int _height,int fps, boolean camera) {
        this.width = _width;
        this.height = _height;
        this.camera = camera;
        // isValid reports whether the factory returned an encoder.
        encoder=CodecFactoryHolder.getVideoCodecFactory().createEncoder(_width,_height,fps,CameraConfig.getInstance().captureIntervalMs,this);
    }

    public boolean isValid() {
        return encoder != null;
    }

    @Override
    protected void cycleThread() {
        while (super.isRunning()) {
            try {
                if (yuvQueue.size() > 0) {
                    // For example, a 640x480 frame allocates 921,600 bytes per frame.
                    byte[] outData=new byte[width*height*3];//编码结果长度由返回值指定，所以声明大一点无所谓。
                    byte[] baResult = yuvQueue.remove();
                    if (baResult != null && encoder != null) {
                        byte[] ba_byIframe = new byte[2];
                        int length = encoder.encode(
                                baResult,
                                (CameraConfig.getInstance().cameraFacing%2==0)?1:-1,
                                outData,
                                ba_byIframe
                        );
                        // Negative results are dropped. A zero length is still published.
                        if (length >= 0) {
                            boolean isKeyFrame = ba_byIframe[0]==1;
                            MediaPublisher.publishVideo(outData, length, isKeyFrame,camera );
                        }
                    }
                } else {
                    SystemClock.sleep(10);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void putData(byte[] baData) {
        // Keeps at most two pending frames. Extra frames are dropped, so a slow encoder loses
        // frames instead of building a backlog.
        if (yuvQueue != null && yuvQueue.size() < 2) {
            yuvQueue.offer(baData);
        }
    }

    @Override
    public void stop() {
        // super.stop waits for the loop to end before the encoder is closed.
        super.stop();
        if(encoder!=null)
            encoder.close();
        yuvQueue.clear();
    }

    @Override
    public void onEncodedFrame(byte[] encodedFrame, boolean keyFrame) {
        MediaPublisher.publishVideo(encodedFrame, encodedFrame.length, keyFrame, camera);
    }
}
