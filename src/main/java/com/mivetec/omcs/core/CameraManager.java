/*
 * Drives the legacy Android camera for the multimedia sender. openCamera opens the device chosen
 * by MediaConfig and snaps the configured video size to a supported preview size. startPreview
 * then sets orientation, focus and the NV21 format, and routes each preview frame to a new
 * CameraPreviewHandler, which also receives guest window sizes and key-frame requests. The opened,
 * previewing, camera and frameHandler fields are shared state, and stopCamera resets all of them.
 * A size change or rotation stops the camera, notifies remote peers, reopens the camera and fires
 * cameraHasOpened, but does not restart preview.
 */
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

import java.io.IOException;
import java.util.List;

class CameraManager {

    private static final String TAG = "OMCS.CameraManager";
    /**
     * True from startPreview until stopCamera; changeCameraIndex and changeVideoSize only restart
     * the camera while it is set.
     */
    private boolean previewing = false;
    /**
     * Stays null until the first startPreview, which re-reads it after setParameters so it holds
     * the values the device accepted.
     */
    private Camera.Parameters parameters = null;    //Camera参数
    public Camera.Parameters getmParams()
    {
        return parameters;
    }
    private Camera camera = null;        //Camera对象
    public Camera getmCamera()
    {
        return camera;
    }


    /**
     * A new handler is built on each startPreview and dropped in stopCamera, so each delegating
     * method below does nothing while no preview runs.
     */
    private CameraPreviewHandler frameHandler;

    private IDeviceListener deviceListener;
    /**
     * The listener is kept so that handlers created by later startPreview calls get it as well.
     */
    public void setIDeviceListener(IDeviceListener deviceListener)
    {
        this.deviceListener = deviceListener;
        if(frameHandler !=null)
        {
            frameHandler.setIDeviceListener(deviceListener);
        }
    }


    public void forceKeyFrame(boolean nowExecute)
    {
        if(frameHandler !=null)
        {
            if(nowExecute)
            {
                frameHandler.forceKeyFrame();
            }else{
                frameHandler.onForceIFrameNotify();
            }

        }
    }

    /**
     * Returns 0x0 while no preview handler exists.
     */
    public Size getOutputingSize()
    {
        if(frameHandler ==null)
        {
            return new Size(0,0);
        }
        return frameHandler.getOutputingSize();
    }

    public void addGuestWindowSize(String guestID,Size size)
    {
        if(frameHandler !=null)
        {
            frameHandler.addGuestWindowSize(guestID,size);
        }
    }

    public void removeGuestWindowSize(String guestID)
    {
        if(frameHandler !=null)
        {
            frameHandler.removeGuestWindowSize(guestID);
        }
    }

    public void resetOutputSize()
    {
        if(frameHandler !=null)
        {
            frameHandler.resetOutputSize();
        }
    }

    public void newGuestConnect(){
        if(frameHandler !=null){
            frameHandler.newGuestConnect();
        }
    }

    /**
     * The opened flag makes repeat calls no-ops until stopCamera or a failure clears it; failures
     * go to cameraOpenFailed instead of being rethrown.
     */
    public void openCamera() throws Exception {
        Log.i(TAG, "openCamera...");
        try {
            if (opened)
                return;

            opened = true;

            if (camera == null) {
                camera = Camera.open(MediaConfig.getInstance().cameraId);
            }
            // The target is width plus height, for example 640x480 gives 1120, which
            // findClosestPreviewSize matches against each supported size's sum.
            int supportVideoSizes = MediaConfig.getInstance().videoSize.getWidth() + MediaConfig.getInstance().videoSize.getHeight();
            Size videoSize = findClosestPreviewSize( supportVideoSizes);
            // The stored size is replaced with one the device supports, so startPreview's
            // setPreviewSize gets a valid value.
            MediaConfig.getInstance().videoSize = videoSize;
            if (openCallback != null) {
                openCallback.cameraHasOpened();
            }

        }catch(Exception ex)
        {
            Log.e(TAG,"Camera failed to open: " + ex.getLocalizedMessage());
            // A failed open may be tried again.
            opened = false;
            if (openCallback != null) {
                openCallback.cameraOpenFailed(ex);
            }
        }
    }

