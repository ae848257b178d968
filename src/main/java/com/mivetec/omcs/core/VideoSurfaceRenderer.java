/*
 * Decodes incoming video frames and draws them on a SurfaceView with rotation, fitting scale and
 * the view's gesture zoom and pan. putData queues frames, dropping all of them until the first key
 * frame (index 0) and flushing the queue at each key frame; cycleThread hands them to the decoder,
 * which calls back onDecodedFrame with a Bitmap or NV21 bytes. Decoded bitmaps go to a second
 * queue that RenderLoop drains on its own thread, drawing each one through a cached Matrix.
 * initialize creates the decoder and starts the render thread, and stop interrupts that thread and
 * closes the decoder.
 */
package com.mivetec.omcs.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Process;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;

import com.mivetec.omcs.MachineType;
import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.proto.VideoFrameContract;

/**
 * 视频解码与显示
 */
class VideoSurfaceRenderer extends CycleWorker implements DecodedFrameListener {

	/** 视频源高 */
	private int frameHeight;
	/** 视频源宽 */
	private int frameWidth;
	/**
	 * Two threads: cycleThread (CycleWorker) decodes queued frames, and this thread draws the
	 * bitmaps the decoder reports.
	 */
	private Thread renderThread;
	/**
	 * 定义UI视频显示类，支持手势操作，和UI的交互操作。
	 */
	private OMCSSurfaceView omcsView;
	/**
	 * Both come from the view in setOmcsSurfaceView; RenderLoop skips drawing while the holder is
	 * null.
	 */
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	//定义解码器
	private VideoDecoder decoder;
	//解码队列
	private SyncQueue<VideoFrameContract> pendingFrames = new SyncQueue<VideoFrameContract>();

	public VideoSurfaceRenderer() {
		
		}

	/***
	 * 设置显示视图，并监听其手势变化
	 */
	public void setOmcsSurfaceView(OMCSSurfaceView omcsView) {
		this.omcsView = omcsView;
		if (this.omcsView == null)
			return;

		// initialize sets the frame size before calling this, so the view gets the real dimensions
		// there.
		this.omcsView.videoWidth = frameWidth;
		this.omcsView.videoHeight = frameHeight;
		this.omcsView.setGuestureListener(new OMCSSurfaceView.GuestureListener() {
			@Override
			public void guestureChanged() {
				// A gesture drops the cached matrix so the next draw rebuilds it with the new
				// scale and offset.
				cachedMatrix = null;
			}
		});
		this.surfaceView = omcsView.getSurfaceView();
		this.surfaceHolder = surfaceView.getHolder();
	}

	public int getWidth() {
		return frameWidth;
	}

	public int getHeight() {
		return frameHeight;
	}

	/**
	 * 初始化解码器并启动渲染线程
	 */
	public void initialize(Context context, OMCSSurfaceView omcsView, int machineType, int height, int width, boolean swapRB) {
		this.machineType = machineType;

		this.frameHeight = height;
		this.frameWidth = width;

		this.setOmcsSurfaceView(omcsView);
		// The decoder reports results back to this object through the onDecodedFrame methods.
		this.decoder = CodecFactory.createDecoder(context, width, height, swapRB, this);
		this.renderThread=new Thread(new RenderLoop());
		this.renderThread.start();
	}

	private int machineType;
	private RotateAngle rotateAngle = RotateAngle.R0;

	public void setRotateAngle(RotateAngle rotateAngle) {
		this.rotateAngle = rotateAngle;
		cachedMatrix = null;
	}

	private boolean uniformScale = false;
	private boolean scaleByBigSide = true;

	public void setVideoUniformScale(boolean videoScale, boolean videoScale4BigSide) {
		this.uniformScale = videoScale;
		this.scaleByBigSide = videoScale4BigSide;
		cachedMatrix = null;
	}

	/**
	 * Newest decoded bitmap, returned by getBitmap; stop clears it.
	 */
	private Bitmap lastBitmap = null;

	public Bitmap getBitmap() {
		return lastBitmap;
	}

	public void clearCanvas() {
	}

