/*
 * Receives the remote owner's camera video and draws it on a local OMCSSurfaceView. start stores
 * the owner's ConnectResponseContract and builds a VideoRenderer sized to the owner's video, and
 * putVideoFrames feeds frames to it. Owner broadcasts either switch output on or off, or carry a
 * new size that makes the renderer be rebuilt. Rotation and uniform-scale settings are kept in
 * fields, so each rebuilt renderer gets them again. Outgoing requests (window size, camera
 * resolution) are wrapped in a CommandOrQueryContract and sent to the owner with
 * CommandCodes.DEVICE_COMMAND through the EngineFactory singleton.
 */
package com.mivetec.omcs.core;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Size;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ICameraConnectorCallback;
import com.mivetec.omcs.IVideoConnector;
import com.mivetec.omcs.MachineType;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.RotateAngle;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;
import com.mivetec.omcs.proto.CameraInfoContract;
import com.mivetec.omcs.proto.CommandOrQueryContract;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.SrceenSize;
import com.mivetec.omcs.proto.VideoFrameContract;
import com.mivetec.omcs.utils.BufferUtils;

import io.netty.buffer.ByteBuf;

import org.apache.log4j.Logger;

public class CameraConnector extends MultimediaConnector implements IVideoConnector {

    private Logger logger2 = Logger.getLogger(CameraConnector.class);

    private ICameraConnectorCallback cameraCallback;

    public MachineType getOwnerMachineType() {
        // Returns Unknown until start has stored the owner's response.
        if (ownerResponse == null) {
            return MachineType.Unknown;
        }
        // machineType is used as an index into MachineType.values(); a value outside the enum's
        // range throws ArrayIndexOutOfBoundsException.
        return MachineType.values()[ownerResponse.machineType];
    }

    /**
     * 设置回调
     *
     * @param callback
     */
    public void setCameraConnectorCallback(ICameraConnectorCallback callback) {
        cameraCallback = callback;
    }

    private RotateAngle rotateAngle = RotateAngle.R0;

    public void setRotateAngle(RotateAngle angle) {
        // Stored even when no renderer exists, so that restartRenderer can apply it later.
        this.rotateAngle = angle;
        if (renderer != null) {
            renderer.setRotateAngle(angle);
        }
    }

    public RotateAngle getRotateAngle() {
        return rotateAngle;
    }

    private String tag = "CameraConnector";

    private boolean videoUniformScale = true;
    private boolean videoUniformScale4BigSide = true;

    /**
     * 设置视频是否均匀伸缩
     *
     * @param videoUniformScale
     */
    public void setVideoUniformScale(boolean videoUniformScale, boolean videoUniformScale4BigSide) {
        this.videoUniformScale = videoUniformScale;
        this.videoUniformScale4BigSide = videoUniformScale4BigSide;

        if (renderer != null) {
            renderer.setVideoUniformScale(videoUniformScale, videoUniformScale4BigSide);
        }

    }

    public void setVideoUniformScale(boolean videoUniformScale) {
        // The one-flag form always sets the big-side flag to true.
        this.setVideoUniformScale(videoUniformScale, true);
    }

    public boolean getVideoUniformScale() {
        return this.videoUniformScale;
    }

    private OMCSSurfaceView otherVideoSurfaceView;
    private VideoRenderer renderer;
    private ConnectResponseContract ownerResponse;
    private Handler handler;

