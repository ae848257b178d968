/*
 * Buffers raw video frames from putData, and the worker loop hands each one to the encoder from
 * CodecFactory, forcing a key frame on request. Encoded output comes back through onEncodedFrame
 * and is published as camera or non-camera video, depending on the constructor flag. stop ends the
 * loop, closes the encoder and drops pending frames.
 */
package com.mivetec.omcs.core;

import android.os.SystemClock;

class VideoEncodeThread extends CycleWorker implements EncodedVideoFrameListener{
    private SyncQueue<byte[]> frameQueue = new SyncQueue<byte[]>();
    private FrameEncoder encoder;
    private boolean isCamera;
    private int width = 0;
    private int height = 0;

    public VideoEncodeThread(int width, int height,int fps, boolean isCamera) {
        this.width = width;
        this.height = height;
        this.isCamera = isCamera;
    	// May be null when codec creation fails; isValid reports this, and the loop then discards
    	// frames.
    	encoder = CodecFactory.createEncoder(width, height, fps,MediaConfig.getInstance().videoQuality,this);
    }

    public boolean isValid() {
        return encoder != null;
    }

    /**
     * Set by forceKeyFrame and cleared after the next frame is encoded, so one request yields one
     * forced key frame.
     */
    private boolean keyFrameForced=false;
    
    public void forceKeyFrame()
    {
    	keyFrameForced=true;
    }
    
    @Override
    protected void cycleThread() {
        while (super.isRunning()) {
            try {
            	if(frameQueue.size() <= 0){
            		SystemClock.sleep(10);
            		continue;
            	}
                byte[] frame = frameQueue.remove();
                if (frame != null){
                	if(encoder==null)
                	{
                		SystemClock.sleep(10);
                	}else
                	{
                		encoder.encode(frame, keyFrameForced);
                		
                		if(keyFrameForced)
                		{
                			keyFrameForced=false;
                		}
                	}
                        
                } else {
                    SystemClock.sleep(10);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void putData(byte[] frame) {
    	// New frames are dropped while two are pending, which keeps encoding close to live.
    	if(frameQueue != null && frameQueue.size() < 2){
    		frameQueue.offer(frame);
    	}
    }

    @Override
    public void stop() {
        super.stop();
        if (encoder != null)
            encoder.close();

        this.frameQueue.clear();
    }

	@Override
	public void onEncodedFrame(byte[] frame, boolean isKeyFrame) {
		
		FramePublisher.publishVideo(frame, frame.length,isKeyFrame,this.isCamera);

	}
	
}
