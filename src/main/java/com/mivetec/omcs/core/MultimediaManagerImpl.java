/*
 * Runs the local side of the multimedia session. initialize logs on through the shared message
 * engine and attaches the customize handler and contacts listener; incoming information and
 * queries then flow through the receive-path methods to guests, connectors, the group entrance,
 * the whiteboard and audio messages. Guest counts in GuestManager, connector counts and local
 * flags decide, through the Change…State methods, whether the microphone, the app's camera
 * capturer and the desktop capture run. Settings live in the shared MediaConfig, which several
 * setters write directly. getAudioDevice builds its session with the context stored by initialize,
 * so initialize has to run first.
 */
package com.mivetec.omcs.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.DesktopDeviceRunMode;
import com.mivetec.omcs.IAccessController;
import com.mivetec.omcs.ICamOpenOverCallback;
import com.mivetec.omcs.ICameraCapturer;
import com.mivetec.omcs.IConnectionEventListener;
import com.mivetec.omcs.IDesktopCapturer;
import com.mivetec.omcs.IDesktopVideoInjector;
import com.mivetec.omcs.IDeviceGuestListener;
import com.mivetec.omcs.IDeviceListener;
import com.mivetec.omcs.IMaxVoiceListener;
import com.mivetec.omcs.IMicrophoneCapturer;
import com.mivetec.omcs.IMultimediaManager;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.communicate.common.LogonResponse;
import com.mivetec.omcs.communicate.common.LogonResult;
import com.mivetec.omcs.communicate.core.ContactsEventListener;
import com.mivetec.omcs.communicate.core.IMessageEngine;
import com.mivetec.omcs.communicate.core.CustomizeHandler;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;
import com.mivetec.omcs.mulitChat.IChatGroupEntrance;
import com.mivetec.omcs.proto.BroadcastAudioContract;
import com.mivetec.omcs.proto.BroadcastContract;
import com.mivetec.omcs.proto.ChatGroupNotifyContract;
import com.mivetec.omcs.proto.CommandOrQueryContract;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.DeviceTypeContract;
import com.mivetec.omcs.proto.SrceenSize;
import com.mivetec.omcs.proto.VideoFrameContract;
import com.mivetec.omcs.shortMessages.AudioMessage;
import com.mivetec.omcs.shortMessages.IAudioMessageController;
import com.mivetec.omcs.shortMessages.IAudioMessagePlayer;
import com.mivetec.omcs.utils.BufferUtils;
import com.mivetec.omcs.utils.loggers.FileLogger;
import com.mivetec.omcs.whiteboard.WhiteboardMessageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The manager behind MultimediaManagerFactory. It owns one of each device part, answers the
 * guests' connect requests, and routes what the engine receives to the connectors, the group
 * entrance, the whiteboard and the audio message controller.
 */
class MultimediaManagerImpl implements IMultimediaManager, AudioOutputCallback {
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static MultimediaManagerImpl instance = new MultimediaManagerImpl();

    public static MultimediaManagerImpl getInstance() {
        return instance;
    }

    private Context context;
    /**
     * Volatile so that isAvailable on another thread sees the logon result; set only by a
     * successful logon and cleared by close.
     */
    private volatile boolean available = false;
    private CameraManager cameraManager = new CameraManager();
    private DesktopCallbackImpl desktopCallback = new DesktopCallbackImpl();
    private AudioDevice audioDevice;
    /**
     * Consulted by onConnectRequest for every connect request until setAccessController replaces
     * it.
     */
    private IAccessController accessController = new AllowAllAccessController();
    private AudioMessageControllerImpl audioMessageController;
    private AudioTrackMessagePlayer audioMessagePlayer;
    private ChatGroupEntrance groupEntrance;
    /**
     * Handed to the engine in initialize; setConnectionEventListener only swaps its target, so the
     * app's listener can be set before or after logon.
     */
    private EventListenerForwarder eventListenerForwarder = new EventListenerForwarder();
    private FileLogger fileLogger;
    private Advanced advanced = new Advanced();
    private IMaxVoiceListener maxVoiceListener;
    private IDeviceGuestListener deviceGuestListener;
    private IDeviceListener deviceListener;
    private ICameraCapturer cameraCapturer;
    private CameraVideoInjector cameraVideoInjector;
    private IMicrophoneCapturer microphoneCapturer;
    /**
     * Remembers whether the app's microphone capturer was started, so ChangeAudioDeviceState calls
     * start or stop only when the need changes.
     */
    private boolean microphoneCapturerStarted = false;
    private IDesktopCapturer desktopCapturer;
    private DesktopVideoInjector desktopVideoInjector;
    private boolean audioMessageEnabled = false;
    /**
     * When true, the app's camera capturer keeps running even with no camera guests.
     */
    private boolean runCameraAlways = false;
    private Activity desktopControlActivity;
    private boolean allowDiscardFrameWhenBroadcast = false;

