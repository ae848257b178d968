/*
 * Decodes and shows a remote video stream on two worker threads. putData files frames in a reorder
 * cache by frame index; cycleThread takes them in order and feeds the decoder, whose NV21 output
 * arrives through onDecodedFrame in a one-slot queue. RenderLoop, started with the worker, turns
 * each queued frame into a bitmap via JPEG and draws it on the surface with a cached matrix
 * combining rotation, fit-or-fill scaling and the view's gesture zoom and pan. Setters that change
 * placement clear that matrix so the next frame rebuilds it.
 */
package com.mivetec.omcs.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.proto.MousePosition;
import com.mivetec.omcs.proto.VideoFrameContract;
import com.mivetec.omcs.utils.ReorderCache;

import java.io.ByteArrayOutputStream;

class VideoRenderer extends CycleWorker implements DecodedFrameListener {
    private VideoDecoder decoder = null;
    private OMCSSurfaceView outputView;
    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;

    private Thread renderThread;

    /**
     * Frames keyed by frame index so they leave in order.
     */
    private ReorderCache<VideoFrameContract> frameCache = new ReorderCache<>();

    /**
     * Holds at most one decoded frame; see onDecodedFrame.
     */
    private SyncQueue<byte[]> decodedQueue = new SyncQueue<>();

    private int machineType;
    private int videoWidth;
    private int videoHeight;

    private Bitmap mouseCursor = null;
    private MousePosition mousePosition = null;

    public void SetMousePosition(MousePosition pos) {
        mousePosition = pos;
    }

    public void SetMouseCursorImage(Bitmap coursor) {
        mouseCursor = coursor;
    }

    public VideoRenderer() {
    }

    /**
     * A null view returns early and keeps the earlier surface and holder; gesture changes reset
     * displayMatrix so zoom and pan apply from the next drawn frame.
     */
    public void setOmcsSurfaceView(OMCSSurfaceView view) {
        outputView = view;
        if (outputView == null) return;
        outputView.videoWidth = videoWidth;
        outputView.videoHeight = videoHeight;
        // A layout that came before the size was known is done again with it.
        outputView.post(outputView::requestLayout);
        outputView.setGuestureListener(new OMCSSurfaceView.GuestureListener() {
            @Override
            public void guestureChanged() {
                displayMatrix = null;
            }
        });
        surfaceView = outputView.getSurfaceView();
        surfaceHolder = surfaceView.getHolder();
    }

    public int getWidth() {
        return videoWidth;
    }

    public int getHeight() {
        return videoHeight;
    }

    /**
     * The video size is stored before the view is attached so the view receives it, and the
     * decoder is built with this renderer as its frame listener.
     */
    public void initialize(Context ctx, OMCSSurfaceView view, int machineType, int width, int height, boolean swapRB) {
        this.machineType = machineType;
        videoWidth = width;
        videoHeight = height;
        setOmcsSurfaceView(view);

        decoder = CodecFactory.createDecoder(ctx, width, height, swapRB, this);
    }

    /**
     * The render thread loops while the worker runs, so it starts once the worker has.
     */
    @Override
    public void start() {
        super.start();
        renderThread = new Thread(new RenderLoop());
        renderThread.start();
    }

    private RotateAngle rotateAngle = RotateAngle.R0;

    public void setRotateAngle(RotateAngle angle) {
        this.rotateAngle = angle;
        displayMatrix = null;
    }

    private boolean videoScale = false;
    private boolean scale4BigSide = true;

    public void setVideoUniformScale(boolean videoScale, boolean videoScale4BigSide) {
        this.videoScale = videoScale;
        this.scale4BigSide = videoScale4BigSide;
        displayMatrix = null;
    }

    private Bitmap currentBitmap = null;

    public Bitmap getBitmap() {
        return currentBitmap;
    }

    /**
     * Drops the current bitmap and clears the surface, as the render loop clears it before a frame.
     */
    public void clearCanvas() {
        currentBitmap = null;
        SurfaceHolder tmp = surfaceHolder;
        Canvas canvas = tmp == null ? null : tmp.lockCanvas();
        if (canvas == null) return;
        synchronized (tmp) {
            canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            tmp.unlockCanvasAndPost(canvas);
        }
    }

