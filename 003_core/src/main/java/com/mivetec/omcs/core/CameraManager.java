package com.mivetec.omcs.core;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import com.mivetec.omcs.ICamOpenOverCallback;
import com.mivetec.omcs.IDeviceListener;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.proto.CameraInfoContract;
import com.mivetec.omcs.utils.ObjectManager;

import java.io.IOException;
import java.util.List;

/**
 * Owns the single Camera instance and the preview callback built for the current size and
 * rotation.
 */
class CameraManager {
    private static final String logTag = "OMCS.CameraManager";
    private Camera camera = null;
    private boolean previewing = false;
    private ICamOpenOverCallback cameraCallback;
    public Camera.Parameters getmParams() {
        return parameters;
    }
    private Camera.Parameters parameters;
    private IDeviceListener deviceListener;
    public void setIDeviceListener(IDeviceListener deviceListener){
        this.deviceListener=deviceListener;
        if(this.previewCallback!=null){
            previewCallback.setIDeviceListener(deviceListener);
        }
    }
    public void forceKeyFrame(){
        if(this.previewCallback!=null){
            this.previewCallback.forceKeyFrame();
        }
    }
    public Size getOutputingSize(){
        if(this.previewCallback==null){
            return new Size(0, 0);
        }
        return previewCallback.getOutputingSize();
    }
    public void addGuestWindowSize(String connectionID,Size guestSize){
        if(this.previewCallback!=null){
            previewCallback.addGuestWindowSize(connectionID, guestSize);
        }
    }
    public void removeGuestWindowSize(String connectionID){
        if(this.previewCallback!=null){
            this.previewCallback.removeGuestWindowSize(connectionID);
        }
    }
    private boolean opened=false;
    public boolean isCameraOpened(){
        return opened;
    }
    public void resetOutputSize(){
        if(this.previewCallback!=null){
            this.previewCallback.resetOutputSize();
        }
    }
    public void openCamera() throws Exception {
        Log.i(logTag, "openCamera...");
        try {
            // The flag is set before opening, so a repeated call returns at once.
            if(opened)
                return;
            opened=true;
            if (camera == null) {
                // The camera may already be open, because findClosestPreviewSize opens it when
                // needed.
                this.camera = Camera.open(VideoConfig.getInstance().cameraFacing);
            }
            // Sizes are matched by the sum of width and height. A request of 640x480 looks for the
            // supported size whose sum is nearest 1120.
            Size size = findClosestPreviewSize(VideoConfig.getInstance().previewSize.getWidth() + VideoConfig.getInstance().previewSize.getHeight());
            VideoConfig.getInstance().previewSize = size;
            if (cameraCallback != null) {
                cameraCallback.cameraHasOpened();
            }
        } catch (Exception e) {
            Log.e(logTag, "Camera failed to open: " + e.getLocalizedMessage());
            cameraCallback.cameraOpenFailed(e);
        }
    }

    public void setCameraOpenCallBack(ICamOpenOverCallback camOpenCallback) {
        this.cameraCallback = camOpenCallback;
    }

    public void changeCameraIndex(int carmeraID) throws Exception {
        // Only an active preview is restarted. The reopened camera is the one in
        // VideoConfig.cameraFacing, so that must be set first.
        if (!previewing)
            return;
        stopCamera();
        openCamera();
    }

    private CameraState helper = new CameraState();