    private MultimediaManagerImpl() {
    }

    @Override
    public LogonResponse initialize(String serverMachineID, String serverIP, String currentUserName, int port, Context context) throws InterruptedException {
        // Stored first because getAudioDevice later builds the session with this context.
        this.context = context;
        IMessageEngine engine = EngineFactory.getSingleton();
        // Set before engine.initialize, so any event raised during logon already has a listener.
        engine.setEngineEventListener(eventListenerForwarder);
        LogonResponse response = engine.initialize(currentUserName, serverMachineID, serverIP, port, customizeHandler, context);
        // Any result other than Succeed leaves the manager unavailable, and the contacts listener
        // is attached only after a successful logon.
        available = response.getLogonResult() == LogonResult.Succeed;
        if (available) {
            engine.getContactsOutter().setContactsEventListener(contactsListener);
        }
        return response;
    }

    @Override
    public boolean isAvailable() {
        // Needs both a successful logon and a live engine connection; a dropped connection makes
        // this false while available stays true.
        return available && EngineFactory.getSingleton().connected();
    }

    @Override
    public String getCurrentUserID() {
        return EngineFactory.getSingleton().getCurrentUserID();
    }

    public Context getContext() {
        return context;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * The log lies in the system's temporary folder, the application's cache folder on Android.
     */
    public synchronized FileLogger getFileLogger() {
        // Built lazily under the method lock so that all callers share one logger.
        if (fileLogger == null) {
            fileLogger = new FileLogger(new File(System.getProperty("java.io.tmpdir"), "omcs.log").getPath());
        }
        return fileLogger;
    }

    @Override
    public void setSecurityLogEnabled(boolean isSecurityLog) {
        // Switching logging on or off creates the logger first if it does not exist yet.
        getFileLogger().setEnabled(isSecurityLog);
    }

    //region audio
    /**
     * Built on first use: with the device's own echo cancellation (Advanced.setUseDeviceAEC) the
     * recorder session, else the session over the full-duplex processor.
     */
    public synchronized AudioDevice getAudioDevice() {
        // Built once; a later change to useDeviceAEC does not replace a device that already
        // exists.
        if (audioDevice == null) {
            if (MediaConfig.getInstance().useDeviceAEC) {
                audioDevice = new AudioRecordSession(this, getCurrentUserID());
            } else {
                audioDevice = new AudioSession(context, this, getCurrentUserID());
            }
            // A listener set before the device existed is applied here, so setMaxVoiceListener can
            // be called at any time.
            if (maxVoiceListener != null) {
                audioDevice.setMaxVoiceListener(maxVoiceListener);
            }
        }
        return audioDevice;
    }

    /**
     * The microphone runs while a guest listens to it, a remote microphone is heard, or audio
     * messages are on; an app's own capturer takes the device's place.
     */
    public synchronized void ChangeAudioDeviceState() {
        // Example: one microphone guest and audio messages off gives needed true; once that guest
        // leaves and no microphone connector remains, needed turns false and the device stops.
        boolean needed = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Microphone).size() > 0
                || ConnectorRegistry.getMicrophoneConnectorCount() > 0 || audioMessageEnabled;
        // With an app capturer set, this method drives only that capturer and returns before the
        // built-in device is touched.
        if (microphoneCapturer != null) {
            if (needed && !microphoneCapturerStarted) {
                // Each start gets a fresh encoding injector bound to this manager as its output.
                microphoneCapturer.start(new EncodingAudioInjector(this));
            } else if (!needed && microphoneCapturerStarted) {
                microphoneCapturer.stop();
            }
            // Written after the calls, so if start or stop throws, the flag keeps its old value.
            microphoneCapturerStarted = needed;
            return;
        }
        // getAudioDevice creates the device on demand, but the stop branch only touches one that
        // already exists, so turning audio off never creates a device.
        if (needed) {
            getAudioDevice().start();
        } else if (audioDevice != null) {
            audioDevice.stop();
        }
    }

    public void EnableAudioMessage() {
        // The flag is set before the state check so ChangeAudioDeviceState counts audio messages
        // as a need; DisableAudioMessage mirrors this.
        audioMessageEnabled = true;
        ChangeAudioDeviceState();
    }

    public void DisableAudioMessage() {
        audioMessageEnabled = false;
        ChangeAudioDeviceState();
    }

    @Override
    public void outputMicrophoneData(byte[] pcmData) {
        // Raw PCM goes only to the app's device listener and is dropped when none is set.
        if (deviceListener != null) {
            deviceListener.onMicrophoneData(pcmData);
        }
    }

