/*
 * Ties the local camera to the life of this view's surface. When the surface is created, the
 * MultimediaManagerImpl singleton opens the camera; when the surface is destroyed, it closes the
 * camera. The surface uses a transparent pixel format.
 */
package com.mivetec.omcs.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mivetec.omcs.MultimediaManagerFactory;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.holder = super.getHolder();
        this.holder.setFormat(PixelFormat.TRANSPARENT);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        this.holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A failure to open the camera is only printed, so the view still appears. The singleton
        // must be a MultimediaManagerImpl, or the cast throws.
        try {
            ((MultimediaManagerImpl) MultimediaManagerFactory.GetSingleton()).openCamera();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Unlike surfaceCreated, this does not catch an exception from closeCamera, so it reaches
     * whoever called this callback.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        ((MultimediaManagerImpl) MultimediaManagerFactory.GetSingleton()).closeCamera();
    }

    public SurfaceHolder getSurfaceHolder() {
        return holder;
    }
}