    private ICamOpenOverCallback openCallback;

    public void setCameraOpenCallBack(ICamOpenOverCallback callback) {
        this.openCallback = callback;
    }

    private CameraState state = new CameraState();

    /**
     * Acts only while previewing. It stops, then reopens with the camera id from MediaConfig.
     */
    public void changeCameraIndex(int carmeraID) throws Exception {
        // Preview stays off after this, because stopCamera clears previewing and openCamera does
        // not start it again.
        if (!previewing)
            return;
        stopCamera();
        openCamera();
    }

    public void changeVideoSize(int targetSizeSum) {
        try {
                // With auto-adjust on, size requests are ignored unless a rotation is pending.
                if(MediaConfig.getInstance().autoAdjustCameraOutputSize){
                    if(angleChanged != true){
                        return;
                    }
                }
                Size newSize = findClosestPreviewSize(targetSizeSum);

                // Without a running preview the size is only recorded, and the next startPreview
                // uses it.
                if (!previewing) {
                    MediaConfig.getInstance().videoSize = newSize;
                    return;
                }

                // Skips the restart when both dimensions already match, unless a rotation is
                // pending.
                if ((MediaConfig.getInstance().videoSize.getWidth() == newSize.getWidth()
                        && MediaConfig.getInstance().videoSize.getHeight() == newSize.getHeight()) && !angleChanged) {
                    return;
                }
                // The flag is cleared before the restart, so a later call with an unchanged size
                // returns early.
                angleChanged = false;

                //size发生变化,先停止camera
                this.stopCamera();
                //修改videoSize
                MediaConfig.getInstance().videoSize = newSize;
                CameraInfoContract contract = null;
                // Remote peers get the output video setting and the new dimensions as a Camera
                // notification, sent only while the multimedia manager is available.
                if(MultimediaManagerImpl.getInstance().isAvailable()) {
                    contract = new CameraInfoContract(MediaConfig.getInstance().outputVideo, newSize.getWidth(), newSize.getHeight());
                    MultimediaSender.Notify(MultimediaDeviceType.Camera, NotifyCodes.NOTIFY_NONE, contract.toBytes());
                    Log.d(TAG,String.format("通知修改VideoSizeChanged, width:%d , height:%d",newSize.getWidth(),newSize.getHeight()));
                }

                //重新打开camera
                camera = Camera.open(MediaConfig.getInstance().cameraId);

                if (openCallback != null) {
                    openCallback.cameraHasOpened();
                }

        }catch(Exception ex)
        {
            // Errors are only logged and no callback fires, so the camera may stay closed after a
            // failure that follows stopCamera.
            Log.e(TAG,"Camera failed to change video size: " + ex.getLocalizedMessage());
        }
    }

    private RotateAngle rotateAngle = RotateAngle.R0;
    private boolean angleChanged = false;
    public void setCameraRotateAngle(RotateAngle rotateAngle)
    {
        this.rotateAngle = rotateAngle;

        // The flag forces changeVideoSize to restart the camera even though the size sum passed
        // below is unchanged.
        angleChanged = true;
        changeVideoSize(MediaConfig.getInstance().videoSize.getHeight() + MediaConfig.getInstance().videoSize.getWidth());
    }

