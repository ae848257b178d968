/*
 * Captures the device screen through MediaProjection and runs a ScreenRecorder thread built from
 * that projection, reporting to the given callback. initialize must come first: it registers for
 * configuration-change broadcasts, reads the real display metrics and fixes the capture size.
 * start or changeDesktopDeviceRunMode then asks the user for capture permission through the
 * activity, whose result must be passed to setActivityResult, which builds and starts the
 * recorder. In RunAlways mode start and stop only switch frame output on the running recorder,
 * otherwise stop quits it; rotation broadcasts are forwarded to the recorder.
 */
package com.mivetec.omcs.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

import com.mivetec.omcs.DesktopDeviceRunMode;
import com.mivetec.omcs.MultimediaDeviceType;

class DesktopScreenRecorder extends BroadcastReceiver {
	private ScreenRecorder recordThread;
	private MediaProjectionManager projectionManager;
	private MediaProjection mediaProjection;
	/**
	 * Request code passed to startActivityForResult; setActivityResult ignores results carrying
	 * any other code.
	 */
	private int captureRequestCode = 1;
	private IDesktopCallback callback;
	private Size desktopSize;
	private DisplayMetrics displayMetrics;
	private Activity activity;

	public DesktopScreenRecorder(IDesktopCallback callback) {
		this.callback = callback;
	}

	public void initialize(Activity activity) {
		// Later calls are ignored until dispose clears activity, so the receiver is never
		// registered twice.
		if (this.activity != null)
			return;// 禁止重复初始化

		this.activity = activity;
		// 注册配置变化（屏幕旋转）广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
		// Registered on the activity; dispose unregisters it and clears activity.
		activity.registerReceiver(this, filter);

		projectionManager = (MediaProjectionManager) activity.getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		WindowManager windowsManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
		displayMetrics = new DisplayMetrics();
		windowsManager.getDefaultDisplay().getRealMetrics(displayMetrics);

		float scale_coef = MediaConfig.getInstance().scaleFactor;
		// Example: a 1080x2340 display with scaleFactor 0.5 gives 540x1170, and rounding each side
		// down to a multiple of 8 below gives 536x1168.
		desktopSize = new Size((int) (displayMetrics.widthPixels * scale_coef), (int) (displayMetrics.heightPixels * scale_coef));
		int revise_coef = 8;
		desktopSize = new Size(desktopSize.getWidth() / revise_coef * revise_coef, desktopSize.getHeight() / revise_coef * revise_coef);
		// The stored size is always portrait (width at most height); the orientation is given to
		// the recorder separately.
		if (desktopSize.getWidth() > desktopSize.getHeight())
			desktopSize = new Size(desktopSize.getHeight(), desktopSize.getWidth());
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		//设备旋转后通知录屏线程切换横竖屏
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		boolean isVertiacl = rotation == 0 || rotation == 180;
		// A rotation before the recorder exists is dropped; setActivityResult reads the current
		// orientation when it creates the recorder.
		if (recordThread != null)
			recordThread.switchScreen(isVertiacl);
	}

	public boolean hasActivity4ScreenRecord() {
		return activity != null;
	}

	/**
	 * In RunAlways mode, asks for capture if none is running; in any other mode, stops only when
	 * no Desktop guests remain.
	 */
	public void changeDesktopDeviceRunMode() {
		if (MediaConfig.getInstance().runMode == DesktopDeviceRunMode.RunAlways) {
			//改成一直运行时，若录屏尚未运行则请求录屏
			if (this.recordThread == null || !this.recordThread.isRunning())
				requestScreenCapture();
		} else if (GuestManager.getSingleton().getGuests(MultimediaDeviceType.Desktop).size() == 0)
			stop();
	}

	private void requestScreenCapture() {
		activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), captureRequestCode);
	}

	@TargetApi(21)
	public void setActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == captureRequestCode) {
			// A refusal falls back to RunWhenNeed, so RunAlways is not kept without a capture.
			if (resultCode != Activity.RESULT_OK) {// 用户拒绝录屏，运行模式改为按需运行
				MediaConfig.getInstance().runMode = DesktopDeviceRunMode.RunWhenNeed;
				return;
			}
			if (data == null || resultCode == 0) {
				return;
			}
			try {
				Configuration ori = activity.getResources().getConfiguration();
				boolean isVerticalScreen = ori.orientation == Configuration.ORIENTATION_PORTRAIT;
				mediaProjection = projectionManager.getMediaProjection(resultCode, data);
				recordThread = new ScreenRecorder(desktopSize.getWidth(), desktopSize.getHeight(), displayMetrics.densityDpi, isVerticalScreen, mediaProjection, callback);
				// Frames are output only if Desktop guests already exist; with none, a RunAlways
				// recorder runs silently until start turns output on.
				recordThread.setOutputFrame(GuestManager.getSingleton().getGuests(MultimediaDeviceType.Desktop).size() > 0);
				recordThread.start();
			} catch (Exception e) {
				e.printStackTrace();
				// Capture did not start, as when the user refuses it.
				MediaConfig.getInstance().runMode = DesktopDeviceRunMode.RunWhenNeed;
			}
		}
	}

	public Size getDesktopSize() {
		return this.desktopSize;
	}

	public void start() {
		if (MediaConfig.getInstance().runMode == DesktopDeviceRunMode.RunAlways) {
			// In RunAlways mode capture keeps running, so start only turns frame output on; before
			// capture is granted, setActivityResult turns it on.
			if (recordThread != null)
				recordThread.setOutputFrame(true);// runMode 配置为一直启动。
			return;
		}
		// Any other mode asks the user for permission again on each start while nothing is
		// running.
		if (recordThread != null && recordThread.isRunning())
			return;
		requestScreenCapture();
	}

	public void stop() {
		if (MediaConfig.getInstance().runMode == DesktopDeviceRunMode.RunAlways) {
			if (recordThread != null)
				recordThread.setOutputFrame(false);// runMode 配置为一直启动。
			return;
		}
		if (recordThread != null && recordThread.isRunning()) {
			recordThread.quit();
			// Dropping the recorder means the next start needs a new permission grant.
			recordThread = null;
		}
	}

	public boolean isRunning() {
		return recordThread != null && recordThread.isRunning();
	}
	public boolean isOutputing() {
		// True only while the recorder is both running and outputting frames.
		return recordThread != null && recordThread.isRunning() && recordThread.isOutputFrame();
	}

	public void forceKeyFrame() {
		if (recordThread != null)
			recordThread.forceKeyFrame();
	}
	
	public void dispose() {
		// Mode is switched first so stop really quits the recorder instead of only muting its
		// output.
		MediaConfig.getInstance().runMode=DesktopDeviceRunMode.RunWhenNeed;
		stop();
		if (activity != null) {
			activity.unregisterReceiver(this);
			this.activity = null;
		}

	}

}
