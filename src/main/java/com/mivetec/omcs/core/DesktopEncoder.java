/*
 * Encodes desktop bitmaps to H.264 or HEVC with a MediaCodec fed through an input Surface, and
 * hands each encoded frame to an IDesktopCallback. prepareEncoder must run before encode, which
 * draws one bitmap onto the surface and then drains whatever output the codec has ready. The first
 * output that starts with a 4-byte start code is kept as codec config and put in front of every
 * later key frame. forceKeyFrame and checkForceIFrame together request a sync frame, and release
 * frees the codec and the surface.
 */
package com.mivetec.omcs.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import com.mivetec.omcs.VideoCodecType;

import java.io.IOException;
import java.nio.ByteBuffer;

class DesktopEncoder
{
    private int width, height;
    private Surface inputSurface;
    private MediaCodec encoder;
    /**
     * Higher values lower the bitrate, as computed in prepareEncoder.
     */
    private int codingQuality = 10;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private static final int DEQUEUE_TIMEOUT_US = 10000;//超时10ms
    private IDesktopCallback frameCallback;

    public DesktopEncoder(int width, int height, IDesktopCallback iDesktopCallback){
        this.width = width;
        this.height = height;
        this.frameCallback = iDesktopCallback;

        this.codingQuality = MediaConfig.getInstance().desktopEncodeQuality;
    }