    public void startPreview(SurfaceHolder surfaceHolder) {
        // While previewing, only the display surface is swapped; if that throws IOException, the
        // full setup below runs instead.
        if (previewing) {
            try {
                camera.setPreviewDisplay(surfaceHolder);


                return;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        Log.i(TAG, "doStartPreview...");
        int degrees = 0;
        RotateAngle rotateAngleTemp = RotateAngle.R0;
        if (camera != null) {
            try {
                parameters = camera.getParameters();
                parameters.setPreviewSize(MediaConfig.getInstance().videoSize.getWidth(), MediaConfig.getInstance().videoSize.getHeight());
                // Back camera: 270 is added mod 360, then 90 and 270 are swapped for the display;
                // for example, a value of 0 gives 270 and display degrees of 90. Front camera: 90
                // is added and used directly, so 0 gives 90.
                if(MediaConfig.getInstance().isBackCamera())
                {
                    rotateAngleTemp = RotateAngle.getRotateAngle((this.rotateAngle.value() + 270) % 360);
                    if(rotateAngleTemp == RotateAngle.R90)
                    {
                        degrees = (270);
                    }else if(rotateAngleTemp == RotateAngle.R270)
                    {
                        degrees = (90);
                    }else{
                        degrees = rotateAngleTemp.value();
                    }
                }
                else {
                    rotateAngleTemp = RotateAngle.getRotateAngle((this.rotateAngle.value() + 90) % 360);
                    degrees = rotateAngleTemp.value();
                }
                Log.e(TAG,String.format("startPreview---  isBackCamera:%b, curRotateAngle:%d,rotateAngleTemp:%d,  degrees:%d",
                        MediaConfig.getInstance().isBackCamera(),rotateAngle.value(),rotateAngleTemp.value(),degrees));


                camera.setDisplayOrientation(degrees);

                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    Log.i(TAG, "进入设置聚焦模式 FOCUS_MODE_CONTINUOUS_VIDEO " + this.rotateAngle);
                }
                // Preview frames reach the callback as NV21 buffers.
                parameters.setPreviewFormat(ImageFormat.NV21);

                camera.setParameters(parameters);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Set even if startPreview threw IOException, so stopCamera will still try to stop
            // preview.
            previewing = true;

            parameters = camera.getParameters();
            // The handler is sized to the configured video size and gets the adjusted angle, not
            // the display degrees.
            frameHandler = new CameraPreviewHandler(MediaConfig.getInstance().videoSize.getWidth(), MediaConfig.getInstance().videoSize.getHeight(),rotateAngleTemp);

            frameHandler.setIDeviceListener(deviceListener);

            // Each preview frame is delivered to the handler from here on.
            camera.setPreviewCallback(frameHandler);
        }
    }

    private boolean opened = false;

    public boolean isCameraOpened() {
        return this.opened;
    }

    /**
     * Synchronized. The preview callback is removed before stopPreview so no frame reaches the
     * handler while it stops. The opened flag is reset only when a camera object exists.
     */
    public synchronized void stopCamera() {
        Log.i("CameraManager", "stopCamera");

        if (previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            frameHandler.stop();
            frameHandler = null;
            previewing = false;
        }

        if (camera != null) {
            camera.release();
            camera = null;
            opened = false;
        }
    }


    /**
     * Returns the supported preview size whose width plus height is closest to the target; the
     * first exact match wins, and ties keep the earlier entry. For a list of 1920x1080 (sum 3000)
     * and 640x480 (sum 1120) with a target of 1120, it returns 640x480 at i=1. It opens the camera
     * if none is open without setting opened, and returns null for an empty list.
     */
    private Size findClosestPreviewSize(int targetSizeSum) {
            if(camera == null){
                camera = Camera.open(MediaConfig.getInstance().cameraId);
            }
            List<Camera.Size> list = camera.getParameters().getSupportedPreviewSizes();

        if (list.size() == 0)
            return null;
        Camera.Size max = list.get(0);
        if (list.size() == 1 || max.width + max.height == targetSizeSum)
            return new Size(list.get(0).width, list.get(0).height);

        int firstDelt = Math.abs(max.width + max.height - targetSizeSum);
        for (int i = 1; i < list.size(); i++) {
            int curDelt = Math.abs(list.get(i).width + list.get(i).height - targetSizeSum);

            if (curDelt == 0)
                return new Size(list.get(i).width, list.get(i).height);

            if (curDelt < firstDelt) {
                max = list.get(i);
                firstDelt = curDelt;
            }
        }

        return new Size(max.width, max.height);
    }
}
