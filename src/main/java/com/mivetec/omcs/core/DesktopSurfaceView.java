/*
 * Hosts a full-size OMCSSurfaceView that shows the remote desktop video and a hidden single-line
 * EditText that gathers keyboard input. It turns touches either into local zoom and pan of the
 * picture or into mouse commands for the remote desktop. Each touch goes through onTouch in two
 * phases. First a state machine (idle, drag, zoom) updates the gesture scale and offsets kept by
 * the surface view. Then, when an IDesktopCommandSender is set, the sender is not watching only
 * and one finger is down, the touch point is mapped to video pixels and sent as a press, move or
 * release. A GestureDetectorCompat fed with single-finger events adds double clicks, taps while
 * zoomed and long presses, and layout computes the viewRect, displayRect and maxScale that the
 * coordinate mapping, clamping and border checks read.
 */
package com.mivetec.omcs.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

/**
 * The children are the hidden EditText, added first, and the surface view, added second; both are
 * laid out from 0,0, and the view is its own touch listener.
 */
public class DesktopSurfaceView extends ViewGroup implements IDesktopSurfaceView, View.OnTouchListener {
    @Override
    public Bitmap getMouseCursorImage() {
        return mouseCursorImage;
    }

    public DesktopSurfaceView(Context context) {
        super(context);
        initView(context);
    }

    public DesktopSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DesktopSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetScale();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is placed at the top-left at its measured size, and the display rectangle is
        // recomputed on each layout pass, in the view's own coordinates as touches are.
        viewRect = new RectF(0, 0, r - l, b - t);
        int _childCount = getChildCount();
        for (int i = 0; i < _childCount; i++) {
            View childView = getChildAt(i);
            childView.layout(0, 0, childView.getMeasuredWidth(), childView.getMeasuredHeight());
        }
        // The pointer position restarts at the view centre on every layout, for example (540, 960)
        // in a 1080 by 1920 view.
        pointerPos = new PointF(getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        // updateDisplayRect reads the viewRect set above, so it has to run after it.
        updateDisplayRect();
    }