	/***
	 * 循环解码队列中的帧
	 */
	protected void cycleThread() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
		while (isRunning()) {
			try {
				if (this.pendingFrames.size() > 0) {
					VideoFrameContract xvidBContract = pendingFrames.remove();
					if (xvidBContract != null) {
						// The Null sentinel queued by stop clears omcsView, so getTransform
						// returns null from then on.
						if (xvidBContract == VideoFrameContract.Null && omcsView != null) {
							omcsView = null;// 主要是让omcsView尽早地get不到可用对象
							continue;
						}
						if (decoder != null)
							decoder.decode(xvidBContract.getFrameData());
					}
				}
				// The 1 ms pause keeps the loop from spinning, and exceptions are swallowed so one
				// bad frame does not end decoding.
				Thread.sleep(1);
			} catch (Exception e) {
			}
		}
	}

	private boolean keyFrameReceived = false;
	/**
	 * 添加解码队列
	 */
	public void putData(VideoFrameContract videoFrame) {
		//添加到解码缓存队列
		if (!keyFrameReceived && videoFrame.getFrameIndex() != 0) //第一帧必须为关键帧
			return; //丢弃非关键帧。

		//收到关键帧时清空队列
		if (videoFrame.getFrameIndex() == 0) {
			// Example: frames 3 and 4 arriving first are dropped; frame 0 sets the flag and
			// discards any undecoded frames, so decoding restarts at the newest key frame.
			if (!keyFrameReceived) //首个关键帧解码时，记录下来。
				keyFrameReceived = true;
			this.pendingFrames.clear();
		}
		this.pendingFrames.offer(videoFrame);//先添加进队列，然后进入解码
	}
	
	/**
	 * 停止解码
	 */
	public void stop() {
		super.stop();
		// The render thread is interrupted before the decoder closes, and queued frames are
		// discarded before the sentinel is added.
		this.renderThread.interrupt();
		pendingFrames.clear();
		lastBitmap = null;
		if (this.decoder != null)
			this.decoder.close();

		this.putData(VideoFrameContract.Null);//将停止事件传递到队列中
	}
	/**
	 * The decoder's NV21 frame, turned into a Bitmap as VideoRenderer does.
	 */
	public void onDecodedFrame(byte[] nv21) {
		YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, frameWidth, frameHeight, null);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Each NV21 frame is JPEG-compressed at quality 100 and decoded back, which is the only
		// path here from raw bytes to a Bitmap.
		yuvImage.compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), 100, baos);
		onDecodedFrame(BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size()));
	}

	/**
	 * 解码響應
	 */
	public void onDecodedFrame(Bitmap decodedFrame) {
		// Unbounded queue. The render thread draws each bitmap and leaves it whole, as the last one
		// is handed out.
		pendingBitmaps.offer(decodedFrame);
		// Kept for getBitmap even after the render thread has drawn it.
		lastBitmap = decodedFrame;
	}

	/***
	 * 用于视频的旋转、平移与缩放
	 */
	private Matrix buildTransform(int videoWidth, int vidoeHeight, int PeerViewWidth, int PeerViewHeight) {
		Matrix matrix = new Matrix();
		int degree = rotateAngle.value();
		// 安卓端的画面需额外旋转270度
		boolean isAndroid = this.machineType == MachineType.Android.ordinal();
		if (isAndroid)
			degree += 270;
		// Example: an Android peer with a rotation value of 90 gives 90 + 270 = 360, which becomes
		// 0.
		degree %= 360;

		float scaleWidth =  (1.0f * PeerViewWidth) / videoWidth;
		float scaleHeight =  (1.0f * PeerViewHeight) / vidoeHeight;
		// At 90 or 270 degrees the video's sides swap; for 640x480 in a 1080x1920 view this gives
		// scaleWidth 1080/480 = 2.25 and scaleHeight 1920/640 = 3.0.
		if (degree==90 || degree == 270) {
			scaleWidth = (1.0f * PeerViewWidth) / vidoeHeight;
			scaleHeight = (1.0f * PeerViewHeight) / videoWidth;
		}

		// With uniform scale the larger factor is used for both (3.0 in that example), or the
		// smaller one (2.25) when scaleByBigSide is false.
		if (uniformScale) {
			if (this.scaleByBigSide) {
				if (scaleHeight > scaleWidth)
					scaleHeight = scaleWidth = scaleHeight;
				else
					scaleWidth = scaleHeight = scaleWidth;
			} else {
				if (scaleHeight > scaleWidth)
					scaleWidth = scaleHeight = scaleWidth;
				else
					scaleHeight = scaleWidth = scaleHeight;
			}
		}

		// The video is rotated about its centre, moved so that centre lands on the view centre,
		// scaled about the view centre, then given the gesture scale and offset.
		matrix.postRotate(degree, videoWidth / 2, vidoeHeight / 2);
		matrix.postTranslate((PeerViewWidth - videoWidth) / 2, (PeerViewHeight - vidoeHeight) / 2);
		matrix.postScale(scaleWidth, scaleHeight, PeerViewWidth / 2, PeerViewHeight / 2);
		PointF center = this.omcsView.getGuestureScaleCenter();
		matrix.postScale(this.omcsView.getGuestureScale(), this.omcsView.getGuestureScale(), center.x, center.y);
		matrix.postTranslate(this.omcsView.getGuestureOffsetX(), this.omcsView.getGuestureOffsetY());
		return matrix;
	}

	private Matrix cachedMatrix = null;
	private int viewWidth;
	private int viewHeight;

	/**
	 * 获取视频的变换。包括旋转、平移、缩放以及手势操作，视图尺寸变化时重新计算
	 */
	private Matrix getTransform() {
		if (omcsView == null)
			return null;
		// A change in surface size invalidates the cached matrix, so the layout follows view
		// resizes.
		if (this.viewWidth != this.surfaceView.getWidth() || this.viewHeight != this.surfaceView.getHeight()) {
			this.viewWidth = this.surfaceView.getWidth();
			this.viewHeight = this.surfaceView.getHeight();
			this.cachedMatrix = null;
		}
		if (cachedMatrix == null)
			cachedMatrix = buildTransform(frameWidth, frameHeight, this.viewWidth, this.viewHeight);
		return cachedMatrix;
	}

	/**
	 * Filled by onDecodedFrame on the decoding side and drained only by RenderLoop.
	 */
	private SyncQueue<Bitmap> pendingBitmaps = new SyncQueue<Bitmap>();

	class RenderLoop implements Runnable{
		@Override
		public void  run() {
			// stop() 中断本线程后退出循环
			while (!Thread.currentThread().isInterrupted()) {
				Canvas canvas = null;
				try {
					if (pendingBitmaps.size() > 0) {
						Bitmap decodedBitmap = pendingBitmaps.remove();
						if (decodedBitmap != null && surfaceHolder != null) {
							// lockCanvas returns null while the surface is unavailable, and that
							// frame is then skipped.
							canvas = surfaceHolder.lockCanvas();
							if (canvas != null)
								synchronized (surfaceHolder) {
									// The surface is unlocked even when drawing fails.
									try {
										// Clearing first removes the previous frame where the new
										// bitmap does not cover the view.
										canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
										Matrix matrix = getTransform();
										canvas.drawBitmap(decodedBitmap, matrix, null);
									} finally {
										surfaceHolder.unlockCanvasAndPost(canvas);
									}
								}
						}
					}else 
						SystemClock.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
