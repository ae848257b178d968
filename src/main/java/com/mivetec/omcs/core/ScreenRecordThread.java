/*
 * Captures the screen through a MediaProjection virtual display that renders into the input
 * surface of an H.264 encoder, and sends the encoded frames to an IDesktopCallback on its own
 * thread. run configures the encoder, creates the display and loops in encodeLoop until quit is
 * called, then releases the encoder, display and projection. Each pass drains the ready output,
 * joins it into one frame, puts the stored codec config in front of key frames and passes the
 * frame through sendFrame, which limits how many non-key frames follow a key frame.
 * setOutputFrame(false) pauses draining without stopping the thread.
 */
package com.mivetec.omcs.core;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

class ScreenRecordThread extends Thread {
    private static final String THREAD_NAME = "ScreenRecordService";
    private int screenWidth, screenHeight, screenDpi;
    private int codingQuality = 20;
    private int skipLimit = 15;
    private MediaProjection mediaProjection;
    private static final int DEQUEUE_TIMEOUT_US = 10000;//超时10ms
    private MediaCodec encoder;
    private Surface inputSurface;
    private boolean running = false;
    /**
     * Set by quit from any thread and read by encodeLoop on the recording thread.
     */
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private VirtualDisplay virtualDisplay;
    private IDesktopCallback frameCallback;

    public ScreenRecordThread(int width, int height, int dpi, MediaProjection mp, IDesktopCallback iDesktopCallback) throws Exception {
        super(THREAD_NAME);
        this.screenWidth = width;
        this.screenHeight = height;
        this.screenDpi = dpi;
        this.codingQuality = MediaConfig.getInstance().desktopEncodeQuality;
        // At 30 fps this is 15: after each key frame, up to 15 non-key frames are sent and the
        // rest are dropped until the next key frame.
        this.skipLimit = MediaConfig.getInstance().desktopMaxFPS / 2;
        // A null projection fails construction, because run needs it to create the virtual
        // display.
        if (mp != null) {
            this.mediaProjection = mp;
        } else {
            throw new Exception("MediaProjection参数不能为空！");
        }

        this.frameCallback = iDesktopCallback;
    }


    //为false时暂停取帧
    private boolean outputFrame = true;

    /**
     * While false, the loop sleeps in 10 ms steps and does not dequeue output.
     */
    public void setOutputFrame(boolean val) {
        this.outputFrame = val;
    }

    public boolean isOutputFrame() {
        return this.outputFrame;
    }

    public boolean isRunning() {
        return this.running;
    }

    public final void quit() {
        stopRequested.set(true);
    }


    public void run() {
        try {
            // The encoder and its input surface must exist before the virtual display is created,
            // because the display renders into that surface.
            configureEncoder();

            this.virtualDisplay = mediaProjection.createVirtualDisplay(THREAD_NAME + "-display",
                    this.screenWidth, this.screenHeight, this.screenDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    this.inputSurface, null, null);

            encodeLoop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both normal exit and failure, and it also stops the projection, so this
            // object cannot use it again.
            releaseResources();
        }
    }

    private byte[] spsPpsData = null;

