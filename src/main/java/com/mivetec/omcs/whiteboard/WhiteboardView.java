/*
 * Shows one whiteboard: it joins a "WB_"-prefixed group, fetches that group's work, draws the
 * current page under a pan and zoom transform, and turns touches into freehand strokes, image
 * selection and moves, or panning and pinch zoom. connect() waits on a background thread, polling
 * WhiteboardMessageManager for the work and only then setting work and connected. Until then work
 * is null, and onDraw and the curve and select handlers do nothing. Each local edit is applied to
 * the work first and then broadcast to the group through DynamicGroupOutter. offsetX, offsetY and
 * zoomScale are shared by onTouch, onDraw, toPagePoint and keepInBounds, which keeps page and
 * screen coordinates consistent.
 */
package com.mivetec.omcs.whiteboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.mivetec.omcs.ConnectResult;
import com.mivetec.omcs.ConnectorDisconnectedType;
import com.mivetec.omcs.IConnectorEventListener;
import com.mivetec.omcs.IVideoConnector;
import com.mivetec.omcs.communicate.core.Basic.EngineFactory;
import com.mivetec.omcs.core.DynamicGroupOutter;
import com.mivetec.omcs.proto.GroupContract;
import com.mivetec.omcs.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class WhiteboardView extends View  implements RefreshListener,View.OnTouchListener
{
	private IConnectorEventListener connectorListener;
	private IPageEventListener pageEventListener;
	/**
	 * Set true by the connect thread once work has arrived and cleared by disconnect(), which
	 * leaves work itself in place.
	 */
	private boolean connected=false;
	private WhiteboardWork work;
	private String whiteboardGroupName;

	public WhiteboardWork getWork()
	{
		return this.work;
	}
	
	/**
	 * Drawn dashed in page coordinates by onDraw; starts at 1160 by 820 and is replaced by the
	 * layout rectangle on each onLayout.
	 */
	private RectF canvasBounds=new RectF(0, 0, 1160,820);//canvas size

	/**
	 * Never put on a Timer: the connect thread calls run() directly when its 10 s deadline passes,
	 * so Timeout is reported on that thread.
	 */
	private TimerTask connectTimeoutTask=new TimerTask()
	{
		@Override
		public void run()
		{
			if(work==null)
			{
				// Not connected yet, so disconnect() would do nothing: the group is left here.
				DynamicGroupOutter.QuitGroup(whiteboardGroupName);
				if(connectorListener!=null)
					connectorListener.connectEnded(ConnectResult.Timeout);
			}
		}
	};
	
	private IVideoConnector videoConnector;
	private Bitmap videoBitmap;	
	private Timer frameTimer;
	/**
	 * Returns a left-right mirror in a new ARGB_8888 bitmap of the same size: scaling y by -1 and
	 * then rotating 180 degrees maps (x, y) to (-x, y), so column 0 lands in column w-1.
	 */
	Bitmap Flip(Bitmap bitmap)
	{
		int w=bitmap.getWidth();
		int h=bitmap.getHeight();
		Bitmap newb=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);

		Canvas cv =new Canvas(newb);
		
		Matrix matrix=new Matrix();
		matrix.postScale(1,-1);   
		matrix.postRotate(180);
		
		Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

		cv.drawBitmap(flipped, new Rect(0,0, flipped.getWidth(),flipped.getHeight()), new Rect(0,0, w,h),null);
		return newb;
	}
	/**
	 * Runs every 80 ms on the frame timer's thread, storing a mirrored copy of the latest image,
	 * or keeping the previous frame when none is returned, and requesting a redraw either way.
	 */
	private TimerTask frameTask=new TimerTask()
	{
		@Override
		public void run()
		{
			if(WhiteboardView.this.videoConnector!=null)
			{
				Bitmap tmp=WhiteboardView.this.videoConnector.getLastImage();
				if(tmp!=null)
				{
					WhiteboardView.this.videoBitmap=Flip(tmp);
				}
			}
			
			// The timer's thread is not the UI thread.
			WhiteboardView.this.postInvalidate();
		}
	};
	/**
	 * A null connector stops the frame timer and clears the stored frame, so onDraw stops drawing
	 * video; a non-null one starts polling after 1000 ms and then every 80 ms, about 12.5 times a
	 * second.
	 */
	public void setVideoConnector(IVideoConnector connector)
	{
		this.videoConnector=connector;
		if(this.videoConnector==null)
		{
			this.videoBitmap=null;
			if (frameTimer!=null)
			{
				frameTimer.cancel();
				frameTimer=null;
			}
			
		}
		else
		{
			if (frameTimer==null)
			{
				frameTimer=new Timer();
				// Only one frame timer exists at a time. Passing a connector again while the timer
				// runs only swaps the source it polls. A task can be scheduled once, so each timer
				// gets its own that runs frameTask.
				frameTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						frameTask.run();
					}
				}, 1000, 80);
			}
		}
		
	}
	
	public WhiteboardView(Context context)
	{
		super(context);		
		this.init();
	}
	public WhiteboardView(Context context,  AttributeSet attrs)
	{
		super(context,attrs);
		this.init();
	}
	public WhiteboardView(Context context,  AttributeSet attrs,int defStyleAttr)
	{
		super(context,attrs,defStyleAttr);
		this.init();
	}
	public WhiteboardView(Context context, AttributeSet attrs,int defStyleAttr, int defStyleRes)
	{
		super(context,attrs,defStyleAttr,defStyleRes);
		this.init();
	}

	/**
	 * Shared by all four constructors: makes this view its own touch listener and sets paint to a
	 * blue dashed stroke, 20 px drawn and 10 px skipped, which onDraw uses for the outline and the
	 * video frame.
	 */
	public void init()
	{	
		setOnTouchListener(this);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[] { 20, 10},0));
		paint.setColor(Color.BLUE);
		
		
	}
	public void setConnectorEventListener(IConnectorEventListener listener)
	{
		this.connectorListener = listener;
	}

	/**
	 * The listener is stored as well as forwarded because the connect thread hands it to the work
	 * once that arrives, so it may be set before or after connecting.
	 */
	public void setPageEventListener(IPageEventListener listener)
	{
		if (this.work!=null) this.work.setPageEventListener(listener);
		this.pageEventListener = listener;
	}

	public boolean isConnected()
	{
		return connected;
	}
	
	/**
	 * Reports SelfOffline on the caller's thread when the engine is offline; otherwise Succeed,
	 * Timeout or ExceptionOccured is reported later from a new background thread.
	 */
	public void connect(String whiteboardGroupID)
	{
		if (!EngineFactory.getSingleton().connected())
		{
			if (this.connectorListener != null)
			{
				this.connectorListener.connectEnded(ConnectResult.SelfOffline);
			}
			return;
		}
		
		this.whiteboardGroupName = "WB_" + whiteboardGroupID;
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					DynamicGroupOutter.JoinGroup(WhiteboardView.this.whiteboardGroupName);

					GroupContract requestWorkContract = new GroupContract(WhiteboardView.this.whiteboardGroupName);
					// The cached work is dropped before the WORK request is sent, so the loop below
					// waits for a fresh reply rather than an old entry.
					WhiteboardMessageManager.getInstance().removeWork(WhiteboardView.this.whiteboardGroupName);
					EngineFactory.getSingleton().getCustomizeOutter().send(WhiteboardCodes.WORK, requestWorkContract.toBytes());
					
					// connect操作的超时时限为10秒，超时后向外提示connect failed。Polls every 30 ms; once
					// 10 s have passed, runs the timeout task here and ends.
					long deadline = System.currentTimeMillis() + 10000;
					while (WhiteboardMessageManager.getInstance().getWork(whiteboardGroupName) == null)
					{
						if (System.currentTimeMillis() > deadline)
						{
							connectTimeoutTask.run();
							return;
						}
						Thread.sleep(30);
					}
					// work is assigned before connected is set and before the listeners run, so a
					// callback can already use getWork().
					WhiteboardView.this.work = WhiteboardMessageManager.getInstance().getWork(whiteboardGroupName);
					connected=true;
					WhiteboardView.this.postInvalidate();

					WhiteboardMessageManager.getInstance().setPageEvent(whiteboardGroupName, WhiteboardView.this);
					if (WhiteboardView.this.connectorListener != null)
					{
						WhiteboardView.this.connectorListener.connectEnded(ConnectResult.Succeed);
					}					
					// Applies whatever listener setPageEventListener stored before the work
					// existed.
					WhiteboardView.this.work.setPageEventListener(WhiteboardView.this.pageEventListener);
				}
				catch (Exception ex)
				{
					// Any failure after the join, including an interrupted sleep, is reported as
					// ExceptionOccured.
					ex.printStackTrace();
					if (WhiteboardView.this.connectorListener != null)
					{
						WhiteboardView.this.connectorListener.connectEnded(ConnectResult.ExceptionOccured);
					}
				}
			}
		};
		thread.start();

	}

	/**
	 * Does nothing unless a connect succeeded; quits the group, drops the cached work and reports
	 * GuestActiveDisconnect, keeping the frame timer and the work object.
	 */
	public void disconnect()
	{
		if(connected==false) return;
		
		DynamicGroupOutter.QuitGroup(whiteboardGroupName);

		WhiteboardMessageManager.getInstance().removeWork(whiteboardGroupName);		
		connected=false;
		if(connectorListener!=null)
			connectorListener.disconnected(ConnectorDisconnectedType.GuestActiveDisconnect);
	}
	
	/**
	 * Laser pointer image, drawn by onDraw at the work's pointer position in page coordinates
	 * while the pointer is not closed; null draws nothing.
	 */
	private Bitmap pointerBitmap=null;

	public void setPointer(Bitmap bitmap)
	{
		this.pointerBitmap = bitmap;
	}

	
	Paint paint = new Paint();
	Paint laserPointerPaint = new Paint();

	private FreehandView curveDrawer = new FreehandView();

	/**
	 * Draws a white fill, the video frame in screen coordinates, and then under the view matrix
	 * the dashed outline, the page's shapes, the stroke in progress and the laser pointer. Without
	 * work, drawing is left to View; with no current page, nothing is drawn.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (work == null)
		{
			super.onDraw(canvas);
			return;
		}
		
		Page page = work.getCurrentPage();
		if (page == null)	return;
		
		canvas.drawColor(Color.WHITE);
		
		if (this.videoBitmap!=null)
		{			
			canvas.drawBitmap(this.videoBitmap, 0, 0,paint);
		}
		
		Matrix matrix_new = buildViewMatrix();
		// setMatrix replaces the canvas matrix, so everything after this is in page coordinates
		// while the video frame above stays fixed on screen.
		canvas.setMatrix(matrix_new);
		
		canvas.drawRect(canvasBounds, paint);
		
		page.Draw(canvas);		

		if (this.curvePoints!=null&&this.curvePoints.size() > 0)
		{
			this.curveDrawer.setPoints(this.curvePoints);
			this.curveDrawer.Draw(canvas);
		}
	
		if(work.laserPointerClosed!=true)
		{
			if(pointerBitmap!=null)
			{
				canvas.drawBitmap(pointerBitmap, work.laserPointerPosition.x,work.laserPointerPosition.y, laserPointerPaint);
			}
		}
		
	}

	/**
	 * Scales about the origin, then translates, so page point p lands at p * zoomScale + offset:
	 * with zoom 2 and offsetX 50, page x 100 is drawn at screen x 250. toPagePoint inverts this.
	 */
	private Matrix buildViewMatrix()
	{
		Matrix matrix_new = new Matrix();
		matrix_new.postScale(zoomScale, zoomScale, 0,0);
		matrix_new.postTranslate(offsetX, offsetY);
		return matrix_new;
	}

	@Override
	public void RefreshPage()
	{
		postInvalidate();
	}

	void resetScale()
	{
		offsetX = 0;
		offsetY = 0;
		zoomScale = 1;
		this.postInvalidate();
	}

	private Point tempPoint = new Point();

	private static final int MODE_IDLE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	private RectF layoutBounds;

	/**
	 * The bounds are relative to the parent; keepInBounds compares against this rectangle, and
	 * canvasBounds becomes the same object so the dashed outline follows the layout.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		layoutBounds = new RectF(left, top, right, bottom);
		
		canvasBounds=layoutBounds;
	}
	
	private int touchMode = MODE_IDLE;
	private boolean hasMoved()
	{

		if (Math.abs(pressRawX - downRawX) > 10 || Math.abs(pressRawY - downRawY) > 10)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * downRawX/Y hold the raw position of the event being handled (set first in onTouch),
	 * lastRawX/Y that of the previous event, and pressRawX/Y that of the last ACTION_DOWN.
	 */
	private float downRawX,downRawY,lastRawX, lastRawY,pressRawX,pressRawY;
	private float currentDistance,lastDistance;
	private PointF midPoint=new PointF();
	private static final float MAX_SCALE=4;
	private static final float MIN_SCALE=0.5f;
	private float offsetX ;
	private float offsetY = 0;
	private float zoomScale = 1f;

	/**
	 * Curve mode is checked before select mode, and hitViewEnabled starts true, so the pan and
	 * zoom switch below runs only when both are off. Every event is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		this.downRawX = event.getRawX();
		this.downRawY = event.getRawY();

		if (DrawCurveEnabled)
		{
			this.handleCurveTouch(v,event);
			return true;
		}
		
		if (hitViewEnabled)
		{
			this.handleSelectTouch(v,event);
			return true;
		}
		
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
			
		
			this.touchMode=MODE_DRAG;
			
			pressRawX=event.getRawX();
			pressRawY=event.getRawY();

			break;
		}
		// keepInBounds runs only at the end of a gesture, so the page may be dragged past the
		// edges and is pulled back on release.
		case MotionEvent.ACTION_UP:
		{
			
			this.touchMode=MODE_IDLE;
			
			downRawX = 0;
			downRawY = 0;
			
			pressRawX=0;
			pressRawY=0;
			lastRawX = 0;
			lastRawY = 0;

			keepInBounds();
			
			break;
		}
		// Going idle means the finger still down does not pan; moves are ignored until the next
		// ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
		{
			this.touchMode=MODE_IDLE;
			break;
		}
		// Zoom starts only if the first two pointers are more than 10 px apart; midPoint stays
		// fixed for the whole pinch.
		case MotionEvent.ACTION_POINTER_DOWN:
		{
			lastDistance = pointerDistance(event);
			
			if (lastDistance > 10f)
			{
				midPoint=getMid(event);
				touchMode = MODE_ZOOM;
			}
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			if (touchMode==MODE_ZOOM)
			{
				currentDistance = pointerDistance(event);
				if (currentDistance > 10f)
				{
					// Ratio of the new to the previous finger distance, e.g. 100 px to 110 px
					// gives 1.1; zoomScale is then clamped to 0.5..4.
					float scale=currentDistance/lastDistance;
					float lastZoomScale = zoomScale;
					zoomScale *= scale;
					
					if(zoomScale<MIN_SCALE)
					{
						zoomScale=MIN_SCALE;
					}
					else if(zoomScale>MAX_SCALE)
					{
						zoomScale=MAX_SCALE;
					}
					
					// Shifts the offset by the zoom actually applied, after the clamp, so the page
					// point under the pinch midpoint keeps its screen position. For example, scale
					// 1.1 at mid x 200 with offsetX 0 moves offsetX by -20.
					float applied = zoomScale / lastZoomScale;
					offsetX-=(applied-1)*(midPoint.x-offsetX);
					offsetY-=(applied-1)*(midPoint.y-offsetY);
					

					lastDistance = currentDistance;
				}
			}
			else if (touchMode==MODE_DRAG)
			{
				// Adds the raw movement since the previous event: a finger going from raw x 300 to
				// 310 adds 10 to offsetX.
				offsetX += (downRawX - lastRawX);
				offsetY += (downRawY - lastRawY);
			}

			break;
		}
		}
		
		// Recorded after every event, which keeps each drag step relative to the event before it.
		this.lastRawX = event.getRawX();
		this.lastRawY = event.getRawY();

		this.invalidate();
		return true;
	}

	public boolean DrawCurveEnabled = false;
	private boolean hitViewEnabled = true;

	/**
	 * Any current selection is cleared whether selecting is being turned on or off.
	 */
	public void setHitViewEnabled(boolean value)
	{
		this.hitViewEnabled = value;
		if (selectedView!=null)
		{
			selectedView.selected=false;
			selectedView=null;
		}
	}

	public boolean getHitViewEnabled()
	{
		return this.hitViewEnabled;
	}

	private List<android.graphics.Point> curvePoints = new ArrayList<android.graphics.Point>();

	/**
	 * ACTION_DOWN starts a new point list, ACTION_MOVE appends in drag mode, and ACTION_UP commits
	 * the stroke as a new FreehandView on the current page or drops it.
	 */
	private void handleCurveTouch(View v,android.view.MotionEvent event)
	{
		// 尚未连接白板时没有可用的页
		if (this.work == null)
		{
			return;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		
		case MotionEvent.ACTION_DOWN:
		{
			touchMode=MODE_DRAG;
			
			this.curvePoints = new ArrayList<android.graphics.Point>();
			this.curvePoints.add(this.toPagePoint(event));
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			touchMode=MODE_IDLE;
			
			// A stroke of fewer than 5 points, such as DOWN plus 3 moves, is discarded without a
			// broadcast.
			if (this.curvePoints.size() < 5)
			{
				this.curvePoints = null;
				break;
			}

			FreehandView curveView = new FreehandView(this.curvePoints);
			curveView.viewId = WhiteboardUtils.getViewID();
			Page page = this.work.getCurrentPage();
			addViewToPage(page.pageNo, curveView);

			// The field is set to null rather than the list cleared, so the list handed to the new
			// shape is left as is.
			this.curvePoints = null;
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			if(touchMode==MODE_DRAG)
			{
				this.curvePoints.add(this.toPagePoint(event));
				this.postInvalidate();
			}
			break;
		}
		}
	}

	private BaseShape selectedView = null;

	
	private float lastMoveX, lastMoveY;
	public  String getSelectedViewID()
	{
		if (selectedView==null) return "";
		else return selectedView.viewId;
	}
	/**
	 * Sum of the drag steps since the last release, sent to peers as one message on ACTION_UP.
	 */
	private float totalMoveX = 0, totalMoveY = 0;
	/**
	 * ACTION_DOWN drops any selection and hit-tests images, ACTION_MOVE drags the selected one
	 * locally, and ACTION_UP broadcasts the total move; the selection stays after release.
	 */
	private void handleSelectTouch(View v, android.view.MotionEvent event)
	{
		// 尚未连接白板时没有可选中的视图
		if (this.work == null)
		{
			return;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
			touchMode=MODE_DRAG;
			
			Page page = this.work.getCurrentPage();
			if (page == null)
			{
				return;
			}

			if (selectedView != null)
			{
				selectedView.selected=false;
				this.selectedView = null;
			}
			List<BaseShape> allViews = page.getAllView();
			android.graphics.Point pagePoint = toPagePoint(event);
			// The first matching image in getAllView order is selected, and its return skips the
			// lastMove update below.
			for (BaseShape view : allViews)
			{
				// Only shapes whose class is exactly ImageShape can be selected. Bounds are tested
				// against the touch in page coordinates.
				if (ImageShape.class.equals(view.getClass()))
				{
					ImageShape pictureView = (ImageShape) view;
					if (pictureView.shapeBounds.contains(pagePoint.x, pagePoint.y))
					{
						if (selectedView!=null)
							selectedView.selected=false;
						
						this.selectedView = view;
						this.selectedView.selected=true;
						return;
					}
				}
			}

			this.postInvalidate();
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			
			touchMode=MODE_IDLE;
			
			if (selectedView != null)
			{
				Page page = this.work.getCurrentPage();
				
				ArrayList<String> viewIDs = new ArrayList<String>();
				viewIDs.add(this.selectedView.viewId);
				// The local shape moves step by step, but peers receive one MOVE_VIEWS message with
				// the summed delta, truncated to int.
				moveViews(page.pageNo,viewIDs,(int) totalMoveX, (int) totalMoveY);
			}
			
			
			this.curvePoints = null;
			totalMoveX = 0;
			totalMoveY = 0;
			lastMoveX = 0;
			lastMoveY = 0;

			return;
		}
		case MotionEvent.ACTION_MOVE:
		{
			if (touchMode==MODE_DRAG)
			{
				// lastMove is 0 after a release, and a hit returns before setting it, so the first
				// move only records its position; later moves apply the distance from the previous
				// event.
				if ((this.selectedView != null)&&(lastMoveX!=0 || lastMoveY!=0))
				{
					float offsetX = (this.downRawX - lastMoveX);
					float offsetY = (this.downRawY - lastMoveY);
					totalMoveX += offsetX;
					totalMoveY += offsetY;
				
					// Steps are raw screen pixels, not divided by zoomScale, and each is truncated
					// to int here while totalMoveX sums the floats.
					selectedView.Move((int)offsetX, (int)offsetY);
					this.postInvalidate();
				}
			}
			break;
		}

		}

		lastMoveX = event.getRawX();
		lastMoveY = event.getRawY();

	}

	/**
	 * Adds the shape locally before broadcasting ADD_VIEW. If serializing or sending fails, the error
	 * is only printed and the local shape stays.
	 */
	private void addViewToPage(int pageID, BaseShape baseView)
	{
		try
		{
			this.getWork().getPage(pageID).addView(baseView);
			this.postInvalidate();
			PageViewMessage contract = new PageViewMessage(pageID, baseView);
			byte[] data = contract.serialize();
			DynamicGroupOutter.BroadcastByServer(this.whiteboardGroupName, WhiteboardCodes.ADD_VIEW, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A null bitmap is ignored; otherwise the image is resized to the size ImageHelper.getZoomSize
	 * gives for 700 and wrapped in a new ImageShape with a fresh id.
	 */
	public void insertPictureView(int pageID, Bitmap bitmap)
	{
		if (bitmap == null)
		{
			return;
		}
		Size maxSize = ImageHelper.getZoomSize(bitmap, 700);
		Bitmap bitmap1 = ImageHelper.getZoomImage(bitmap, maxSize.getWidth(), maxSize.getHeight(), false);
		ImageShape pictureView = new ImageShape(bitmap1);
		pictureView.viewId = WhiteboardUtils.getViewID();
		addViewToPage(pageID, pictureView);
	}

	/**
	 * The flag is cleared and the id read before selectedView is dropped; with nothing selected
	 * the id passed is "". Errors, including the type check, are only printed.
	 */
	public void setSelectedPictureViewAsBackImage()
	{
		try
		{
			if (selectedView!=null) selectedView.selected=false;
			
			setPictureViewAsBackImage(this.getSelectedViewID());
			selectedView=null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Throws only when the id names a shape that is not exactly an ImageShape; an unknown id is
	 * passed on to the current page. The change is applied locally before BACK_IMAGE is broadcast.
	 */
	public void setPictureViewAsBackImage(String picViewID) throws Exception 
	{
		BaseShape view=this.work.getCurrentPage().getView(picViewID);
		if(view!=null)
		{
			if(!ImageShape.class.equals(view.getClass()))
			{
				throw new Exception("View must is PictureView");
			}
		}
		
		this.work.getCurrentPage().setPictureViewAsBackImage(picViewID);
		this.postInvalidate();
		
		try
		{			
			ViewRef contract = new ViewRef(this.work.getCurrentPage().pageNo, picViewID);
			DynamicGroupOutter.BroadcastByServer(this.whiteboardGroupName, WhiteboardCodes.BACK_IMAGE, contract.serialize());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void moveViews(int pageID, ArrayList<String> viewIDs, int deltx, int delty)
	{
		try
		{
			PageMoveInfo moveViewsContract = new PageMoveInfo(pageID, viewIDs, deltx, delty);
			byte[] data = moveViewsContract.serialize();
			DynamicGroupOutter.BroadcastByServer(this.whiteboardGroupName, WhiteboardCodes.MOVE_VIEWS, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void clearCurrentPage()
	{
		this.clear(work.getCurrentPage().pageNo);
	}

	public int getTotalPageCount()
	{
		return this.getWork().getAllPages().size();
	}

	public int getCurrentPageIndex()
	{
		return this.getWork().getCurrentPageIndex();
	}

	public int getCurrentPageID()
	{
		return this.getWork().getCurrentPage().pageNo;
	}

	/**
	 * Peers get ADD_PAGE and then CURRENT_PAGE_INDEX_CHANGED, since the new page, appended last,
	 * is then made current through setCurrentPageIndex; an earlier exception skips the switch.
	 */
	public void createPage()
	{
		try
		{
			Page page = this.getWork().newPage();
			this.getWork().addPage(page);
			this.postInvalidate();

			PageMessage contract = new PageMessage(page);
			byte[] data = contract.serialize();

			DynamicGroupOutter.BroadcastByServer(this.whiteboardGroupName, WhiteboardCodes.ADD_PAGE, data);
			this.setCurrentPageIndex(this.getWork().getAllPages().size() - 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setCurrentPageIndex(int pageIndex)
	{
		try
		{
			this.getWork().setCurrentPageIndex(pageIndex);
			CurrentPageIndexChangedContract contract = new CurrentPageIndexChangedContract(pageIndex);
			this.postInvalidate();
			DynamicGroupOutter.BroadcastByServer(this.whiteboardGroupName, WhiteboardCodes.CURRENT_PAGE_INDEX_CHANGED, contract.serialize());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void removePage(int pageID)
	{
		try
		{
			this.getWork().removePage(pageID);
			this.postInvalidate();
			RemovePageContract contract = new RemovePageContract(pageID);
			DynamicGroupOutter.BroadcastByServer(this.whiteboardGroupName, WhiteboardCodes.REMOVE_PAGE, contract.serialize());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * An unknown pageID returns before anything is cleared or sent.
	 */
	public void clear(int pageID)
	{
		try
		{
			Page page = this.getWork().getPage(pageID);
			if (page == null)
			{
				return;
			}
			else
			{
				page.removeAllViews();
				this.postInvalidate();
				ClearPageContract contract = new ClearPageContract(pageID);
				DynamicGroupOutter.BroadcastByServer(this.whiteboardGroupName, WhiteboardCodes.CLEAR_PAGE, contract.serialize());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void removeMyView(int pageID, String viewID)
	{
		try
		{
			Page page = this.getWork().getPage(pageID);
			page.removeView(viewID);
			this.postInvalidate();

			ViewRef contract = new ViewRef(pageID, viewID);
			DynamicGroupOutter.BroadcastByServer(this.whiteboardGroupName, WhiteboardCodes.REMOVE_VIEW, contract.serialize());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Removes the last shape in the current page's list, whatever kind it is, through
	 * removeMyView, so the removal is broadcast.
	 */
	public void removeMyLastView()
	{
		if (this.work == null)
		{
			return;
		}

		Page page = this.work.getCurrentPage();
		if (page == null)
		{
			return;
		}

		List<BaseShape> views = page.getAllView();
		if (views == null || views.size() == 0)
		{
			return;
		}
		BaseShape drawObjectDetailView = views.get(views.size() - 1);
		removeMyView(page.pageNo, drawObjectDetailView.viewId);
	}

	/**
	 * Counts every shape on the current page; 0 before connect or without a current page.
	 */
	public int getMyViewsCount()
	{
		if (this.work == null)
		{
			return 0;
		}

		Page page = this.work.getCurrentPage();
		if (page == null)
		{
			return 0;
		}

		return page.getViewCount();
	}

	/**
	 * Inverts buildViewMatrix on view-local coordinates, truncated to int: with zoom 2 and offsetX
	 * 50, touch x 250 becomes page x 100.
	 */
	private android.graphics.Point toPagePoint(MotionEvent event)
	{
		PointF p = new PointF();
		p.x = (event.getX()-offsetX)/zoomScale;
		p.y = (event.getY()-this.offsetY)/zoomScale;

		return new android.graphics.Point((int) p.x, (int) p.y);
	}

	private float pointerDistance(MotionEvent event)
	{

		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	public static PointF getMid(MotionEvent event)
	{
		float midX = (event.getX(1) + event.getX(0)) / 2F;
		float midY = (event.getY(1) + event.getY(0)) / 2F;
		return new PointF(midX, midY);
	}
	
	/**
	 * Maps the view's rectangle through the current transform and, unless it contains or lies
	 * inside layoutBounds, shifts each axis by the smaller edge gap. For a layout of 0..1000 and a
	 * mapped x span of 100..2100, the gaps are 100 and 1100, so offsetX drops by 100 and the left
	 * edge returns to 0.
	 */
	private void keepInBounds()
	{
		Matrix matrix = new Matrix(); // 当前的总变换矩阵
		matrix.set(buildViewMatrix());

		RectF rect = new RectF(this.getLeft(), getTop(), getRight(), getBottom()); // 原始大小
		matrix.mapRect(rect); // 当前变化后的真实大小

		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		
		// 当前的变换真实大小 与 canvas 大小相交
		if (!layoutBounds.contains(rect) && !rect.contains(layoutBounds))
		{
			float delta_left = Math.abs(rect.left - layoutBounds.left);
			float delta_right = Math.abs(rect.right - layoutBounds.right);
			float delta_top = Math.abs(rect.top - layoutBounds.top);
			float delta_bottom = Math.abs(rect.bottom - layoutBounds.bottom);

			// An axis needs no shift when the mapped span covers the layout span or lies strictly
			// within it.
			if ((layoutBounds.left >= rect.left && layoutBounds.right <= rect.right)||
					(layoutBounds.left<rect.left) && (layoutBounds.right >rect.right))
			{
				deltaX = 0;
			}
			// 变换后的图片 只要左边或右边超了边界 就将超出的部分拉回到边界处
			else if (layoutBounds.left< rect.left )
			{
				deltaX = delta_right > delta_left ? -delta_left : -delta_right;
			}
			else
			{
				deltaX = delta_right > delta_left ? delta_left : delta_right;
			}

			if ((layoutBounds.top >= rect.top && layoutBounds.bottom <= rect.bottom)||
					(layoutBounds.top<rect.top) && (layoutBounds.bottom >rect.bottom))
			{
				deltaY = 0;
			}
			else if (layoutBounds.top< rect.top)
			{
				deltaY = delta_bottom > delta_top ? -delta_top : -delta_bottom;
			}
			else
			{
				deltaY = delta_bottom > delta_top ? delta_top : delta_bottom;
			}

			// 此时的deltaX，deltaY就是推荐的参数了
			offsetX+=deltaX;
			offsetY+=deltaY;
			
		}
	}

}
