package com.mivetec.omcs.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;

import com.mivetec.omcs.ICameraConnectorCallback;
import com.mivetec.omcs.IVideoConnector;
import com.mivetec.omcs.MachineType;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.communicate.core.Basic.CoreSdk;
import com.mivetec.omcs.proto.CameraInfoContract;
import com.mivetec.omcs.proto.CommandOrQueryContract;
import com.mivetec.omcs.proto.VideoFrameContract;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

/**
 * 表示连接到远程用户摄像头的连接器。
 */
public class CameraConnector extends AbstractConnector implements IVideoConnector {

	private org.apache.log4j.Logger logger2 = org.apache.log4j.Logger.getLogger(CameraConnector.class);

	private VideoSurfaceRenderer videoRenderer;
	private String tag = "CameraConnector";

	private OMCSSurfaceView otherVideoPlayerSurfaceView;
	private Handler handler;
	private CameraInfoContract ownerCameraInfo;

	// 获取远程用户端的设备类型，尚未获取到摄像头信息时返回Unknown。
	public MachineType getOwnerMachineType() {
		if (ownerCameraInfo == null)
			return MachineType.Unknown;

		return MachineType.values()[ownerCameraInfo.getMachineType()];
	}

	private ICameraConnectorCallback callback;

	// 设置摄像机连接器回调接口
	public void setCameraConnectorCallback(ICameraConnectorCallback callback) {
		this.callback = callback;
	}

	private RotateAngle rotateAngle = RotateAngle.R0;

	/**
	 * 设置视频渲染的旋转角度。
	 * 
	 * @param angle 旋转角度。
	 */
	public void setRotateAngle(RotateAngle angle) {
		this.rotateAngle = angle;

		if (this.videoRenderer != null)
			this.videoRenderer.setRotateAngle(angle);
	}

	/***
	 * 获取视频渲染的旋转角度。
	 * 
	 * @return 远程用户视频的旋转角度。
	 */
	public RotateAngle getRotateAngle() {
		return this.rotateAngle;
	}

	private boolean videoUniformScale = true;
	private boolean videoUniformScale4BigSide = true;

	/**
	 * 设置Video渲染的时候，是否进行均匀缩放。True：均匀缩放；False：非均匀缩放。
	 * 
	 * @param videoScale 是否进行均匀缩放.
	 * @param videoScale4BigSide 以宽高中的谁为缩放基准，True为大边，false为小边。把video完全显示的话，选择大边；把video完全铺满的话，选择小边。
	 */
	public void setVideoUniformScale(boolean videoScale, boolean videoScale4BigSide) {
		this.videoUniformScale = videoScale;
		this.videoUniformScale4BigSide = videoScale4BigSide;

		if (this.videoRenderer != null)
			this.videoRenderer.setVideoUniformScale(videoScale, videoScale4BigSide);
	}

	/**
	 * 设置Video渲染的时候，是否进行均匀缩放。True：均匀缩放；False：非均匀缩放。默认把大边作为基准。
	 * 
	 * @param videoScale 是否进行均匀缩放.
	 */
	public void setVideoUniformScale(boolean videoScale) {
		setVideoUniformScale(videoScale, true);
	}

	/**
	 * 获取Video渲染的时候，是否进行均匀缩放。
	 * 
	 * @return 是否进行均匀缩放。
	 */
	public boolean getVideoUniformScale() {
		return this.videoUniformScale;
	}