    private boolean prepared = false;
    public boolean getPrepared(){
        return  this.prepared;
    }
    public void prepareEncoder()throws IOException {
        // Bitrate scales with pixel area relative to 320x240 and falls as codingQuality rises. At
        // 640x480 and quality 10, coef1 is 4 and coef2 is 23/32, so the bitrate is 655360 * 4 *
        // 0.71875 = 1884160 bit/s.
        float coef1 = (float) (this.width * this.height) / (float) (320 * 240);
        float coef2 = (float) (33 - codingQuality) / 32f;
        int bitrate = (int) ((float) (80 * 8 * 1024) * coef1 * coef2);


        // Any codec type other than H264 selects HEVC.
        String MIME_TYPE = MediaConfig.getInstance().videoCodecType == VideoCodecType.H264 ? "video/avc" : "video/hevc";
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, this.width, this.height);

        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 0x7F000789);// COLOR_FormatSurface
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, MediaConfig.getInstance().desktopMaxFPS);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, MediaConfig.getInstance().desktopKeyFrameInterval);

        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        inputSurface = encoder.createInputSurface();

        encoder.start();

        this.prepared = true;
    }

    /**
     * Codec config output, captured once and put in front of key frames.
     */
    private byte[] spsPpsData = null;

    private Bitmap lastBitmap = null;
    public Bitmap getLastBitmap(){
        return this.lastBitmap;
    }
    public void encode(Bitmap bitmap){
        if(bitmap == null)
            return;
        Rect r = new Rect();//编码区域
        r.left = 0;
        r.top = 0;
        r.bottom = this.height;
        r.right = this.width;
        Paint p = new Paint();//画笔
        // Draws the bitmap unscaled at the top-left corner of the width by height area.
        Canvas c = this.inputSurface.lockCanvas(r);//获取可以使用的画布
        c.drawBitmap(bitmap, 0, 0, p);//像素位图
        this.inputSurface.unlockCanvasAndPost(c);//提交改变

        // Kept even when no encoded output follows, so getLastBitmap reflects the last drawn
        // input.
        this.lastBitmap = bitmap;

        boolean haveframeData = false;
        byte[] cur = null;
        byte[] old = null;
        // Output buffers are joined by copying back and forth between cur and old: the growing
        // frame is in cur when nCurOutput is 1 and in old when it is 0, and pos is its length so
        // far.
        int nCurOutput = 0;
        int pos = 0;

        // The first dequeue waits up to 10 ms for the frame just drawn, and later ones use 0, so
        // draining stops as soon as the codec has nothing ready.
        int index = encoder.dequeueOutputBuffer(bufferInfo, DEQUEUE_TIMEOUT_US);
        while (index >= 0){
            ByteBuffer buffer = encoder.getOutputBuffer(index);

            byte[] out = new byte[bufferInfo.size];
            buffer.get(out);

            if (spsPpsData != null) {
                // Example with outputs of 5 and 3 bytes: the first makes a 5-byte cur and sets
                // nCurOutput to 1, then the second copies cur into an 8-byte old with the new
                // bytes at offset 5, leaving nCurOutput 0 and pos 8.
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
            }
            else
            {
                ByteBuffer spsPpsBuffer = ByteBuffer.wrap(out);
                // Until config is stored, only a buffer starting with 00 00 00 01 is taken as
                // config, and any other buffer ends the drain for this call.
                if (spsPpsBuffer.getInt() == 0x00000001) {
                    spsPpsData = new byte[out.length];
                    System.arraycopy(out, 0, spsPpsData, 0, out.length);
                } else {
                    break;
                }
            }
            encoder.releaseOutputBuffer(index, false);
            index = encoder.dequeueOutputBuffer(bufferInfo, 0);
        }

        // haveframeData is set only after config exists, so spsPpsData is non-null below.
        if(haveframeData)
        {
            // Serves only as a flag: it takes the second value when a key frame is found and is
            // compared with that value for the callback.
            int IFrmae = 0x00000101;
            if (nCurOutput == 0) {
                // Byte 4 is the NAL header right after the 4-byte start code, and a key frame gets
                // the config bytes in front, which grows pos by their length.
                if(isKeyFrame(old[4])) { //I帧: 01100101;
                    IFrmae = 0x00001011;

                    byte[] newoldnew = new byte[pos + spsPpsData.length];
                    System.arraycopy(spsPpsData, 0, newoldnew, 0, spsPpsData.length);
                    System.arraycopy(old, 0, newoldnew, spsPpsData.length, pos);
                    pos += spsPpsData.length;
                    old = newoldnew;
                }

                if(this.frameCallback != null){
                    this.frameCallback.OnDesktopFrame(old, IFrmae == 0x00001011);
                }

            }
            else
            {
                if(isKeyFrame(cur[4]))
                {
                    IFrmae = 0x00001011;
                    byte[] newcurnew = new byte[pos + spsPpsData.length];
                    System.arraycopy(spsPpsData, 0, newcurnew, 0, spsPpsData.length);
                    System.arraycopy(cur, 0, newcurnew, spsPpsData.length, pos);
                    pos += spsPpsData.length;
                    cur = newcurnew;
                }

                if(this.frameCallback != null){
                    this.frameCallback.OnDesktopFrame(cur, IFrmae == 0x00001011);
                }
            }
        }
    }

    /**
     * An H264 IDR slice (0x65), or with HEVC a random-access picture (NAL types 16 to 21).
     */
    private boolean isKeyFrame(byte nalHeader) {
        if (MediaConfig.getInstance().videoCodecType == VideoCodecType.H264)
            return nalHeader == (byte) 101;
        // HEVC keeps the NAL type in bits 1 to 6 of the first header byte, so 0x26 gives 19, a key
        // frame, and 0x02 gives 1, which is not.
        int nalType = (nalHeader >> 1) & 0x3F;
        return nalType >= 16 && nalType <= 21;
    }

    private long lastForceTime = System.currentTimeMillis();
    /**
     * Returns true only on API 23 or later, when a key frame was requested at least 100 ms ago.
     * The request is then cleared and passed to the codec, so each request yields true once.
     */
    public boolean checkForceIFrame() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.forceKeyFrameRequested && (System.currentTimeMillis() - this.lastForceTime) >= 100L) {
                this.forceKeyFrameRequested = false;
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                encoder.setParameters(params);
                return true;
            }
        }
        return false;
    }
    private volatile boolean forceKeyFrameRequested = false;
    /**
     * Each call restarts the 100 ms wait before checkForceIFrame acts.
     */
    public void forceKeyFrame()
    {
        this.forceKeyFrameRequested = true;
        this.lastForceTime = System.currentTimeMillis();
    }

    /**
     * Releases the codec and its input surface; prepared is not reset.
     */
    public void release()
    {
        // Fields are nulled, so a second call does nothing.
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