    @Override
    public void outputEncodedAudioData(byte[] encodedData) {
        // Unlike the raw PCM, encoded frames go to the publisher whether or not a device listener
        // is set.
        FramePublisher.publishAudio(encodedData);
    }

    @Override
    public synchronized IAudioMessageController getAudioMessageController() {
        if (audioMessageController == null) {
            // Building the controller also builds the audio device, so this needs the context from
            // initialize.
            audioMessageController = new AudioMessageControllerImpl(EngineFactory.getSingleton(), getAudioDevice());
        }
        return audioMessageController;
    }

    @Override
    public synchronized IAudioMessagePlayer getAudioMessagePlayer() {
        if (audioMessagePlayer == null) {
            audioMessagePlayer = new AudioTrackMessagePlayer();
        }
        return audioMessagePlayer;
    }

    @Override
    public void setMaxVoiceListener(IMaxVoiceListener maxVoiceListener) {
        // Kept so that a device built later gets the listener too; an existing device is updated
        // at once.
        this.maxVoiceListener = maxVoiceListener;
        if (audioDevice != null) {
            audioDevice.setMaxVoiceListener(maxVoiceListener);
        }
    }

    @Override
    public void setOutputAudio(boolean outputAudio) {
        // The config flag is what connect replies and the QUERY_OUTPUT_AUDIO query report to
        // guests, so it is written even when no audio device exists yet.
        MediaConfig.getInstance().enableAudio = outputAudio;
        if (audioDevice != null) {
            if (outputAudio) {
                audioDevice.enableMicrophone();
            } else {
                audioDevice.disableMicrophone();
            }
        }
        // Guests are notified with a single byte: 1 for on, 0 for off.
        MultimediaSender.Notify(MultimediaDeviceType.Microphone, AudioNotifyCode.SetOwnerOutput, new byte[]{(byte) (outputAudio ? 1 : 0)});
    }

    @Override
    public void setMicrophoneCapturer(IMicrophoneCapturer microphoneCapturer) {
        // Takes effect at the next ChangeAudioDeviceState, which from then on drives only this
        // capturer.
        this.microphoneCapturer = microphoneCapturer;
    }
    //endregion

    //region camera
    @Override
    public void openCamera() throws Exception {
        cameraManager.openCamera();
    }

    @Override
    public void closeCamera() {
        cameraManager.stopCamera();
    }

    @Override
    public void startCameraPreview(SurfaceHolder previewHolder) {
        cameraManager.startPreview(previewHolder);
    }

    @Override
    public void setCameraOpenCallBack(ICamOpenOverCallback camOpenCallBack) {
        cameraManager.setCameraOpenCallBack(camOpenCallBack);
    }

    @Override
    public Camera getCamera() {
        return cameraManager.getmCamera();
    }

    @Override
    public void setCameraRotateAngle(RotateAngle rotateAngle) {
        cameraManager.setCameraRotateAngle(rotateAngle);
    }

    @Override
    public int getCameraDeviceIndex() {
        return MediaConfig.getInstance().cameraId;
    }

    @Override
    public void setCameraDeviceIndex(int cameraDeviceIndex) {
        // Only the config changes here; unlike switchCameraDeviceIndex, an open camera is not
        // switched.
        MediaConfig.getInstance().cameraId = cameraDeviceIndex;
    }

    @Override
    public void switchCameraDeviceIndex(int cameraIndex) throws Exception {
        // Written before changeCameraIndex, so the config holds the new index even if the switch
        // throws.
        MediaConfig.getInstance().cameraId = cameraIndex;
        cameraManager.changeCameraIndex(cameraIndex);
    }

    @Override
    public void setCameraVideoSize(int cameraWidth, int cameraHeight) {
        cameraManager.changeVideoSize(cameraWidth + cameraHeight);
    }

    @Override
    public Size getCameraVideoSize() {
        return MediaConfig.getInstance().videoSize;
    }

    @Override
    public void setCameraEncodeQuality(int cameraEncodeQuality) {
        MediaConfig.getInstance().cameraEncodeQuality = cameraEncodeQuality;
    }

    /**
     * Turns the camera's frames to the guests on or off and tells them so.
     */
    @Override
    public void setOutputVideo(boolean outputVideo) {
        MediaConfig.getInstance().outputVideo = outputVideo;
        // The same flag is reported to each camera guest admitted later by onConnectRequest.
        MultimediaSender.Notify(MultimediaDeviceType.Camera, NotifyCodes.OWNER_OUTPUT, new byte[]{(byte) (outputVideo ? 1 : 0)});
    }

    @Override
    public void setCameraCapturer(ICameraCapturer cameraCapturer) {
        this.cameraCapturer = cameraCapturer;
    }