	public CameraConnector() {
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (otherVideoPlayerSurfaceView != null)
					otherVideoPlayerSurfaceView.switchVisiblity();
			}
		};

		deviceType = MultimediaDeviceType.Camera;
	}

	/**
	 * 获取最新的远程用户视频帧截图。
	 */
	public Bitmap getCurrentImage() {
		if (this.videoRenderer == null)
			return null;

		return this.videoRenderer.getBitmap();
	}

	/**
	 * 设置远程用户视频渲染的SurfaceView。
	 * 
	 * @param view
	 *            远程用户的视频对应的SurfaceView。
	 */
	public void setOtherVideoPlayerSurfaceView(OMCSSurfaceView view) {
		this.otherVideoPlayerSurfaceView = view;
	}

	/**
	 * 获取远程用户视频渲染的SurfaceView。
	 * 
	 * @return 远程用户的视频对应的SurfaceView。
	 */
	public OMCSSurfaceView getOtherVideoPlayerSurfaceView() {
		return this.otherVideoPlayerSurfaceView;
	}

	// 显示收到的视频
	protected void putVideoFrames(VideoFrameContract contract) {
		if (this.videoRenderer != null)
			this.videoRenderer.putData(contract);
	}

	/**
	 * 远程用户端视频长度，即采集视频的宽。
	 * 
	 * @return 远程用户端视频的宽。
	 */
	public int getOwnerVideoWidth() {
		return ownerCameraInfo == null ? 0 : ownerCameraInfo.getWidth();
	}

	/**
	 * 远程用户端视频宽度，即采集视频的高。
	 * 
	 * @return 远程用户端视频的高。
	 */
	public int getOwnerVideoHeight() {
		return ownerCameraInfo == null ? 0 : ownerCameraInfo.getHeight();
	}

	@Override
	protected void start() {
		CommandOrQueryContract contract = new CommandOrQueryContract(this.deviceType, CameraCommandType.VideoSizeQuery.value(), null);
		byte[] resp = CoreSdk.getSingleton().getCustomizeOutter().query(this.ownerID, 108, contract.toBytes());
		this.ownerCameraInfo = new CameraInfoContract(resp);

		// 初始化VideoSurfaceRenderer
		startRenderer(this.ownerCameraInfo.getMachineType(), ownerCameraInfo.getHeight(), ownerCameraInfo.getWidth());
	}

	private void startRenderer(int machineType, int renderWidth, int renderHeight) {
		if (this.videoRenderer != null)
			this.videoRenderer.stop();

		this.videoRenderer = new VideoSurfaceRenderer();
		this.videoRenderer.initialize(((MultimediaManagerImpl) MultimediaManagerImpl.getInstance()).getContext(), this.otherVideoPlayerSurfaceView, machineType, renderWidth, renderHeight, true);
		this.videoRenderer.setRotateAngle(this.rotateAngle);
		this.videoRenderer.setVideoUniformScale(this.videoUniformScale, this.videoUniformScale4BigSide);
		this.videoRenderer.start();
	}

	@Override
	protected void dispose() {
		this.connected = false;

		if (this.videoRenderer != null) {
			this.videoRenderer.stop();
			this.videoRenderer = null;
		}

		Message msg = new Message();
		this.handler.sendMessage(msg);
	}

	public boolean getOwnerOutput() {
		if (ownerCameraInfo == null)
			return false;

		return ownerCameraInfo.isOutput();
	}

	@Override
	protected void onBroadcastNotify(int notifyType, byte[] content) {
		if (notifyType == StatusCode.MODE_LOCAL) {
			boolean output = content[0] == 1 ? true : false;
			this.ownerCameraInfo.setOutput(output);

			if (!output && this.videoRenderer != null)
				this.videoRenderer.clearCanvas();

			if (this.callback != null)
				this.callback.OnOwnerOutputChanged(output);
		} else if (notifyType == StatusCode.MODE_NONE) {
			this.ownerCameraInfo = new CameraInfoContract(content);
			this.startRenderer(this.ownerCameraInfo.getMachineType(), ownerCameraInfo.getHeight(), ownerCameraInfo.getWidth());

			if (this.callback != null)
				this.callback.OnOwnerCameraVideoSizeChanged(new Size(ownerCameraInfo.getWidth(), ownerCameraInfo.getHeight()));
		}
	}

	/**
	 * 通知远程用户端改变摄像头的视频尺寸。
	 * 
	 * @param width
	 *            要设置的视频的宽度。
	 * @param height
	 *            要设置的视频的高度。
	 */
	public void changeOwnerCameraVideoSize(int width, int height) {
		int sum = width;
		sum += height;

		changeOwnerCameraVideoSize(sum);
	}

	/**
	 * 通知远程用户端改变摄像头的视频尺寸。
	 * 
	 * @param widthAddHeight 要设置的视频的宽度+高度。
	 */
	public void changeOwnerCameraVideoSize(int widthAddHeight) {
		ByteBuf buf = BufferUtils.newBuffer();
		buf.writeInt(widthAddHeight);

		CommandOrQueryContract contract = new CommandOrQueryContract(this.deviceType, CameraCommandType.ChangeOwnerCameraVideoSize.value(), buf.array());
		byte[] data = contract.toBytes();
		CoreSdk.getSingleton().getCustomizeOutter().send(getOwnerID(), 107, data);
	}

	@Override
	public Bitmap getLastImage() {
		if (this.videoRenderer == null)
			return null;

		return this.videoRenderer.getBitmap();
	}

}