    //计算显示矩形（屏幕竖放时，显示矩形与视频矩形距离左右或上下边距一致）
    private void updateDisplayRect() {
        // Before the view has a size nothing is computed, and displayRect, displaySize and
        // maxScale keep their earlier values.
        if (viewRect.width() == 0 || viewRect.height() == 0) {
            postInvalidate();
            return;
        }
        // displaySize starts as the whole view; in portrait with no known video size it stays so,
        // while displayRect and maxScale are left as they were.
        displaySize=new SizeF(viewRect.width(), viewRect.height());
        if (isPortrait())
        {
            float viewWidth=viewRect.width();
            float viewHeight=viewRect.height();
            Size videoSize=waitForVideoSize();
            if(videoSize==null)
                return;
            // The smaller ratio fits the whole frame into the view. Example: a 1080x1920 view and
            // 1920x1080 video give a width ratio of 0.5625 and a height ratio of about 1.78, so
            // the else branch runs: the scaled height is (int)(1080*0.5625) = 607, maxScale is
            // 1920/607 ≈ 3.16, top is (1920-607)/2 = 656.5, and displayRect becomes (0, 656.5,
            // 1080, 1263.5).
            float viewToVideo_WidthScale=(viewWidth/videoSize.getWidth());
            float viewToVideo_HeightScale=(viewHeight/videoSize.getHeight());
            float left=0;
            float top=0;
            if(viewToVideo_WidthScale>viewToVideo_HeightScale)
            {
                int scaledVideoWidth=(int)(videoSize.getWidth()*viewToVideo_HeightScale);
                // maxScale becomes the zoom at which the narrowed frame spans the full view width,
                // so pinching can fill the side bars but go no further.
                maxScale=viewWidth/scaledVideoWidth;
                left=(viewRect.width()-scaledVideoWidth)/2;
                displaySize=new SizeF( scaledVideoWidth, viewRect.height());
                viewWidth=scaledVideoWidth;
            }else{
                int scaledVideoHeight=(int)(videoSize.getHeight()*viewToVideo_WidthScale);
                // Here maxScale is the zoom at which the flattened frame spans the full view
                // height, filling the bars above and below.
                maxScale=viewHeight/scaledVideoHeight;
                top=(viewRect.height()-scaledVideoHeight)/2;
                displaySize=new SizeF(viewRect.width(), scaledVideoHeight);
                viewHeight=scaledVideoHeight;
            }
            displayRect=new RectF(left, top, left+viewWidth,top+viewHeight);
        }else {
            // In landscape the whole view counts as the picture, and displayRect is the very same
            // object as viewRect.
            maxScale=MAX_SCALE;
            displayRect=viewRect;
        }
    }
    //从surfaceView中获取视频大小. Layout runs on the UI thread, so it does not wait; setting the
    // size later asks for a new layout.
    private Size waitForVideoSize()
    {
        if(surfaceView==null)
            return null;
        Size videoSize=surfaceView.getVideoSize();
        // A width or height of zero or less is treated as not yet known.
        if(videoSize.getWidth()>0 && videoSize.getHeight()>0)
        {
            return videoSize;
        }
        return null;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured against this view's own specs rather than specs built from its
        // LayoutParams, so the EditText's 10 by 10 params do not limit it here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec,heightMeasureSpec);
        }
    }
    private boolean isPortrait(){
        return getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * Built in a field initializer, which runs after the super constructor, so getContext()
     * already returns the context.
     */
    private EditText controlEditText=new EditText(getContext());//无论是输入的内容还是功能键，都是通过这个EditText来收集的
    private InputMethodManager inputMethodManager = null;
    private Bitmap mouseCursorImage=null;
    private void initView(Context context)
    {
        controlEditText.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
        setControlEditText(controlEditText);//用以收集输入
        addView(controlEditText);
        controlEditText.setVisibility(View.INVISIBLE);//不可见
        surfaceView =new OMCSSurfaceView(context);
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//直接把整个窗口覆盖；
        addView(surfaceView);
        this.setOnTouchListener(this);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        GestureHandler gestureListener =new GestureHandler();
        // The same GestureHandler receives plain gestures and double taps; onTouch feeds the
        // detector only single-pointer events.
        gestureDetectorCompat=new GestureDetectorCompat(context, gestureListener);
        gestureDetectorCompat.setOnDoubleTapListener(gestureListener);
    }
    /*
     * 设置收集键盘输入的控件
     */
    public void setControlEditText(EditText _inputBox) {
        // Public, so a caller can pass another EditText; initView passes the internal one. Each
        // call adds its listeners to the box it is given, and the box passed last becomes
        // controlEditText, while only the internal one is a child of this view.
        controlEditText = _inputBox;
        controlEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        controlEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        controlEditText.setMaxLines(1);

        controlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                controlEditText.setFocusable(true);
                String _str = s.toString();
                // Every non-empty change sends the whole content as one string and clears the box.
                // The clear fires afterTextChanged again with empty text, which stops at this
                // check. Without a sender the text is not cleared and keeps growing.
                if (TextUtils.isEmpty(_str)) {
                    return;
                }
                if (desktopCommandSender !=null){
                    sendText(_str);
                    controlEditText.setText("");
                }
            }
        });
        controlEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // The parameter holds the editor action id despite its name. IME_ACTION_DONE from
                // the soft keyboard, or 0, the id a hardware Enter produces, both send key code 13
                // as a press and release.
                if ((EditorInfo.IME_ACTION_DONE != keyCode) && (0 != keyCode)) {
                    return false;
                }
                sendKeyCode(13);
                return true;
            }
        });

        controlEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false in every case, so the EditText still processes the key itself. Key
                // codes other than DEL are passed through as Android key codes; Enter is left to
                // the editor action, which sends it as 13.
                if (event.getAction()!=KeyEvent.ACTION_DOWN || keyCode==KeyEvent.KEYCODE_ENTER){
                    return false;
                }else {
                    if (keyCode==KeyEvent.KEYCODE_DEL){
                        keyCode=8;//退格键
                    }
                    sendKeyCode(keyCode);
                }
                return false;
            }
        });
    }
    private void sendText(String content)
    {
        if (desktopCommandSender == null){
            return;
        }
        // Text goes out as one call carrying the whole string, unlike key codes, which go as a
        // down and an up.
        desktopCommandSender.keyboardCommand2020(content);
    }
    private void sendKeyCode(int keyCode)
    {
        if (desktopCommandSender == null){
            return;
        }
        // Each key is sent as a press followed by a release, so one call gives a full keystroke.
        desktopCommandSender.keyboardCommand(true, keyCode);
        desktopCommandSender.keyboardCommand(false, keyCode);
    }

    /**
     * While this is null, touches still zoom and pan locally, but no mouse, key or text command is
     * sent and drawPointerAt draws nothing.
     */
    private IDesktopCommandSender desktopCommandSender;//用以发送鼠标键盘控制指令
    @Override
    public void setDesktopCommandSender(IDesktopCommandSender _desktopSender)
    {
        this.desktopCommandSender = _desktopSender;
    }
    private OMCSSurfaceView surfaceView;
    @Override
    public OMCSSurfaceView getOMCSSurfaceView() {return surfaceView;}

    private void onEnabledChanged(boolean _enabled)
    {
    }

    GestureDetectorCompat gestureDetectorCompat;

    /** 鼠标拖动移动 */
    private boolean dragMoveEnabled=false;

    /** 触控动作：鼠标移动 */
    public void setDragMoveEnabled(boolean enable)
    {
        // When true, a one-finger drag always moves the remote mouse, even zoomed in, and never
        // pans. When false, panning replaces mouse input whenever scale is above MIN_SCALE.
        dragMoveEnabled = enable;
    }

    /**
     * Puts the surface view back to scale 1 around the view centre with no offset and resets the
     * matching fields. It reads viewRect, so it relies on a layout pass having run, and maxScale
     * stays at MAX_SCALE until updateDisplayRect next runs.
     */
    public void resetScale(){
        surfaceView.setGuestureOffsetX(0);
        surfaceView.setGuestureOffsetY(0);
        surfaceView.setGuestureScale(1,new PointF(viewRect.centerX(),viewRect.centerY()));
        offsetX=0;
        offsetY=0;
        scale=1;
        maxScale=MAX_SCALE;
    }
    /** 空闲状态或单指触摸 */
    private static final int STATE_IDLE = 0;
    /**
     * touchState drives the first half of onTouch. It is DRAG after a first finger lands outside
     * the border area, ZOOM after a second finger lands more than 10 px from the first, and IDLE
     * after any finger lifts.
     */
    private static final int STATE_DRAG = 1;
    private static final int STATE_ZOOM = 2;
    private int touchState=STATE_IDLE;
    private float currentRawX, currentRawY;//当前触点在屏幕上的位置
    private float lastRawX, lastRawY;
    private float downRawX,downPhoneX, downRawY;//按下时触点的坐标位置
    private float currentDistance,startDistance;//当前滑动距离（双指移动的距离）
    /**
     * The scale reached when the last pinch ended; a new pinch adds to it, so zoom builds up over
     * several pinches.
     */
    private float lastScale=1.0f;
    private float lastDistance;
    /**
     * Captured once when the pinch starts and used as the zoom centre in landscape for the whole
     * pinch.
     */
    private PointF midPoint=new PointF();//双指缩放的中心点
    /**
     * Needs at least two pointers; it averages pointers 0 and 1 in view coordinates.
     */
    public static PointF getMid(MotionEvent event) {
        float x = event.getX(1) + event.getX(0);
        float y = event.getY(1) + event.getY(0);
        return new PointF(x / 2, y / 2);
    }
    private RectF viewRect;
    /**
     * displayRect is the part of the view the video fills before any zoom: viewRect itself in
     * landscape, and in portrait the letterboxed band from updateDisplayRect.
     */
    private RectF displayRect;
    private SizeF displaySize;//视频的大小（即画面显示的大小）
    /**
     * The pinch limit: MAX_SCALE in landscape, and in portrait the zoom that fills the bars;
     * isInBorderArea reads an exact MAX_SCALE here as meaning the picture already fills the view.
     */
    private float maxScale=MAX_SCALE;
    private static final float MAX_SCALE = 3.0f;
    private static final float MIN_SCALE = 1.0f;
    /**
     * Pan in pixels kept as floats; the surface view receives them cast to int.
     */
    private float offsetX,offsetY=0;
    private float scale= MIN_SCALE;
    /**
     * Rebuilds the surface view's current gesture transform: scale about the stored centre first,
     * then translate, so offsets are in screen pixels and are not multiplied by the scale. For
     * example, scale 2 about (540, 960) with offset 100,0 maps (0, 0) to (-440, -960).
     */
    private Matrix buildTransform(){
        Matrix matrix_new =new Matrix();
        int _offsetX= surfaceView.getGuestureOffsetX();
        int _offsetY= surfaceView.getGuestureOffsetY();
        float _offsetScale= surfaceView.getGuestureScale();
        PointF  scaleCenterPoint= surfaceView.getGuestureScaleCenter();
        matrix_new.postScale(_offsetScale,_offsetScale, scaleCenterPoint.x, scaleCenterPoint.y);
        matrix_new.postTranslate(_offsetX, _offsetY);
        return matrix_new;
    }
    /**
     * Runs when the last finger lifts. It maps viewRect through the current transform and, on each
     * axis, shifts the picture by the smaller of the two edge gaps so that one edge lines up with
     * the view again; nothing changes when either rectangle contains the other.
     */
    private void clampOffset()
    {
        Matrix m=new Matrix();
        m.set(buildTransform());
        RectF dispRect=new RectF(viewRect);
        m.mapRect(dispRect);
        float deltaX = 0, deltaY = 0;
        if (viewRect.contains(dispRect)||dispRect.contains(viewRect))//如果控件矩形和显示矩形有包含关系，则不需要修正
            return ;
        float delta_left=Math.abs(dispRect.left- viewRect.left);
        float delta_right=Math.abs(dispRect.right-viewRect.right);
        float delta_top=Math.abs(dispRect.top-viewRect.top);
        float delta_bottom=Math.abs(dispRect.bottom-viewRect.bottom);
        // An axis is left alone when the picture covers the view along it or lies wholly inside
        // it. Example: a view 0..1000 wide, scale 2 about x=500 and offset 600 put the picture at
        // 100..2100; the left gap is 100 and the right gap 1100, so deltaX is -100 and the picture
        // moves to 0..2000.
        if((viewRect.left>=dispRect.left)&&(viewRect.right<=dispRect.right)||
                (viewRect.left<dispRect.left&&viewRect.right>dispRect.right))//如果x方向发生错位，就移动脱出来的部分
            deltaX=0;
        else if(viewRect.left<dispRect.left)//左边出了，右边没出
            deltaX=delta_right>delta_left?-delta_left:-delta_right;
        else //左边没出，右边出了
            deltaX=delta_right>delta_left?delta_left:delta_right;
        // The same rule applies on the vertical axis.
        if((viewRect.top>=dispRect.top)&&(viewRect.bottom<=dispRect.bottom)||
                (viewRect.top<dispRect.top&&viewRect.bottom>dispRect.bottom))//如果y方向发生错位，就移动脱出来的部分
            deltaY=0;
        else if(viewRect.top<dispRect.top)//上边出了，下边没出
            deltaY=delta_bottom>delta_top?-delta_top:-delta_bottom;
        else
            deltaY=delta_bottom>delta_top?delta_top:delta_bottom;
        offsetX += deltaX;
        offsetY += deltaY;
        surfaceView.setGuestureOffsetX( (int)offsetX);
        if (!isPortrait())//在横屏模式下才有上下移动的需要
            surfaceView.setGuestureOffsetY( (int)offsetY);
    }
    /**
     * Always returns true, so this view keeps receiving the whole gesture. The first switch
     * updates zoom and pan. The second turns single-finger events into mouse commands at video
     * coordinates, and is skipped without a sender, in watch-only mode or with more than one
     * finger.
     */
    @SuppressLint({"ClickableViewAccessibility", "SimpleDateFormat"})
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Multi-pointer events are kept from the gesture detector; long presses during a pinch are
        // also blocked separately through longPressed.
        if (event.getPointerCount() == 1) {
            gestureDetectorCompat.onTouchEvent(event);
        } else Log.i(TAG, "多指触摸：" + event.getPointerCount());
        currentRawX = event.getRawX();
        currentRawY = event.getRawY();

        //==========处理缩放和平移事件======
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                // In portrait, a first finger on the bars above or below the picture returns at
                // once: touchState is not set to DRAG and no mouse press is sent.
                if (isInBorderArea(event.getX(),event.getY()))//竖屏时，离边界较近的区域不处理缩放和平移事件
                    return true;
                touchState=STATE_DRAG;
                downRawX =event.getRawX();
                downRawY =event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the last finger ends any drag or zoom, clears the long-press guard and
                // snaps the picture back to a view edge through clampOffset.
                touchState=STATE_IDLE;
                currentRawX=0;
                currentRawY=0;
                downRawX=0;
                downRawY=0;
                lastRawX =0;
                lastRawY =0;
                longPressed=false;
                clampOffset();//结束拖动时修正超出控件边界的偏移
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE://按下移动
                if (touchState==STATE_ZOOM)//双指缩放
                {
                    currentDistance=pointerSpacing(event);
                    if (currentDistance>10f)//手指距离变化的精细度在10以内，认为双指移动变化太少，不作处理
                    {
                        // Example: a pinch that starts 200 px apart and reaches 300 px gives a
                        // distanceScale of 0.5 and, from a lastScale of 1, a scale of 1.25.
                        // Closing the fingers below 200 px lowers the scale, down to MIN_SCALE.
                        float distanceScale = (currentDistance-startDistance)/startDistance;//通过(手指距离的差值/手指间距)来计算放缩比例
                        scale = lastScale + (float) (distanceScale*0.5);//这里的放缩是在放缩之前的基础上的(0.5是为了降低灵敏度)
                        if (scale < MIN_SCALE) {
                            scale = MIN_SCALE;
                        } else if (scale > maxScale) {
                            scale = maxScale;
                        }
                        float tempDistance=lastDistance==0?startDistance:lastDistance;
                        // In landscape the centre is midPoint as captured when the second finger
                        // went down, not the live midpoint of the fingers.
                        if (isPortrait())//竖屏状态，缩放一律以画面中心为中心
                            surfaceView.setGuestureScale(scale,new PointF(viewRect.centerX(),viewRect.centerY()));
                        else
                            surfaceView.setGuestureScale(scale,midPoint);
                        // Back at scale 1 the surface offsets are cleared, so the picture sits
                        // unshifted.
                        if (scale== MIN_SCALE){
                            surfaceView.setGuestureOffsetX(0);
                            surfaceView.setGuestureOffsetY(0);
                        }
                        lastDistance=currentDistance;
                    }
                }else if(touchState==STATE_DRAG && !dragMoveEnabled && scale!=MIN_SCALE){//单指拖动移动
                    // Only a fifth of the raw movement measured against lastRawX and lastRawY is
                    // added to the pan.
                    offsetX += (float) (0.2*(currentRawX - lastRawX));
                    offsetY += (float) (0.2*(currentRawY - lastRawY));
                    if (isPortrait())
                    {
                        // In portrait the pan is limited to half the extra width the zoom creates:
                        // a 1080 px wide displayRect at scale 2 in a 1080 px view allows |offsetX|
                        // up to (2160-1080)/2 = 540.
                        float maxMovableDistanceX=(displayRect.width()*surfaceView.getGuestureScale()-viewRect.width())/2;
                        if (Math.abs(offsetX)>maxMovableDistanceX)//竖屏状态，无论如何都无法移动超过单帧画面放大之后较原始画面新出来的部分
                            offsetX=offsetX>0?maxMovableDistanceX:-maxMovableDistanceX;
                    }else {
                        //横屏状态下，Y的空间较小已不议，只要不是满屏就可以滚动
                        surfaceView.setGuestureOffsetY((int) offsetY);//竖屏状态下不运行在y轴上移动
                    }
                    surfaceView.setGuestureOffsetX((int) offsetX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:  //又有一个手指按下
                // A second finger sets longPressed, which stops onLongPress from arming the
                // long-press swap.
                longPressed=true;
                startDistance=pointerSpacing(event);
                if (startDistance>10f)//捏合的精细度在10以内不做处理
                {
                    midPoint=getMid(event);
                    touchState=STATE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                longPressed=false;
                // Lifting one of two fingers keeps the reached scale for the next pinch and goes
                // IDLE. The finger still down then neither zooms nor pans until a fresh
                // first-finger down.
                lastScale= scale;//记录当前缩放系数，为下次缩放做准备
                lastDistance=0;
                touchState=STATE_IDLE;
                break;
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();

        if (desktopCommandSender == null){
            return true;
        }

        if (desktopCommandSender.isWatchingOnly() || event.getPointerCount() > 1) {
            return true;
        }

        final float phoneX = event.getX();
        final float  phoneY = event.getY();

        // The last touch point in view coordinates is kept so the pointer can be drawn there on a
        // down.
        lastPhoneX = phoneX;
        lastPhoneY = phoneY;

        PointF pointF = toVideoCoords(phoneX, phoneY);//屏幕坐标转换成视频坐标
        float xRevised = pointF.x;
        float yRevised = pointF.y;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://手机上第一个手指按下
                // A press is sent only when a one-finger drag will move the mouse, that is with
                // dragMoveEnabled on or with no zoom; while zoomed without it, taps are sent by
                // onSingleTapUp instead.
                if (desktopCommandSender != null && (dragMoveEnabled ||scale==MIN_SCALE)) {//拖动式移动，或者未缩放时才发鼠标消息
                    desktopCommandSender.mousePressCommand(true,true, xRevised, yRevised);
                    drawPointerAt(lastPhoneX,lastPhoneY);
                }
                break;
            case MotionEvent.ACTION_UP://手机上第一个手指抬起
                if (desktopCommandSender != null) {
                    // A long press lets go of the button pressed on down, then sends a full press
                    // and release with the second argument false instead of true.
                    if (longPressPending)//如果属于长按，则改发另一按键的按下与抬起消息
                    {
                        longPressPending=false;
                        desktopCommandSender.mousePressCommand(false, true, xRevised, yRevised);
                        desktopCommandSender.mousePressCommand(true, false, xRevised, yRevised);
                        desktopCommandSender.mousePressCommand(false, false, xRevised, yRevised);
                    }else
                        desktopCommandSender.mousePressCommand(false, true, xRevised, yRevised);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (desktopCommandSender != null && (dragMoveEnabled ||scale==MIN_SCALE)){//控制鼠标移动
                    desktopCommandSender.mouseMove(xRevised, yRevised);
                }
                break;
        }
        return true;
    }
    /**
     * Set by onLongPress and consumed by the next single-finger ACTION_UP in onTouch.
     */
    private boolean longPressPending=false;
    /**
     * True while a second finger is down; cleared when either finger lifts.
     */
    private boolean longPressed=false;
    /**
     * Every callback returns false, and onTouch ignores the detector's result anyway, so these
     * handlers act only through their side effects.
     */
    private class GestureHandler implements GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap sends a double click at the video point even when zoomed, whatever
            // dragMoveEnabled is.
            if (desktopCommandSender != null) {
                drawPointerAt(e.getX(),e.getY());
                PointF pointF = toVideoCoords(e.getX(), e.getY());
                desktopCommandSender.mouseDoubleClick(pointF.x, pointF.y);
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Sends a complete press and release at the tapped video point, unless the down
            // already pressed and the up lets go, as they do when not zoomed or when dragging.
            if (desktopCommandSender != null && e.getPointerCount() == 1 && !(dragMoveEnabled || scale==MIN_SCALE)) {
                drawPointerAt(e.getX(),e.getY());
                PointF pointF= toVideoCoords(e.getX(), e.getY());
                desktopCommandSender.mousePressCommand(true, true, pointF.x,pointF.y);
                desktopCommandSender.mousePressCommand(false, true, pointF.x,pointF.y);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press with a second finger down does nothing. Otherwise it only arms
            // longPressPending, and the button swap happens when the finger lifts.
            if (desktopCommandSender != null && !longPressed) {
                longPressPending=true;
            }
            return;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    private boolean isInBorderArea(float x,float y)
    {
        if (!isPortrait())
            return false;
        if(maxScale==MAX_SCALE)
            return false;//已经是一屏幕显示完，不需要处理边界
        // Example with a displaySize height of 607 in a 1920 px view: at scale 1 each bar is 656.5
        // px, so y ≤ 656.5 or y ≥ 1263.5 counts as border; at scale 2 the picture is 1214 px high
        // and the bars shrink to 353 px.
        float currentHeight=displaySize.getHeight()*scale;
        float invlidHeight=(viewRect.height()-currentHeight)/2;//view顶部到有效画面区域的开头
        if(y<=invlidHeight||
                y>=viewRect.height()-invlidHeight)
            return true;
        return false;
    }
    private static final String TAG = "ContentValues";
    //按偏移量移动指针位置，并限制在控件范围内
    private void applyPointerOffset(float dx,float dy)
    {
        Log.d(TAG, "pointerOffset: dx_" +dx+" dy_"+dy+ "  currentPointerPos:x_"+ pointerPos.x+"  y_"+ pointerPos.y);
        // Moves pointerPos by (dx, dy) and keeps it within x 0 to width-25 and y 25 to height-25.
        // For example, in a 1080 by 1920 view a pointer at (1070, 10) with no offset ends at
        // (1055, 25).
        float tempX = pointerPos.x+dx;
        float tempY = pointerPos.y+dy;
        if (tempX< 0)
            tempX= 0;
        if (tempY< 25)//留出鼠标指针的空间(鼠标指针坐标是其左侧上角的坐标)
            tempY= 25;
        if (tempX > (getWidth()- 25))//留出鼠标指针的空间
            tempX = (getWidth()- 25);
        if (tempY > getHeight() - 25) //还是留出鼠标指针的空间
            tempY = getHeight()- 25;
        pointerPos.x= tempX;
        pointerPos.y = tempY;
    }
    private PointF pointerPos;
    private Bitmap pointerBitmap=null;
    /**
     * Maps the unzoomed displayRect through the current transform to find where the picture now
     * lies on screen, then scales linearly to video pixels. In the portrait example with no zoom,
     * displayRect (0, 656.5, 1080, 1263.5) and 1920x1080 video turn a touch at (540, 960) into
     * about (960, 540). Points outside the picture give values below 0 or beyond the video size,
     * unclamped.
     */
    private PointF toVideoCoords(float phoneX, float phoneY){
        Matrix m=new Matrix();
        m.set(buildTransform());
        RectF dispRect=new RectF(displayRect);
        m.mapRect(dispRect);
        Size videoSize= surfaceView.getVideoSize();
        float scaleWidth=videoSize.getWidth()*1.0f/dispRect.width();
        float scaleHeight=videoSize.getHeight()*1.0f/dispRect.height();
        float xRevised = (phoneX-dispRect.left)*scaleWidth;
        float yRevised = (phoneY-dispRect.top)*scaleHeight;
        return new PointF(xRevised, yRevised);
    }
    public void setPointer(Bitmap bitmap)
    {
        // This is the bitmap drawPointerAt uses; it has to be set before a down, tap or double tap
        // reaches drawPointerAt while a sender is present.
        pointerBitmap=bitmap;
    }
    private float lastPhoneX,lastPhoneY;
    /**
     * Draws pointerBitmap centred on (x, y) straight onto the surface view's holder canvas and
     * posts it; a 32x32 bitmap at (100, 200) lands at (84, 184). When lockCanvas returns null
     * nothing is drawn, and any exception is logged rather than thrown.
     */
    private void drawPointerAt(float x,float y) {
        if (desktopCommandSender == null || desktopCommandSender.isWatchingOnly()) {
            return;
        }
        Canvas canvas = null;
        SurfaceHolder surfaceHolder = surfaceView.getSurfaceView().getHolder();
        try {
            // 锁定画布，并获取画布
            canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                synchronized (surfaceHolder) {
                    int pointerWidth = pointerBitmap.getWidth();
                    int pointerHeight = pointerBitmap.getHeight();
                    float newX = x - pointerWidth/2;
                    float newY = y - pointerHeight/2;
                    canvas.drawBitmap(pointerBitmap, newX, newY, null);
                    surfaceHolder.unlockCanvasAndPost(canvas);//解锁并提交
                }
            }
        } catch (Exception e) {
            Log.e("DeskTopSurfaceView", e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Straight-line distance in view pixels between pointers 0 and 1; for example, (0, 0) and
     * (300, 400) give 500.
     */
    private float pointerSpacing( MotionEvent event){
        float x=event.getX(1)-event.getX(0);
        float y=event.getY(1)-event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     * True when the touch stayed within 10 px on each axis and lasted at least longPressTime; for
     * example, an 8 px move over 600 ms with a 500 ms threshold counts.
     */
    private boolean isLongPress(float lastPhoneX, float lastPhoneY, float phoneX,
                                float phoneY, long lastDownTime, long lastTouchTime,
                                long longPressTime) {

        float moveDist =10;
        float moveX = Math.abs(phoneX - lastPhoneX);
        float moveY = Math.abs(phoneY - lastPhoneY);
        long moveTime = (lastTouchTime - lastDownTime);
        if (moveX <=moveDist && moveY <= moveDist
                && moveTime >= longPressTime) {
            return true;
        }
        return false;
    }

    /**
     * Compares the raw screen positions of the down and the latest event; a shift of more than 10
     * px on either axis counts as moved.
     */
    private boolean hasMoved() {
        if(  Math.abs(downRawX- currentRawX)<=10 &&   Math.abs(downRawY- currentRawY)<=10)
            return false;
        return true;
    }
    /**
     * Uses a 5 px tolerance on each axis between the two positions passed in; true means the touch
     * stayed within it.
     */
    private boolean isTapMovement(float lastPositionX,float lastPositionY,float currentRawX, float currentPositionY) {
        float dist = 5;
        float moveX = Math.abs(currentRawX - lastPositionX);
        float moveY = Math.abs(currentPositionY - lastPositionY);
        if (moveX <= dist && moveY <= dist) {
            return true;
        }
        return false;
    }
}
