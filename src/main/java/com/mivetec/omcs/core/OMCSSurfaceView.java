/*
 * Black FrameLayout that hosts one centered, full-size SurfaceView and stores gesture state: a
 * scale, its center point and x and y offsets. Each setter updates its fields and then calls the
 * gesture listener, so the listener always reads values that are already in place. The surface
 * callbacks are empty, and visibility toggling only happens when the disposal flag is set.
 */
package com.mivetec.omcs.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class OMCSSurfaceView extends FrameLayout implements SurfaceHolder.Callback {

    SurfaceView surfaceView;
    public static String TAG = "OMCSSurfaceView";
    private SurfaceHolder holder;
    Context mContext;
    int videoWidth;
    int videoHeight;
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /**
     * Built from package-visible fields that stay 0 until code in this package sets them.
     */
    public Size getVideoSize() {
        return new Size(videoWidth, videoHeight);
    }

    public OMCSSurfaceView(Context context) {
        super(context);
        initView(context);
    }

    public OMCSSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OMCSSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Makes the surface draw on top of its window rather than behind it.
     */
    public void viewOnTop() {
        getSurfaceView().setZOrderOnTop(true);
    }

    /**
     * The holder callback registered here is this view, whose surface methods do nothing.
     */
    private void initView(Context context) {
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        layoutParams.gravity = Gravity.CENTER;//在窗口居中显示
        addView(surfaceView, layoutParams);

        holder = surfaceView.getHolder();
        holder.addCallback(this);

        mContext = context;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {// 1. surfaceView创建时

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {// 3. surfaceView销毁时

    }

    /**
     * When false, switchVisiblity does nothing.
     */
    public boolean switchVisiblityWhenConnectorDisposed;
    private int hiddenVisibility = View.GONE;

    public void switchVisiblity() {
        if (!switchVisiblityWhenConnectorDisposed) return;

        // Gone or invisible becomes visible, and visible becomes GONE; an invisible view therefore
        // ends up gone after two calls.
        setVisibility(getVisibility() == View.GONE || getVisibility() == View.INVISIBLE ? View.VISIBLE : hiddenVisibility);
    }

    private GuestureListener guestureListener;

    public void setGuestureListener(GuestureListener listener) {
        this.guestureListener = listener;
    }

    /**
     * Scale starts at 1 and the center at (0,0); setting the scale alone keeps the current center.
     */
    private float guestureScale = 1;

    public float getGuestureScale() {
        return guestureScale;
    }

    public void setGuestureScale(float guestureScale) {
        this.guestureScale = guestureScale;
        if (guestureListener != null) {
            guestureListener.guestureChanged();
        }
    }

    private PointF guestureScaleCenter = new PointF(0, 0);

    public void setGuestureScale(float guestureScale, PointF center) {
        this.guestureScale = guestureScale;
        this.guestureScaleCenter = center;
        // A null center is replaced, so getGuestureScaleCenter never returns null.
        if (this.guestureScaleCenter == null) this.guestureScaleCenter = new PointF(0, 0);
        if (guestureListener != null) {
            guestureListener.guestureChanged();
        }
    }

    public PointF getGuestureScaleCenter() {
        return guestureScaleCenter;
    }

    private int guestureOffsetX = 0;

    public int getGuestureOffsetX() {
        return guestureOffsetX;
    }

    public void setGuestureOffsetX(int guestureOffsetX) {
        this.guestureOffsetX = guestureOffsetX;
        if (guestureListener != null) {
            guestureListener.guestureChanged();
        }
    }

    private int guestureOffsetY = 0;

    public int getGuestureOffsetY() {
        return guestureOffsetY;
    }

    public void setGuestureOffsetY(int guestureOffsetY) {
        this.guestureOffsetY = guestureOffsetY;
        if (guestureListener != null) {
            guestureListener.guestureChanged();
        }
    }

    /**
     * Both offsets are set before a single notification, so the listener never sees only one axis
     * moved, as two single-axis setters would show it.
     */
    public void setGuestureOffset(int guestureOffsetX, int guestureOffsetY) {
        this.guestureOffsetX = guestureOffsetX;
        this.guestureOffsetY = guestureOffsetY;
        if (guestureListener != null) {
            guestureListener.guestureChanged();
        }
    }

    /**
     * Package-private hook called after any scale or offset setter.
     */
    interface GuestureListener {
        void guestureChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }
}