    public CameraConnector() {
        super();
        // The handler is bound to the main looper, so handleMessage runs on the UI thread. dispose
        // posts an empty message here so that switchVisiblity on the surface view runs on that
        // thread, whichever thread dispose runs on.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (otherVideoSurfaceView != null) {
                    otherVideoSurfaceView.switchVisiblity();
                }
            }
        };
        // deviceType identifies the camera in every outgoing CommandOrQueryContract.
        this.deviceType = MultimediaDeviceType.Camera;
    }

    public Bitmap getCurrentImage() {
        if (renderer == null) {
            return null;
        }
        return renderer.getBitmap();
    }

    /**
     * 设置另一方视频的渲染控件；若已连接，则向对方发送窗口尺寸。
     *
     * @param surfaceView
     */
    public void setOtherVideoPlayerSurfaceView(OMCSSurfaceView surfaceView) {
        this.otherVideoSurfaceView = surfaceView;

        if (renderer != null) {
            renderer.setOmcsSurfaceView(surfaceView);
        }

        // The new view's size is sent only when already connected; otherwise onConnectEnded sends
        // it after a successful connect.
        if (state == ConnectorState.Connected) {
            sendWindowSizeChanged();
        }
    }

    public OMCSSurfaceView getOtherVideoPlayerSurfaceView() {
        return otherVideoSurfaceView;
    }

    protected void putVideoFrames(VideoFrameContract videoFrameContract) {
        if (renderer != null) {
            renderer.putData(videoFrameContract);
        }
    }

    public int getOwnerVideoWidth() {
        // Both size getters return 0 until start has stored the owner's response.
        return ownerResponse == null ? 0 : ownerResponse.videoSize.getWidth();
    }

    public int getOwnerVideoHeight() {
        return ownerResponse == null ? 0 : ownerResponse.videoSize.getHeight();
    }

    @Override
    protected void start(ConnectResponseContract responseContract) {
        // The renderer is sized from videoSize. onBroadcastNotify also writes into ownerResponse,
        // so this must run before any owner broadcast arrives.
        ownerResponse = responseContract;
        restartRenderer(
                ownerResponse.machineType,
                ownerResponse.videoSize.getWidth(),
                ownerResponse.videoSize.getHeight()
        );
    }

    @Override
    protected void onConnectEnded(ConnectResult result) {
        // Runs the base handling first, then sends the window size only when the result is
        // Succeed.
        super.onConnectEnded(result);
        if (result == ConnectResult.Succeed) {
            sendWindowSizeChanged();
        }
    }

    private void restartRenderer(int machineType, int videoWidth, int videoHeight) {
        // The old renderer is stopped before it is replaced, so it is not left drawing into the
        // same view.
        if (renderer != null) {
            renderer.stop();
        }
        renderer = new VideoRenderer();
        renderer.initialize(
                MultimediaManagerImpl.getInstance().getContext(),
                otherVideoSurfaceView,
                machineType,
                videoWidth,
                videoHeight,
                true
        );
        // A new renderer starts with its own defaults; applying the stored angle and scale flags
        // before start keeps those settings across rebuilds.
        renderer.setRotateAngle(rotateAngle);
        renderer.setVideoUniformScale(this.videoUniformScale, this.videoUniformScale4BigSide);
        renderer.start();
    }

    @Override
    protected void dispose() {
        // Writes the base-class state directly, so later setOtherVideoPlayerSurfaceView calls stop
        // sending window sizes.
        super.state = ConnectorState.Disconnected;
        if (renderer != null) {
            renderer.stop();
            renderer = null;
        }
        // Posted instead of calling the view directly, so the view change happens on the main
        // thread.
        Message msg = new Message();
        handler.sendMessage(msg);
    }

    public boolean getOwnerOutput() {
        if (ownerResponse == null) {
            return false;
        }
        return ownerResponse.output;
    }

    @Override
    protected void onBroadcastNotify(int notifyType, byte[] values) {
        if (notifyType == NotifyCodes.OWNER_OUTPUT) {
            // Only a first byte of 1 means output is on; any other value turns it off and clears
            // the canvas. ownerResponse must already be set, or this throws NullPointerException.
            boolean output = (values[0] == 1);
            ownerResponse.output = output;
            if (!output) {
                if (renderer != null) {
                    renderer.clearCanvas();
                }
            }
            if (cameraCallback != null) {
                cameraCallback.OnOwnerOutputChanged(output);
            }
        } else if (notifyType == NotifyCodes.NOTIFY_NONE) {
            // A notification with code NOTIFY_NONE carries a CameraInfoContract with the owner's
            // new width and height. The size is stored, the renderer is rebuilt at that size, and
            // the callback receives it as a Size.
            CameraInfoContract contract = new CameraInfoContract(values);
            ownerResponse.videoSize.setWidth(contract.getWidth());
            ownerResponse.videoSize.setHeight(contract.getHeight());

            restartRenderer(
                    ownerResponse.machineType,
                    ownerResponse.videoSize.getWidth(),
                    ownerResponse.videoSize.getHeight());

            if (cameraCallback != null) {
                cameraCallback.OnOwnerCameraVideoSizeChanged(
                        new Size(
                                ownerResponse.videoSize.getWidth(),
                                ownerResponse.videoSize.getHeight()
                        ));
            }
        }
    }


    /**
     * 执行摄像头输出的分辨率调整
     *
     * @param width  宽度
     * @param height 高度
     */
    public void changeOwnerCameraVideoSize(int width, int height) {
        // Only the sum is sent; for example, 640 x 480 goes out as 1120, so width and height are
        // not sent separately.
        this.changeOwnerCameraVideoSize(width + height);
    }

    /**
     * 执行摄像头输出的分辨率调整
     *
     * @param WidthAddHeight 宽度与高度之和
     */
    public void changeOwnerCameraVideoSize(int WidthAddHeight) {
        ByteBuf buf = BufferUtils.newBuffer();
        // The sum is written as a 4-byte int, and the buffer's backing array becomes the command
        // payload.
        buf.writeInt(WidthAddHeight);

        CommandOrQueryContract contract = new CommandOrQueryContract(
                deviceType,
                ControlCommandType.ChangeOwnerCameraVideoSize.value(),
                buf.array()
        );

        byte[] values = contract.toBytes();
        EngineFactory.getSingleton().getCustomizeOutter().send(
                this.getOwnerID(),
                CommandCodes.DEVICE_COMMAND,
                values);

    }

    /**
     * 向主机发送窗口大小改变
     */
    private void sendWindowSizeChanged() {
        // Nothing is sent when there is no view, or when MediaConfig.autoAdjustCameraOutputSize is
        // off (it is set through Advanced.setAutoAdjustCameraOutputSize).
        if (otherVideoSurfaceView == null) return;
        if (!MediaConfig.getInstance().autoAdjustCameraOutputSize) return;
        // Uses the view's current pixel size, which is 0 x 0 if the view has not been laid out
        // yet.
        SrceenSize size = new SrceenSize(otherVideoSurfaceView.getWidth(), otherVideoSurfaceView.getHeight());
        CommandOrQueryContract contract = new CommandOrQueryContract(
                deviceType,
                ControlCommandType.WindowSizeChanged.value(),
                size.toBytes()
        );

        byte[] values = contract.toBytes();
        EngineFactory.getSingleton().getCustomizeOutter().send(
                this.getOwnerID(),
                CommandCodes.DEVICE_COMMAND,
                values);
    }

    @Override
    public Bitmap getLastImage() {
        // Same as getCurrentImage: returns null when no renderer exists, for example after
        // dispose.
        if (renderer == null) {
            return null;
        }
        return renderer.getBitmap();
    }
}