    private void encodeLoop() {
        // Reported by isRunning; true only while this loop runs.
        running = true;
        while (!stopRequested.get()) {
            if (!outputFrame) {
                SystemClock.sleep(10);
                continue;
            }
            boolean haveframeData = false;
            byte[] cur = null;
            byte[] old = null;
            int nCurOutput = 0;
            // Within a pass, output buffers are joined by copying back and forth between cur and
            // old: nCurOutput 1 means the frame is in cur, 0 means it is in old, and pos is its
            // length.
            int pos = 0;

            int index = encoder.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT_US);
            while (index >= 0) {
                ByteBuffer buffer = encoder.getOutputBuffer(index);

                byte[] out = new byte[bufferInfo.size];
                buffer.get(out);

                // Example with buffers of 4, 6 and 2 bytes: cur becomes 4 bytes (1), then old
                // becomes 10 bytes (0), then cur becomes 12 bytes (1), so cur is sent.
                if (spsPpsData != null) {
                    if(nCurOutput == 0)
                    {
                        //先定义足够大的空间
                        cur = new byte[pos + out.length];
                        if(old != null){
                            System.arraycopy(old, 0, cur, 0, old.length);
                        }
                        System.arraycopy(out, 0, cur, pos, out.length);
                        nCurOutput = 1;
                    }
                    else
                    {
                        old = new byte[pos + out.length];
                        if(cur != null){
                            System.arraycopy(cur, 0, old, 0, cur.length);
                        }
                        System.arraycopy(out, 0, old, pos, out.length);
                        nCurOutput = 0;
                    }

                    pos += out.length;
                    haveframeData = true;
                } else {
                    ByteBuffer spsPpsBuffer = ByteBuffer.wrap(out);
                    // Before any config is stored, the first buffer that starts with 00 00 00 01
                    // is kept as config and skipped, and draining moves on to the next buffer. Any
                    // other buffer ends this pass's drain.
                    if (spsPpsBuffer.getInt() == 0x00000001) {
                        spsPpsData = new byte[out.length];
                        System.arraycopy(out, 0, spsPpsData, 0, out.length);
                        encoder.releaseOutputBuffer(index, false);
                        index = encoder.dequeueOutputBuffer(bufferInfo, 0);
                        continue;
                    }
                    break;
                }

                encoder.releaseOutputBuffer(index, false);
                index = encoder.dequeueOutputBuffer(bufferInfo, 0);
            }

            // True only after config exists, so spsPpsData is non-null below.
            if (haveframeData) {
                int IFrmae = 0x00000101;
                if (nCurOutput == 0) {
                    // Byte 4 is the NAL header after the start code, and 0x65 marks an H.264 IDR
                    // slice. Config is put in front and pos grows by its length.
                    if (old[4] == (byte) 101) {
                        IFrmae = 0x00001011;

                        byte[] newoldnew = new byte[pos + spsPpsData.length];
                        System.arraycopy(spsPpsData, 0, newoldnew, 0, spsPpsData.length);
                        System.arraycopy(old, 0, newoldnew, spsPpsData.length, pos);
                        pos += spsPpsData.length;
                        old = newoldnew;
                    }

                    sendFrame(old, IFrmae == 0x00001011);

                } else {
                    if (cur[4] == (byte) 101) {
                        IFrmae = 0x00001011;
                        byte[] newcurnew = new byte[pos + spsPpsData.length];
                        System.arraycopy(spsPpsData, 0, newcurnew, 0, spsPpsData.length);
                        System.arraycopy(cur, 0, newcurnew, spsPpsData.length, pos);
                        pos += spsPpsData.length;
                        cur = newcurnew;
                    }

                    sendFrame(cur, IFrmae == 0x00001011);
                }
            }
        }
        running = false;
    }

    private volatile int nonKeyFrameCount = 0;

    private void sendFrame(byte[] encodeData, boolean isKeyFrame) {

        // A key frame resets the count, and non-key frames are dropped once the count passes
        // skipLimit, until a key frame arrives.
        if (isKeyFrame)
            nonKeyFrameCount = 0;
        else {
            nonKeyFrameCount++;
            if (nonKeyFrameCount > skipLimit)
                return;
        }

        frameCallback.OnDesktopFrame(encodeData, isKeyFrame);
    }

    private void configureEncoder() throws IOException {
        // At 1280x720 and quality 20, coef1 is 12 and coef2 is 13/32, so the bitrate is 491520 *
        // 12 * 0.40625 = 2396160 bit/s.
        float coef1 = (float) (this.screenWidth * this.screenHeight) / (float) (320 * 240);
        float coef2 = (float) (33 - codingQuality) / 32f;
        int bitrate = (int) ((float) (60 * 8 * 1024) * coef1 * coef2);
        final String MIME_TYPE = "video/avc"; //  H.264

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, this.screenWidth, this.screenHeight);

        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 0x7F000789);// COLOR_FormatSurface
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, MediaConfig.getInstance().desktopMaxFPS);
        // Asks for a key frame every second, and each key frame ends the dropping in sendFrame.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();

        // Cleared before the encoder starts, so the loop runs until quit is called after this
        // point.
        stopRequested.set(false);
        encoder.start();
    }

    private void releaseResources() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }
}
