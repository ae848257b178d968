package com.mivetec.omcs.core;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import com.mivetec.omcs.ICamOpenOverCallback;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.proto.CameraInfoContract;

import java.io.IOException;
import java.util.List;

/**
 * Owns one android.hardware.Camera, opened at CameraSettings' cameraIndex, and feeds its preview
 * frames to a PreviewFrameHandler.
 */
class CameraManager {

	private static final String TAG = "OMCS.CameraManager";

	private Camera camera = null;
	private boolean isPreviewing = false;
	private boolean isOpened = false;
	public boolean isCameraOpened(){
		return isOpened;
	}

	private Camera.Parameters params;

	public CameraManager() {

	}

	
	private SyncLock syncLock = new SyncLock();

	public Camera.Parameters getmParams() {
		return params;
	}

	public void openCamera() throws Exception {
		Log.i(TAG, "openCamera...");
		try {
			// A second call returns at once while isOpened is true. Only stopCamera clears the
			// flag, and only when a camera was held.
			if(isOpened) return;
			isOpened=true;
			if (camera == null) {
				camera = Camera.open(CameraSettings.getInstance().cameraIndex);
			}
			// Width plus height is the match key. A 1280x720 setting asks for the supported size
			// whose sum is nearest 2000. The result replaces videoSize, so startPreview uses a
			// size the camera reports. If it reports none, videoSize becomes null.
			Size matchSize = findBestPreviewSize(CameraSettings.getInstance().videoSize.getWidth()+CameraSettings.getInstance().videoSize.getHeight());
			CameraSettings.getInstance().videoSize=matchSize;
			// Failures are passed to cameraOpenFailed and not rethrown. With no callback set they
			// are only logged.
			if(cameraOpenCallback!=null)
				cameraOpenCallback.cameraHasOpened();
		}catch(Exception ex){
			Log.e(TAG,"Camera failed to open: "+ ex.getLocalizedMessage());
			if(cameraOpenCallback!=null)
				cameraOpenCallback.cameraOpenFailed(ex);
		}

	}

	private ICamOpenOverCallback cameraOpenCallback;

	public void setCameraOpenCallBack(ICamOpenOverCallback callback) {
		cameraOpenCallback = callback;
	}

	public void changeCameraIndex(int carmeraID) throws Exception {

		// Acts only while previewing. The camera is reopened at the index held in CameraSettings.
		if (!isPreviewing)
			return;

		stopCamera();
		openCamera();
		
	}

	public void changeVideoSize(int targetSizeSum) {
		try {
			Size newSize = findBestPreviewSize(targetSizeSum);
	
			// Not previewing: only the stored size changes, and the next startPreview uses it.
			if (!isPreviewing) {
				CameraSettings.getInstance().videoSize=newSize;
				return;
			}

			if (CameraSettings.getInstance().videoSize.getWidth() != newSize.getWidth() && CameraSettings.getInstance().videoSize.getHeight() != newSize.getHeight()) {
				// The camera is released before the new size is announced and the camera reopened.
				// Preview is not restarted here; cameraHasOpened is the caller's cue to do it.
				stopCamera();
				CameraSettings.getInstance().videoSize=newSize;
	
				CameraInfoContract contract = new CameraInfoContract(CameraSettings.getInstance().deviceID,newSize.getWidth(),newSize.getHeight());
				MultimediaFrameSender.Notify(MultimediaDeviceType.Camera,NotificationMode.MODE_NONE, contract.toBytes());
	
				camera = Camera.open(CameraSettings.getInstance().cameraIndex);
	
				if(cameraOpenCallback!=null)
					cameraOpenCallback.cameraHasOpened();
			}
		}catch(Exception ex){
			Log.e(TAG,"Camera failed to change video size: "+ ex.getLocalizedMessage());
		}
	}
	
	private PreviewFrameHandler previewCallback;
	
	public void startPreview(SurfaceHolder holder)
	{
		// Defaults to a 90 degree display rotation.
		startPreview(holder, 90);
	}