    public void changeVideoSize(int size) {
        try {
            // While recording, size changes are ignored unless a rotation forced them.
            if (VideoConfig.getInstance().recordEnabled&& !forceVideoSizeChange)
                return;
            Size targetSize = findClosestPreviewSize(size);
            // Without a preview, the size is only stored for the next startPreview.
            if (!previewing) {
                VideoConfig.getInstance().previewSize = targetSize;
                return;
            }
            // The change is skipped when either dimension already matches, not only both.
            if ((VideoConfig.getInstance().previewSize.getWidth() == targetSize.getWidth() || VideoConfig.getInstance().previewSize.getHeight() == targetSize.getHeight()) && !forceVideoSizeChange) {
                return;
            } else {
                forceVideoSizeChange=false;   
                // The preview and its callback are torn down before the new size is stored and
                // announced.
                stopCamera();
                VideoConfig.getInstance().previewSize = targetSize;
                CameraInfoContract cami = new CameraInfoContract(VideoConfig.getInstance().hardwareAcceleration, targetSize.getWidth(), targetSize.getHeight());
                DeviceNotifier.Notify(MultimediaDeviceType.Camera,
                        CameraEventType.VIDEO_SIZE_CHANGED,
                        cami.toBytes());
                            
                Log.d(logTag, String.format("通知修改VideoSizeChanged, width:%d , height:%d",targetSize.getWidth(),targetSize.getHeight()));
                // This leaves opened false, but openCamera reuses this camera because it is
                // non-null.
                camera = Camera.open(VideoConfig.getInstance().cameraFacing); 
                if (cameraCallback != null)
                    cameraCallback.cameraHasOpened(); 
            }
            
        } catch (Exception e) {
            Log.e(logTag, "Camera failed to change video size: " + e.getLocalizedMessage());
        }
       
    }
    private RotateAngle rotateAngle =  RotateAngle.R90;
    private boolean forceVideoSizeChange =false;
    public void setCameraRotateAngle(RotateAngle angle) {
        // Stores the requested angle plus 90 degrees modulo 360, so 270 becomes 0.
        this.rotateAngle = RotateAngle.getRotateAngle((angle.value()+90) % 360) ; 
        //转了90度，所以视频宽高要变化，避免在changeVideoSize里因为宽高没变，认为不需要变化而不转
        this.forceVideoSizeChange=true;
        // Passes the current width plus height, so the same size is found again. The forced flag
        // then makes changeVideoSize restart the camera anyway.
        this.changeVideoSize(VideoConfig.getInstance().previewSize.getHeight()+VideoConfig.getInstance().previewSize.getWidth());
    }
    
    private CameraPreviewCallback previewCallback;
    public void startPreview(SurfaceHolder _holder) {
        //如果已经预览过了，直接换个holder就行了
        if (this.previewing) {
            try {
                camera.setPreviewDisplay(_holder);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.i(logTag, "doStartPreview...");
        if (camera != null) {
            try {
                parameters = camera.getParameters();
                parameters.setPreviewSize(VideoConfig.getInstance().previewSize.getWidth(), VideoConfig.getInstance().previewSize.getHeight());
                camera.setDisplayOrientation(rotateAngle.value());

                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous video focus is set only where the device lists it.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    Log.i(logTag, "进入设置聚焦模式 FOCUS_MODE_CONTINUOUS_VIDEO");
                }
                // Frames reaching the preview callback are in NV21.
                parameters.setPreviewFormat(ImageFormat.NV21);
                camera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                camera.setPreviewDisplay(_holder);
                camera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Set even if startPreview threw, so stopCamera still detaches and stops everything.
            this.previewing = true;

            parameters = this.camera.getParameters();
            ObjectManager guestWindowWidthMgr = null;
            // The callback is fixed to the current size and rotation. Changing either requires a
            // new preview.
            previewCallback = new CameraPreviewCallback(VideoConfig.getInstance().previewSize.getWidth(), VideoConfig.getInstance().previewSize.getHeight(),rotateAngle);
            previewCallback.setIDeviceListener(deviceListener);
            camera.setPreviewCallback(previewCallback);
        }
    }
    
    /**
     * The callback is detached before stopPreview so no frame arrives during teardown. Release
     * then resets opened.
     */
    public synchronized void stopCamera() {
        Log.i("CameraManager", "stopCamera");
        if (this.previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewCallback.stop();
            previewCallback = null;
            this.previewing = false;

        }
        if (camera != null) {
            camera.release();
            camera = null;
            opened=false;
        }
       
    }

    /**
     * Opens the camera as a side effect if it is not open. Returns null when no sizes are listed.
     * An exact match returns at once, and ties keep the earlier entry.
     */
    private Size findClosestPreviewSize(int size) {
        if (camera == null) {
            this.camera = Camera.open(VideoConfig.getInstance().cameraFacing);
        }
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes.size() == 0) {
            return null;
        } else {
            Camera.Size s0 = sizes.get(0);
            if (sizes.size() == 1 || (s0.width + s0.height == size)) {
                return new Size(sizes.get(0).width, sizes.get(0).height);
            } else {
                Camera.Size currentSize = s0;
                int abs = Math.abs(s0.width + s0.height - size);
                for (int i = 1; i < sizes.size(); i++) {
                    int abs2 = Math.abs(sizes.get(i).width + sizes.get(i).height - size);
                    if (abs2 == 0) {
                        return new Size(sizes.get(i).width, sizes.get(i).height);
                    }
                    if (abs2 < abs) {
                        currentSize = sizes.get(i);
                        abs = abs2;
                    }
                }
                return new Size(currentSize.width, currentSize.height);
            }
        }
    }
}