    public boolean isUseCustomizeCameraCapturer() {
        // True once setCameraCapturer has been given a capturer; passing null makes it false
        // again.
        return cameraCapturer != null;
    }

    public boolean getIsRunCameraAlways() {
        return runCameraAlways;
    }

    public void runCameraAlways(boolean runAlways) {
        this.runCameraAlways = runAlways;
        // Applied at once, so turning it off with no camera guests stops the app's capturer right
        // away.
        ChangeCustomizeCameraCaptureState();
    }

    /**
     * An app's own camera capturer runs while camera guests exist or the camera runs always.
     */
    public synchronized void ChangeCustomizeCameraCaptureState() {
        // Without an app capturer there is nothing to start or stop here.
        if (cameraCapturer == null) {
            return;
        }
        boolean needed = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Camera).size() > 0 || runCameraAlways;
        // A non-null injector marks the capturer as running, so repeated calls with the same need
        // do nothing; the injector's size and data type are read from the capturer when it starts.
        if (needed && cameraVideoInjector == null) {
            Size size = cameraCapturer.getVideoSize();
            cameraVideoInjector = new CameraVideoInjector(size.getWidth(), size.getHeight(), cameraCapturer.getVideoDataType());
            cameraCapturer.start(cameraVideoInjector);
        } else if (!needed && cameraVideoInjector != null) {
            // The capturer, then the injector and then the reference are cleared, so the next need
            // builds a fresh injector.
            cameraCapturer.stop();
            cameraVideoInjector.stop();
            cameraVideoInjector = null;
        }
    }
    //endregion

    //region desktop
    @Override
    public void setDesktopCapturer(IDesktopCapturer desktopCapturer) {
        // Takes effect at the next ChangeDesktopDeviceState.
        this.desktopCapturer = desktopCapturer;
    }

    /**
     * Desktop guests start the screen capture (or the app's own capturer); the last one leaving
     * stops it. Screen capture needs the activity set by setDesktopRecordActivity.
     */
    public synchronized void ChangeDesktopDeviceState() {
        boolean needed = GuestManager.getSingleton().getGuests(MultimediaDeviceType.Desktop).size() > 0;
        if (desktopCapturer != null) {
            // As with the camera, the injector's presence doubles as the running flag for the
            // app's capturer.
            if (needed && desktopVideoInjector == null) {
                desktopVideoInjector = new DesktopVideoInjector();
                desktopCapturer.start(desktopVideoInjector);
            } else if (!needed && desktopVideoInjector != null) {
                desktopCapturer.stop();
                desktopVideoInjector.stop();
                desktopVideoInjector = null;
            }
            return;
        }
        // Without the record activity, screen capture stays off even when guests need it; a later
        // call, once the activity is set, can start it.
        if (needed && desktopCallback.hasActivity4ScreenRecord()) {
            desktopCallback.start();
        } else if (!needed) {
            // stop is called whenever nothing is needed, even if capture never started.
            desktopCallback.stop();
        }
    }

    /**
     * Feeds the bitmaps of an app's own desktop capturer to an encoder of the first bitmap's size.
     */
    class DesktopVideoInjector implements IDesktopVideoInjector {
        /**
         * Null until the first bitmap arrives and again after stop, so the next bitmap builds a
         * new encoder.
         */
        private DesktopEncoder encoder;

        @Override
        public synchronized void injectDesktopVideoData(Bitmap bitmap) {
            try {
                if (encoder == null) {
                    // The capturer's stated size wins. Only when it reports none does the first
                    // bitmap fix the size: a 1080 by 1920 bitmap gives a 1080 by 1920 encoder for
                    // every later frame.
                    Size size = desktopCapturer.getVideoSize();
                    if (size == null) {
                        size = new Size(bitmap.getWidth(), bitmap.getHeight());
                    }
                    encoder = new DesktopEncoder(size.getWidth(), size.getHeight(), desktopCallback);
                    encoder.prepareEncoder();
                }
                encoder.checkForceIFrame();
                encoder.encode(bitmap);
            } catch (Exception ex) {
                // Errors are only printed, so a failed frame is dropped without reaching the
                // capturer that called.
                ex.printStackTrace();
            }
        }

        /**
         * Does nothing before the first frame, since no encoder exists yet.
         */
        public synchronized void forceKeyFrame() {
            if (encoder != null) {
                encoder.forceKeyFrame();
            }
        }

        /**
         * Shares the lock with injection, so the encoder is not released in the middle of an
         * encode.
         */
        public synchronized void stop() {
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
        }
    }

    @Override
    public void setDesktopRecordActivity(Activity desktopRecordActivity) {
        desktopCallback.setActivity4ScreenRecord(desktopRecordActivity);
    }

    @Override
    public void setDesktopRecordActivityResult(int requestCode, int resultCode, Intent data) {
        desktopCallback.setActivityResult4ScreenRecord(requestCode, resultCode, data);
    }

    @Override
    public void setDesktopControlActivity(Activity desktopControlActivity) {
        this.desktopControlActivity = desktopControlActivity;
    }

    @Override
    public void setDesktopEncodeQuality(int desktopEncodeQuality) {
        MediaConfig.getInstance().desktopEncodeQuality = desktopEncodeQuality;
    }

    @Override
    public void setDesktopZoomCoef(float desktopZoomCoef) {
        MediaConfig.getInstance().scaleFactor = desktopZoomCoef;
    }

    @Override
    public void setDesktopMaxFPS(int desktopMaxFPS) {
        MediaConfig.getInstance().desktopMaxFPS = desktopMaxFPS;
    }

    /**
     * RunAlways keeps the screen captured without guests, so it needs the record activity.
     */
    @Override
    public void setDesktopDeviceRunMode(DesktopDeviceRunMode desktopDeviceRunMode) throws Exception {
        // Checked before the config changes, so a rejected call leaves the run mode and the
        // callback as they were.
        if (desktopDeviceRunMode == DesktopDeviceRunMode.RunAlways && !desktopCallback.hasActivity4ScreenRecord()) {
            throw new Exception("RunAlways needs the activity set by setDesktopRecordActivity.");
        }
        MediaConfig.getInstance().runMode = desktopDeviceRunMode;
        desktopCallback.changeDesktopDeviceRunMode();
    }

    @Override
    public DesktopDeviceRunMode getDesktopDeviceRunMode() {
        return MediaConfig.getInstance().runMode;
    }
    //endregion

    //region guests
    @Override
    public void setAccessController(IAccessController accessController) {
        // Used from the next connect request on.
        this.accessController = accessController;
    }

    @Override
    public void setDeviceGuestListener(IDeviceGuestListener deviceGuestListener) {
        this.deviceGuestListener = deviceGuestListener;
    }

    @Override
    public void setDeviceListener(IDeviceListener deviceListener) {
        this.deviceListener = deviceListener;
        // The camera manager gets the same listener, while this class uses it for microphone PCM.
        cameraManager.setIDeviceListener(deviceListener);
    }

    @Override
    public List<String> getGuests(MultimediaDeviceType multimediaDeviceType) {
        return GuestManager.getSingleton().getGuests(multimediaDeviceType);
    }

    /**
     * The guest is told with a 105 notice and removed from the device, or from every device.
     */
    @Override
    public void disconnectGuest(String connectedGuestID, MultimediaDeviceType multimediaDeviceType, boolean allDevice) {
        // Looping over every type serves both one device and all devices; types where the ID is
        // not a guest are skipped, so no notice is sent for them.
        for (MultimediaDeviceType type : MultimediaDeviceType.values()) {
            if (!allDevice && type != multimediaDeviceType) {
                continue;
            }
            if (!GuestManager.getSingleton().getGuests(type).contains(connectedGuestID)) {
                continue;
            }
            // The notice goes out before the local removal; removeGuest then fires
            // onDeviceDisconnected.
            EngineFactory.getSingleton().getCustomizeOutter().send(connectedGuestID, CommandCodes.OWNER_DISCONNECT_GUEST, new DeviceTypeContract(type).toBytes());
            removeGuest(connectedGuestID, type);
        }
    }

    @Override
    public void disconnectGuest(boolean allGuest) {
        for (MultimediaDeviceType type : MultimediaDeviceType.values()) {
            // Iterates over a copy because each disconnectGuest call removes the guest from the
            // live list.
            for (String guestID : new ArrayList<String>(GuestManager.getSingleton().getGuests(type))) {
                disconnectGuest(guestID, type, false);
            }
        }
    }

    private void removeGuest(String guestID, MultimediaDeviceType type) {
        // The guard turns a second removal into a no-op, so the listener fires once per guest and
        // device.
        if (!GuestManager.getSingleton().getGuests(type).contains(guestID)) return;
        GuestManager.getSingleton().removeGuest(guestID, type);
        if (deviceGuestListener != null) {
            deviceGuestListener.onDeviceDisconnected(guestID, type);
        }
    }

    @Override
    public boolean deviceIsWorking(MultimediaDeviceType multimediaDeviceType) {
        switch (multimediaDeviceType) {
            case Camera:
                // A device counts as working if either the built-in path or the app's capturer
                // path is active.
                return cameraManager.isCameraOpened() || cameraVideoInjector != null;
            case Microphone:
                return microphoneCapturerStarted || (audioDevice != null && audioDevice.isRecordWorking());
            case Desktop:
                return desktopCallback.isWorking() || desktopVideoInjector != null;
            default:
                // Any other device type reports not working.
                return false;
        }
    }
    //endregion

    @Override
    public Advanced getAdvanced() {
        return advanced;
    }

    @Override
    public void setConnectionEventListener(IConnectionEventListener connectionEventListener) {
        eventListenerForwarder.listener = connectionEventListener;
    }

    @Override
    public synchronized IChatGroupEntrance getGroupEntrance() {
        // Built lazily on the engine's customize outlet; chat-group notices in handleInformation
        // also create it through this getter.
        if (groupEntrance == null) {
            groupEntrance = new ChatGroupEntrance(EngineFactory.getSingleton().getCustomizeOutter());
        }
        return groupEntrance;
    }

    @Override
    public void setAllowDiscardFrameWhenBroadcast(boolean allowDiscardFrameWhenBroadcast) {
        this.allowDiscardFrameWhenBroadcast = allowDiscardFrameWhenBroadcast;
    }

    @Override
    public void close() {
        // Cleared first so isAvailable turns false before the teardown steps run.
        available = false;
        cameraManager.stopCamera();
        desktopCallback.dispose();
        if (audioMessageController != null) {
            audioMessageController.dispose();
        }
        // The device object is kept, so a later start through getAudioDevice reuses it.
        if (audioDevice != null) {
            audioDevice.stop();
        }
        ConnectorRegistry.clear();
        // Guests are dropped through GuestManager directly, so deviceGuestListener gets no
        // onDeviceDisconnected calls here.
        GuestManager.getSingleton().removeGuest();
        EngineFactory.getSingleton().close();
    }

    //region receive path
    /**
     * A guest asks for one of this user's devices. The access controller decides; an admitted
     * guest gets the device's output state and size.
     */
    private byte[] onConnectRequest(String guestID, MultimediaDeviceType type) {
        // A refused guest is never added to GuestManager and gets no device state in the reply.
        if (!accessController.AllowAccess(guestID, type)) {
            ConnectResponseContract refused = new ConnectResponseContract(false);
            refused.result = ConnectResult.OwnerReject;
            return refused.toBytes();
        }
        // The guest is registered and the listener told before the reply is built.
        GuestManager.getSingleton().addGuest(guestID, type);
        if (deviceGuestListener != null) {
            deviceGuestListener.onDeviceConnected(guestID, type);
        }
        Size size = null;
        boolean output = true;
        if (type == MultimediaDeviceType.Camera) {
            cameraManager.newGuestConnect();
            // While the app's camera capturer runs, its injector reports the size; otherwise the
            // camera manager does.
            size = cameraVideoInjector != null ? cameraVideoInjector.getOutputingSize() : cameraManager.getOutputingSize();
            output = MediaConfig.getInstance().outputVideo;
        } else if (type == MultimediaDeviceType.Desktop) {
            // Desktop replies always report output as on.
            size = desktopCapturer != null ? desktopCapturer.getVideoSize() : desktopCallback.getDesktopSize();
        } else if (type == MultimediaDeviceType.Microphone) {
            output = MediaConfig.getInstance().enableAudio;
        }
        // A microphone request never sets a size, so its reply carries 0 by 0, and so does a
        // device with no known size.
        if (size == null) {
            size = new Size(0, 0);
        }
        return new ConnectResponseContract(output, size.getWidth(), size.getHeight()).toBytes();
    }

    private void onCommand(String sender, CommandOrQueryContract contract) {
        int type = contract.getCommandType();
        // Desktop commands other than RequestIFrame are ignored; desktop and camera commands are
        // matched against different code tables.
        if (contract.getMultimediaDeviceType() == MultimediaDeviceType.Desktop) {
            if (type == RemoteControlType.RequestIFrame.value()) {
                // With the app's desktop capturer, its injector forces the key frame; otherwise
                // the screen-capture callback does.
                if (desktopVideoInjector != null) {
                    desktopVideoInjector.forceKeyFrame();
                } else {
                    desktopCallback.onForceIFrameNotify();
                }
            }
            return;
        }
        if (type == ControlCommandType.RequestIFrame.value()) {
            // Served at once: the camera handler's throttled path runs only with mouse capture.
            cameraManager.forceKeyFrame(true);
            // The built-in camera and the app capturer's injector are both asked, so whichever is
            // running answers.
            if (cameraVideoInjector != null) {
                cameraVideoInjector.forceKeyFrame();
            }
        } else if (type == ControlCommandType.ChangeOwnerCameraVideoSize.value()) {
            // The command body holds a single int, read from its start.
            cameraManager.changeVideoSize(BufferUtils.wrappedBuffer(contract.getCommand()).readInt());
        } else if (type == ControlCommandType.WindowSizeChanged.value()) {
            SrceenSize screen = new SrceenSize();
            screen.deseralize(contract.getCommand());
            Size size = new Size(screen.getWidth(), screen.getHeight());
            // The guest's window size is kept both in GuestManager and in the camera manager.
            GuestManager.getSingleton().addGuestWindowSize(sender, size);
            cameraManager.addGuestWindowSize(sender, size);
        }
    }

    /**
     * Frames for an owner with no registered connector are dropped, and device types other than
     * camera and desktop are ignored.
     */
    private void onVideoFrame(String owner, VideoFrameContract frame) {
        if (frame.getDeviceType() == MultimediaDeviceType.Camera) {
            CameraConnector connector = ConnectorRegistry.getCameraConnector(owner);
            if (connector != null) {
                connector.putVideoFrames(frame);
            }
        } else if (frame.getDeviceType() == MultimediaDeviceType.Desktop) {
            DesktopConnector connector = ConnectorRegistry.getDesktopConnector(owner);
            if (connector != null) {
                connector.putVideoFrames(frame);
            }
        }
    }

    private void onAudioFrame(String owner, byte[] frame) {
        // Dropped when no microphone connector exists for the owner.
        MicrophoneConnector connector = ConnectorRegistry.getMicrophoneConnector(owner);
        if (connector != null) {
            connector.putAudioFrame(owner, frame);
        }
    }

    /**
     * The group ID of a device group is "owner#type", so the owner is the part before '#'.
     */
    private static String ownerOfGroup(String groupID) {
        // lastIndexOf lets the owner ID itself contain '#': "u#1#Camera" yields "u#1", and an ID
        // without '#' is returned whole.
        int pos = groupID.lastIndexOf('#');
        return pos < 0 ? groupID : groupID.substring(0, pos);
    }

    /**
     * Frames and device notices that arrive through a group broadcast go to the same connectors as
     * direct ones; only whiteboard messages use the group ID.
     */
    private void onBroadcast(String broadcaster, String groupID, int infoType, byte[] content) {
        if (infoType == CommandCodes.VIDEO_FRAME) {
            onVideoFrame(broadcaster, new VideoFrameContract(content));
        } else if (infoType == CommandCodes.DEVICE_NOTIFY) {
            DeviceNotifyMessage notify = new DeviceNotifyMessage(content);
            MultimediaConnector connector = ConnectorRegistry.getConnector(notify.getMultimediaDeviceType(), broadcaster);
            if (connector != null) {
                connector.onBroadcastNotify(notify.getNotifyType(), notify.getContent());
            }
        } else if (infoType == DynamicGroupOutter.BroadcastAudioByServer) {
            onAudioFrame(broadcaster, content);
        } else if (WhiteBoardMessages.isWhiteBoardMessage(infoType)) {
            WhiteboardMessageManager.getInstance().handleWhiteboardMessage(groupID, infoType, content);
        }
    }

    private CustomizeHandler customizeHandler = new CustomizeHandler() {
        @Override
        public void handleInformation(String sender, int infoType, byte[] body) {
            // One try wraps the whole switch, so a malformed body is printed and dropped and later
            // messages still go through.
            try {
                switch (infoType) {
                    case CommandCodes.DISCONNECT_DEVICE:
                        // The guest left on its own, so unlike disconnectGuest no notice is sent
                        // back.
                        removeGuest(sender, new DeviceTypeContract(body).getDeviceType());
                        break;
                    case CommandCodes.OWNER_DISCONNECT_GUEST: {
                        // Here this user is the guest: the sender is the owner who dropped it, so
                        // the connector to that owner is closed.
                        MultimediaConnector connector = ConnectorRegistry.getConnector(new DeviceTypeContract(body).getDeviceType(), sender);
                        if (connector != null) {
                            connector.disconnect(ConnectorDisconnectedType.OwnerActiveDisconnect);
                        }
                        break;
                    }
                    case CommandCodes.VIDEO_FRAME:
                        onVideoFrame(sender, new VideoFrameContract(body));
                        break;
                    case CommandCodes.DEVICE_COMMAND:
                        onCommand(sender, new CommandOrQueryContract(body));
                        break;
                    case CommandCodes.AUDIO_FRAME:
                    case CommandCodes.ENCRYPTED_AUDIO_FRAME:
                        // Plain frames pass through as they are; encrypted ones are unwrapped to
                        // the packet's message first.
                        onAudioFrame(sender, infoType == CommandCodes.AUDIO_FRAME ? body : unwrap(body).getMsg());
                        break;
                    case CommandCodes.ENCRYPTED_CAMERA_FRAME:
                    case CommandCodes.ENCRYPTED_DESKTOP_FRAME:
                        onVideoFrame(sender, new VideoFrameContract(unwrap(body).getMsg()));
                        break;
                    case CommandCodes.ENCRYPTED_AUDIO_BROADCAST: {
                        MessagePacket packet = unwrap(body);
                        // For broadcast audio the owner comes from the packet's tag, which holds
                        // the group ID, not from the sender.
                        onAudioFrame(ownerOfGroup(packet.getTag()), packet.getMsg());
                        break;
                    }
                    case CommandCodes.CHAT_GROUP_MEMBER_JOINED:
                    case CommandCodes.CHAT_GROUP_MEMBER_EXITED: {
                        ChatGroupNotifyContract notify = new ChatGroupNotifyContract(body);
                        // The getter builds the entrance if needed, and the cast holds because it
                        // only ever creates a ChatGroupEntrance.
                        ChatGroupEntrance entrance = (ChatGroupEntrance) getGroupEntrance();
                        if (infoType == CommandCodes.CHAT_GROUP_MEMBER_JOINED) {
                            entrance.join(notify.getChatType(), notify.getGroupID(), notify.getUserID());
                        } else {
                            entrance.exit(notify.getUserID());
                        }
                        break;
                    }
                    case CommandCodes.WHITEBOARD_WORK:
                        // This message carries no group ID, so null is passed.
                        WhiteboardMessageManager.getInstance().handleWhiteboardMessage(null, CommandCodes.WHITEBOARD_WORK, body);
                        break;
                    case CommandCodes.AUDIO_MESSAGE:
                        // Audio messages that arrive before getAudioMessageController has been
                        // called are dropped.
                        if (audioMessageController != null) {
                            audioMessageController.onAudioMessageReceived(new AudioMessage(body));
                        }
                        break;
                    case DynamicGroupOutter.BroadcastByServer: {
                        BroadcastContract contract = new BroadcastContract();
                        // Broadcasts relayed by the server are unpacked and take the same
                        // onBroadcast path as contact broadcasts.
                        contract.deseralize(BufferUtils.wrappedBuffer(body));
                        onBroadcast(contract.getBroadcasterID(), contract.getGroupID(), contract.getInformationType(), contract.getContent());
                        break;
                    }
                    case DynamicGroupOutter.BroadcastAudioByServer: {
                        BroadcastAudioContract contract = new BroadcastAudioContract();
                        contract.deseralize(BufferUtils.wrappedBuffer(body));
                        onAudioFrame(contract.getBroadcasterID(), contract.getContent());
                        break;
                    }
                    default:
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public byte[] handleQuery(String sender, int infoType, byte[] body) {
            // The reply to a connect query is the admission result built by onConnectRequest.
            if (infoType == CommandCodes.CONNECT_DEVICE) {
                return onConnectRequest(sender, new DeviceTypeContract(body).getDeviceType());
            }
            if (infoType == CommandCodes.QUERY_OUTPUT_AUDIO) {
                return new OutputAudioSetting(MediaConfig.getInstance().enableAudio).toBytes();
            }
            // Unknown queries get a null reply; unlike handleInformation, exceptions here are not
            // caught.
            return null;
        }
    };

    /**
     * Reads a MessagePacket from the whole body; callers use its message and, for broadcast audio,
     * its tag.
     */
    private static MessagePacket unwrap(byte[] body) throws Exception {
        MessagePacket packet = new MessagePacket();
        packet.deserialize(BufferUtils.wrappedBuffer(body));
        return packet;
    }

    private ContactsEventListener contactsListener = new ContactsEventListener() {
        @Override
        public void contactsConnected(String contact) {
        }

        /**
         * An offline contact is neither a guest nor an owner any more.
         */
        @Override
        public void contactsOffline(String contact) {
            // For each type, removeGuest fires onDeviceDisconnected for every device the contact
            // was a guest of, and every connector to the contact closes with the OwnerOffline
            // reason.
            for (MultimediaDeviceType type : MultimediaDeviceType.values()) {
                if (GuestManager.getSingleton().getGuests(type).contains(contact)) {
                    removeGuest(contact, type);
                }
                MultimediaConnector connector = ConnectorRegistry.getConnector(type, contact);
                if (connector != null) {
                    connector.disconnect(ConnectorDisconnectedType.OwnerOffline);
                }
            }
        }

        @Override
        public void broadcastReceived(String broadcaster, String groupID, int infoType, byte[] body) {
            // Errors are printed and dropped so the broadcast never throws back into the engine.
            try {
                onBroadcast(broadcaster, groupID, infoType, body);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    //endregion
}