    class RenderLoop implements Runnable {
        @Override
        public void run() {
            while (isRunning()) {
                Canvas canvas = null;
                try {
                    // Each queued NV21 frame of videoWidth x videoHeight is turned into a bitmap
                    // by compressing it to JPEG at quality 100 and decoding that.
                    if (decodedQueue.size() > 0) {
                        byte[] data = decodedQueue.remove();

                        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, videoWidth, videoHeight, null);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        yuvImage.compressToJpeg(new Rect(0, 0, videoWidth, videoHeight), 100, baos);
                        Bitmap buffer = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
                        baos.close();

                        currentBitmap = buffer;

                        SurfaceHolder tmp = surfaceHolder;
                        Bitmap bitmap = buffer;
                        // The frame still becomes currentBitmap when there is no surface to draw
                        // on.
                        if (bitmap == null || tmp == null) continue;
                        canvas = tmp.lockCanvas();
                        if (canvas == null) continue;
                        synchronized (tmp) {
                            // The bitmap stays whole: it is the current image getBitmap hands out.
                            // The surface is unlocked even when drawing fails.
                            try {
                                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                                Matrix matrix = currentMatrix();

                                canvas.drawBitmap(bitmap, matrix, null);
                            } finally {
                                tmp.unlockCanvasAndPost(canvas);
                            }
                        }
                    } else {
                        // Polls every 10 ms while nothing is decoded.
                        SystemClock.sleep(10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void cycleThread() {
        // Polls the reorder cache every millisecond; exceptions are swallowed so the loop keeps
        // running.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

        while (isRunning()) {
            try {
                int count = frameCache.getCount();
                if (count > 0) {
                    VideoFrameContract frame = frameCache.getNext();
                    if (frame != null) {
                        // the Null frame marks the end of playback and releases the view
                        if (frame == VideoFrameContract.Null && outputView != null) {
                            outputView = null;
                            continue;
                        }
                        if (decoder != null) {
                            decoder.decode(frame.getFrameData());
                        }
                    }
                }

                Thread.sleep(1);
            } catch (Exception e) {
            }
        }
    }

    private boolean started = false;

    /**
     * Frames are ignored until one with index 0 arrives; each index-0 frame clears the cache and
     * starts a new sequence, so a stream restart discards leftovers from the old one.
     */
    public void putData(VideoFrameContract frameData) {
        if (!started && frameData.getFrameIndex() != 0) return;
        if (frameData.getFrameIndex() == 0) {
            if (!started)
                started = true;
            frameCache.reset();
        }
        frameCache.add(frameData, frameData.getFrameIndex());
    }

    @Override
    public void stop() {
        // After the worker stops, queued frames and the current image are dropped, the decoder is
        // closed, and the Null marker goes through putData for cycleThread to release the view.
        super.stop();
        frameCache.reset();
        currentBitmap = null;
        if (decoder != null)
            decoder.close();
        putData(VideoFrameContract.Null);
    }

    @Override
    public void onDecodedFrame(byte[] decodedFrame) {
        // While a frame waits to be drawn, newly decoded frames are dropped and the older one
        // kept, so drawing never falls more than one frame behind.
        if (decodedQueue.size() > 0) return;
        decodedQueue.offer(decodedFrame);
    }

    /**
     * Rotates the video about its centre, centres it in the view, then scales about the view
     * centre by the per-axis view-to-video ratio, with the video's sides swapped at 90 or 270
     * degrees. Uniform scaling takes the larger ratio when scale4BigSide is set and the smaller
     * otherwise: a 640x480 video in a 1280x720 view at 0 degrees has ratios 2.0 and 1.5, shifted
     * by (320, 120), so the first uses 2.0 and the second 1.5. Gesture zoom and offset come last.
     */
    private Matrix computeMatrix(int videoWidth, int vidoeHeight, int PeerViewWidth, int PeerViewHeight) {
        Matrix matrix = new Matrix();

        int degree = rotateAngle.value();
        float scaleWidth = 1.0f * PeerViewWidth / videoWidth;
        float scaleHeight = 1.0f * PeerViewHeight / vidoeHeight;
        if (degree == 90 || degree == 270) {
            scaleWidth = 1.0f * PeerViewWidth / vidoeHeight;
            scaleHeight = 1.0f * PeerViewHeight / videoWidth;
        }

        if (videoScale) {

            if (scale4BigSide) {
                if (scaleHeight > scaleWidth)
                    scaleWidth = scaleHeight;
                else
                    scaleHeight = scaleWidth;
            } else {
                if (scaleHeight > scaleWidth)
                    scaleHeight = scaleWidth;
                else
                    scaleWidth = scaleHeight;
            }
        }

        // These divisions are integer, so odd sizes lose half a pixel in the centring.
        matrix.postRotate(degree, videoWidth / 2, vidoeHeight / 2);
        matrix.postTranslate((PeerViewWidth - videoWidth) / 2, (PeerViewHeight - vidoeHeight) / 2);
        matrix.postScale(scaleWidth, scaleHeight, PeerViewWidth / 2, PeerViewHeight / 2);

        PointF center = outputView.getGuestureScaleCenter();
        matrix.postScale(outputView.getGuestureScale(), outputView.getGuestureScale(), center.x, center.y);
        matrix.postTranslate(outputView.getGuestureOffsetX(), outputView.getGuestureOffsetY());
        return matrix;
    }

    private Matrix displayMatrix = null;
    private int surfaceWidth;
    private int surfaceHeight;


    /**
     * Caches the matrix per surface size: a change in the surface's width or height, or any setter
     * nulling displayMatrix, forces a rebuild; with no view attached it returns null.
     */
    private Matrix currentMatrix() {
        if (outputView == null) return null;

        if (surfaceWidth != surfaceView.getWidth() || surfaceHeight != surfaceView.getHeight()) {
            surfaceWidth = surfaceView.getWidth();
            surfaceHeight = surfaceView.getHeight();
            displayMatrix = null;
        }
        if (displayMatrix == null)
            displayMatrix = computeMatrix(videoWidth, videoHeight, surfaceWidth, surfaceHeight);
        return displayMatrix;
    }

}
