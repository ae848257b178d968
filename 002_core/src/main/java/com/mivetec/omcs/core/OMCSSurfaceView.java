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
import android.widget.FrameLayout;

/**
 * Black FrameLayout hosting a centered SurfaceView. It also stores gesture scale and offset,
 * telling the listener on each change. The holder callbacks are registered but empty.
 */
public class OMCSSurfaceView extends FrameLayout implements SurfaceHolder.Callback {

    public static String TAG = "OMCSSurfaceView";
    SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    Context mContext;
    int videoWidth, videoHeight;

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    public OMCSSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public SurfaceView getSurfaceView()
    {
        return  surfaceView;
    }

    public Size getVideoSize()
    {
        // videoWidth and videoHeight are package-private and not set in this class, so they read 0
        // until package code assigns them.
        return new Size(videoWidth,videoHeight);
    }

    public OMCSSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OMCSSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void viewOnTop()
    {
         // Places the surface above its window, so it draws over sibling views.
         getSurfaceView().setZOrderOnTop(true);
    }

    private void init(Context context)
    {
        setBackgroundColor(Color.BLACK);
        surfaceView=new SurfaceView(context);
        layoutParams.gravity= Gravity.CENTER;
        this.addView(surfaceView,layoutParams);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        mContext=context;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }


    private int hiddenVisibility=View.GONE;
    public boolean switchVisiblityWhenConnectorDisposed;

    /**
     * Toggles only when switchVisiblityWhenConnectorDisposed is true. GONE or INVISIBLE becomes
     * VISIBLE; VISIBLE becomes GONE.
     */
    public void switchVisiblity(){
        if(switchVisiblityWhenConnectorDisposed)
            this.setVisibility(getVisibility()==GONE||getVisibility()==INVISIBLE?View.VISIBLE:hiddenVisibility);
    }

    private GuestureListener guestureListener;

    public void setGuestureListener(GuestureListener _listener) {
        this.guestureListener = _listener;
    }

    private float guestureScale = 1f;
    private PointF guestureScaleCenter = new PointF(0f, 0f);

    public float getGuestureScale() {
        return guestureScale;
    }

    /**
     * Each setter notifies the listener synchronously, even when the value is unchanged.
     */
    public void setGuestureScale(float guestureScale) {
        this.guestureScale = guestureScale;

        if (this.guestureListener != null)
            guestureListener.guestureChanged();
    }

    /**
     * A null center is stored as (0,0), so getGuestureScaleCenter never returns null.
     */
    public void setGuestureScale(float guestureScale,PointF center) {
        this.guestureScale = guestureScale;
        this.guestureScaleCenter=center;
        if(this.guestureScaleCenter==null)
            this.guestureScaleCenter=new PointF(0f,0f);

        if (this.guestureListener != null)
            guestureListener.guestureChanged();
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

        if (this.guestureListener != null)
            guestureListener.guestureChanged();
    }

    private int guestureOffsetY = 0;

    public int getGuestureOffsetY() {
        return guestureOffsetY;
    }

    public void setGuestureOffsetY(int guestureOffsetY) {
        this.guestureOffsetY = guestureOffsetY;

        if (this.guestureListener != null)
            guestureListener.guestureChanged();
    }

    /**
     * Sets both offsets with one listener notification, where calling the two setters would notify
     * twice.
     */
    public void setGuestureOffset(int guestureOffsetX, int guestureOffsetY) {
        this.guestureOffsetX = guestureOffsetX;
        this.guestureOffsetY = guestureOffsetY;
        if (this.guestureListener != null)
            guestureListener.guestureChanged();
    }

    interface GuestureListener {
        void guestureChanged();
    }
}
