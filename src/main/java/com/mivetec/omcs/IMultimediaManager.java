/*
 * Single entry point to the multimedia engine, obtained through
 * MultimediaManagerFactory.GetSingleton. initialize takes the server machine ID, address and port
 * plus the current user name, and returns a LogonResponse. The other members configure the local
 * camera, microphone and desktop devices, plug in custom capturers, register listeners for
 * connection, guest and device events, and manage which guests are connected to each device type.
 */
package com.mivetec.omcs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;

import com.mivetec.omcs.communicate.common.LogonResponse;
import com.mivetec.omcs.core.Advanced;
import com.mivetec.omcs.mulitChat.IChatGroupEntrance;
import com.mivetec.omcs.shortMessages.IAudioMessageController;
import com.mivetec.omcs.shortMessages.IAudioMessagePlayer;

import java.util.List;

public interface IMultimediaManager {
    //初始化服务器及本端信息
    LogonResponse initialize(String serverMachineID, String serverIP, String currentUserName, int port,Context context) throws InterruptedException;

    IAudioMessageController getAudioMessageController();

    IAudioMessagePlayer getAudioMessagePlayer();

    void setMaxVoiceListener(IMaxVoiceListener maxVoiceListener);

    String getCurrentUserID();

    /**
     * Declared to throw, so a failure to open the camera reaches the caller as an exception.
     */
    void openCamera() throws Exception ;

    void closeCamera();

    void startCameraPreview(SurfaceHolder previewHolder);

    void setCameraOpenCallBack(ICamOpenOverCallback camOpenCallBack);

    void setCameraCapturer(ICameraCapturer cameraCapturer);

    void setMicrophoneCapturer(IMicrophoneCapturer microphoneCapturer);

    void setDesktopCapturer(IDesktopCapturer desktopCapturer);

    Camera getCamera();

    void setCameraRotateAngle(RotateAngle rotateAngle);

    //是否输出视频
    void setOutputVideo(boolean outputVideo);

    Advanced getAdvanced();

    //是否输出声音
    void setOutputAudio(boolean outputAudio);

    void setAccessController(IAccessController accessController);

    int getCameraDeviceIndex();

    void setCameraDeviceIndex(int cameraDeviceIndex);

    /**
     * Drops one guest from the given device type; the overload below takes only a flag that covers
     * every guest.
     */
    void disconnectGuest(String connectedGuestID, MultimediaDeviceType multimediaDeviceType,boolean allDevice);

    void disconnectGuest(boolean allGuest);

    List<String> getGuests(MultimediaDeviceType multimediaDeviceType);

    void setCameraVideoSize(int cameraWidth, int cameraHeight);


    boolean deviceIsWorking(MultimediaDeviceType multimediaDeviceType);

    void setDesktopRecordActivity(Activity desktopRecordActivity);

    void setDesktopControlActivity(Activity desktopControlActivity);

    void setDesktopEncodeQuality(int desktopEncodeQuality);

    void setDesktopZoomCoef(float desktopZoomCoef);

    void setDesktopMaxFPS(int desktopMaxFPS);

    void setCameraEncodeQuality(int cameraEncodeQuality);

    /**
     * Declared to throw, so changing the run mode can fail and the caller must handle it.
     */
    void setDesktopDeviceRunMode(DesktopDeviceRunMode desktopDeviceRunMode) throws Exception;

    DesktopDeviceRunMode getDesktopDeviceRunMode();

    void setConnectionEventListener(IConnectionEventListener connectionEventListener);

    void setDeviceGuestListener(IDeviceGuestListener deviceGuestListener);

    void setDeviceListener(IDeviceListener deviceListener);

    void setDesktopRecordActivityResult(int resultCode, int resultCode1, Intent data);

    boolean isAvailable();

    /**
     * Unlike setCameraDeviceIndex, switching to another camera index is declared to throw.
     */
    void switchCameraDeviceIndex(int cameraIndex) throws Exception;

    void setAllowDiscardFrameWhenBroadcast(boolean allowDiscardFrameWhenBroadcast);

    Size getCameraVideoSize();

    IChatGroupEntrance getGroupEntrance();

    void close();

    void setSecurityLogEnabled(boolean isSecurityLog);
}