	public void startPreview(SurfaceHolder holder,int degree) {

		Log.i(TAG, "doStartPreview...");
		
		boolean isNV21=true;
		if (camera != null) {
			try {
				
				params = camera.getParameters();
				
				params.setPreviewSize(CameraSettings.getInstance().videoSize.getWidth(), CameraSettings.getInstance().videoSize.getHeight());
	
				// A degree of 0 leaves the display orientation unchanged.
				if(degree!=0)
					camera.setDisplayOrientation(degree);
				
				List<String> focusModes = params.getSupportedFocusModes();
	
				if (focusModes.contains("continuous-video")) {
					params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
				}
				
				// YV12 when the codec accepts planar YUV, otherwise NV21
				if(MediaCodecSupport.codecSupported){
					if(MediaCodecSupport.mediaCodecSupport_COLOR_FormatYUV420Planar()){
						params.setPreviewFormat(ImageFormat.YV12);
						// isNV21 tells PreviewFrameHandler which YUV layout the frames arrive in.
						isNV21=false;
					}
					else
						params.setPreviewFormat(ImageFormat.NV21);
				}
				else{
					params.setPreviewFormat(ImageFormat.NV21);
				}
				
				camera.setParameters(params);				
				
			} catch (Exception ex) {
				ex.printStackTrace();			
			}
	
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
	
			} catch (IOException ex) {
				ex.printStackTrace();
			}
	
			// Set even if parameter setup or startPreview threw, because both exceptions are
			// caught and only printed.
			isPreviewing = true;
			
			params = camera.getParameters();
			
			// The handler takes height before width.
			previewCallback=new PreviewFrameHandler(CameraSettings.getInstance().videoSize.getHeight(),CameraSettings.getInstance().videoSize.getWidth());
			previewCallback.setIsNV21(isNV21);
			camera.setPreviewCallback(previewCallback);
			
		}
	}
	
	public synchronized void stopCamera() {
		Log.i("CameraManager", "stopCamera");
		if (isPreviewing) {
			// The callback is detached before stopPreview so no further frame reaches the handler
			// being stopped.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewCallback.stop();
			isPreviewing = false;
		}

		if (camera != null) {
			camera.release();
			camera = null;
			isOpened =false;
		}
	}

	/**
	 * Returns the supported size whose width+height is nearest targetSizeSum. An exact match
	 * returns at once, and ties keep the earlier entry. Opens the camera if none is held and
	 * leaves it open. Example: sizes 1920x1080, 1280x720, 640x480 with target 1800 give deltas
	 * 1200, 200, 680, so 1280x720 is chosen.
	 */
	private Size findBestPreviewSize(int targetSizeSum) {

		if (camera == null) {
			camera = Camera.open(CameraSettings.getInstance().cameraIndex);
		}

		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> sizesCanUse = params.getSupportedPreviewSizes();

		if (sizesCanUse.size() == 0) {
			return null;
		}

		Camera.Size defaultSize = sizesCanUse.get(0);

		if (sizesCanUse.size() == 1 || defaultSize.width
				+ defaultSize.height == targetSizeSum) {
			return new Size(sizesCanUse.get(0).width, sizesCanUse.get(0).height);
		}

		Camera.Size perhapsSize = defaultSize;

		int min = Math.abs(defaultSize.width + defaultSize.height
				- targetSizeSum);

		for (int i = 1; i < sizesCanUse.size(); i++) {

			int oldDelt = Math.abs(sizesCanUse.get(i).width
					+ sizesCanUse.get(i).height - targetSizeSum);

			if (oldDelt == 0) {
				return new Size(sizesCanUse.get(i).width, sizesCanUse.get(i).height);
			}
			if (oldDelt < min) {
				min = oldDelt;
				perhapsSize = sizesCanUse.get(i);
			}
		}

		return new Size(perhapsSize.width, perhapsSize.height);
	}
}
