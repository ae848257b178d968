/*
 * A SurfaceView that keeps the camera running for as long as its surface exists. It turns the
 * MultimediaManagerImpl singleton's runCameraAlways flag on in surfaceCreated and off in
 * surfaceDestroyed. Each surface callback is then passed on to an optional SurfaceEventLister, so
 * the listener hears of the surface only after the flag has changed. Failures in the camera calls
 * are caught and printed; failures in the listener calls are not.
 */
package com.mivetec.omcs.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mivetec.omcs.MultimediaManagerFactory;

public class CameraSurfaceView2 extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private SurfaceEventLister surfaceEventLister;

    public CameraSurfaceView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.holder = super.getHolder();
        this.holder.setFormat(PixelFormat.TRANSPARENT);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.holder.addCallback(this);
    }

    /**
     * Holds only one listener; a new one replaces the old, and null stops forwarding.
     */
    public void setSurfaceEventLister(SurfaceEventLister lister) {
        surfaceEventLister = lister;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is turned on before the listener is notified, so listener code runs with the
        // camera already requested.
        runCameraAlwaysOn();
        if (surfaceEventLister != null) {
            surfaceEventLister.surfaceCreated(holder);
        }
    }

    private void openCameraQuietly() {
        try {
            ((MultimediaManagerImpl) MultimediaManagerFactory.GetSingleton()).openCamera();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void runCameraAlwaysOn() {
        try {
            ((MultimediaManagerImpl) MultimediaManagerFactory.GetSingleton()).runCameraAlways(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (surfaceEventLister != null) {
            surfaceEventLister.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared before the listener hears of the destruction. An exception from
        // runCameraAlways is printed and does not stop the listener call.
        runCameraAlwaysOff();
        if (surfaceEventLister != null) {
            surfaceEventLister.surfaceDestroyed(holder);
        }
    }

    private void closeCameraQuietly() {
        ((MultimediaManagerImpl) MultimediaManagerFactory.GetSingleton()).closeCamera();
    }

    private void runCameraAlwaysOff() {
        try {
            ((MultimediaManagerImpl) MultimediaManagerFactory.GetSingleton()).runCameraAlways(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }

    /**
     * Optional observer with the same three callbacks as SurfaceHolder.Callback, set through
     * setSurfaceEventLister.
     */
    public interface SurfaceEventLister {
        void surfaceCreated(SurfaceHolder holder);

        void surfaceDestroyed(SurfaceHolder holder);

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);
    }
}
