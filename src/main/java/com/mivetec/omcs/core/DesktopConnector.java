/*
 * Receives a remote desktop's frames and draws them with a VideoRenderer, with the owner's mouse
 * position taken from each frame. start is called with the owner's connect response: it keeps that
 * response, gives any surface view a command sender bound to ownerId, and builds a renderer at the
 * reported video size. Broadcast notifications update the owner's output flag or rebuild the
 * renderer at a new screen size, and each change is reported to the callback if one is set.
 * dispose stops and drops the renderer, and after that putVideoFrames does nothing and
 * getCurrentImage returns null.
 */
package com.mivetec.omcs.core;

import android.graphics.Bitmap;
import android.util.Size;

import com.mivetec.omcs.IDesktopConnectorCallback;
import com.mivetec.omcs.MultimediaDeviceType;
import com.mivetec.omcs.proto.ConnectResponseContract;
import com.mivetec.omcs.proto.DeskTopFrameContract;
import com.mivetec.omcs.proto.DesktopInfoContract;
import com.mivetec.omcs.proto.VideoFrameContract;

/**
 * Connects to a remote owner's desktop, renders its frames with the owner's mouse position, and
 * hands the view a sender for mouse and keyboard commands.
 */
public class DesktopConnector extends MultimediaConnector {

    /**
     * Optional, since each notification checks it for null before calling it.
     */
    private IDesktopConnectorCallback desktopCallback;
    private IDesktopSurfaceView desktopSurfaceView;
    private VideoRenderer renderer;
    /**
     * Set by start and null before it, which makes getOwnerOutput false and onBroadcastNotify do
     * nothing. Its videoSize is changed in place when the screen size changes.
     */
    private ConnectResponseContract ownerResponse;

    public DesktopConnector() {
        super();
        this.deviceType = MultimediaDeviceType.Desktop;
    }

    public void setDesktopConnectorCallback(IDesktopConnectorCallback callback) {
        desktopCallback = callback;
    }

    /**
     * The view's gestures go out to the owner once connected; set it before beginConnect.
     */
    public void setDesktopSurfaceView(IDesktopSurfaceView view) {
        this.desktopSurfaceView = view;
        // With no renderer yet, the view is only stored and is picked up by the next
        // restartRenderer.
        if (renderer != null) {
            renderer.setOmcsSurfaceView(view.getOMCSSurfaceView());
            renderer.SetMouseCursorImage(view.getMouseCursorImage());
        }
    }

    public boolean getOwnerOutput() {
        return ownerResponse != null && ownerResponse.output;
    }

    public Bitmap getCurrentImage() {
        return renderer == null ? null : renderer.getBitmap();
    }

    /**
     * Each frame is a DeskTopFrameContract: the encoded screen followed by the mouse position.
     */
    protected void putVideoFrames(VideoFrameContract videoFrameContract) {
        // Frames that arrive before start or after dispose are dropped.
        if (renderer == null) {
            return;
        }
        DeskTopFrameContract frame = new DeskTopFrameContract(videoFrameContract.getFrameData());
        renderer.SetMousePosition(frame.getMousePosition());
        // Wraps the inner screen data again with the outer frame index and quality, tagged as a
        // Desktop frame.
        renderer.putData(new VideoFrameContract(frame.getFrameData(), videoFrameContract.getFrameIndex(),
                videoFrameContract.getVideoQuality(), MultimediaDeviceType.Desktop));
    }

    @Override
    protected void start(ConnectResponseContract responseContract) {
        ownerResponse = responseContract;
        if (desktopSurfaceView != null) {
            // A view set after start gets the renderer but no command sender from here.
            desktopSurfaceView.setDesktopCommandSender(new DesktopCommandSenderImpl(ownerId));
        }
        restartRenderer(ownerResponse.videoSize.getWidth(), ownerResponse.videoSize.getHeight());
    }

    private void restartRenderer(int videoWidth, int videoHeight) {
        // The old renderer is stopped before its replacement is built, so it does not keep
        // running.
        if (renderer != null) {
            renderer.stop();
        }
        renderer = new VideoRenderer();
        // The surface passed here is null when no view has been set yet.
        renderer.initialize(
                MultimediaManagerImpl.getInstance().getContext(),
                desktopSurfaceView == null ? null : desktopSurfaceView.getOMCSSurfaceView(),
                ownerResponse.machineType,
                videoWidth,
                videoHeight,
                true
        );
        if (desktopSurfaceView != null) {
            renderer.SetMouseCursorImage(desktopSurfaceView.getMouseCursorImage());
        }
        renderer.start();
    }

    @Override
    protected void dispose() {
        if (renderer != null) {
            renderer.stop();
            renderer = null;
        }
    }

    @Override
    protected void onBroadcastNotify(int notifyType, byte[] values) {
        if (ownerResponse == null) {
            return;
        }
        if (notifyType == NotifyCodes.OWNER_OUTPUT) {
            // Only the first byte is read, and any value other than 1 means false.
            boolean output = (values[0] == 1);
            ownerResponse.output = output;
            if (desktopCallback != null) {
                desktopCallback.OnOwnerOutputChanged(output);
            }
        } else if (notifyType == NotifyCodes.NOTIFY_NONE) {
            // The owner's screen size changed, so the renderer is rebuilt at the new size.
            DesktopInfoContract info = new DesktopInfoContract(values);
            // Both values are written back into ownerResponse so that later reads of the response
            // see the new size.
            int width = info.srceenSize.getWidth();
            int height = info.srceenSize.getHeight();
            ownerResponse.videoSize.setWidth(width);
            ownerResponse.videoSize.setHeight(height);
            restartRenderer(width, height);
            if (desktopCallback != null) {
                desktopCallback.OnOwnerScreenResolutionChanged(new Size(width, height));
            }
        }
    }
}
