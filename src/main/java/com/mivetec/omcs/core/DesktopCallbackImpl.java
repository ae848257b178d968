/*
 * Connects a DesktopScreenRecorder to the frame publisher. The constructor creates the recorder
 * with this object as its frame callback, and most public methods pass straight through to it.
 * Encoded frames come back through OnDesktopFrame, are wrapped with the origin in a CursorData and
 * published as video. Key-frame requests only set a flag, which a background timer checks.
 */
package com.mivetec.omcs.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.util.Size;

import java.util.Timer;
import java.util.TimerTask;

class DesktopCallbackImpl implements IDesktopCallback
{
	private DesktopScreenRecorder recorder;
	private Point origin = new Point(0, 0);
	/**
	 * The request is written on the caller's thread and read and cleared on the timer thread,
	 * hence volatile. Several requests within one period lead to a single forced key frame.
	 */
	private volatile boolean keyFrameRequested = false;

	public DesktopCallbackImpl()
	{
		recorder = new DesktopScreenRecorder(this);

		// A daemon timer, so it does not keep the process alive. The first check runs at once,
		// then one runs every 10000 ms.
		Timer timer = new Timer("forceKeyFrameTimer", true);
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (keyFrameRequested)
				{
					forceKeyFrame();
					keyFrameRequested = false;
				}
			}
		}, 0, 10000);
	}

	public void onForceIFrameNotify()
	{
		keyFrameRequested = true;
	}

	public void forceKeyFrame()
	{
		recorder.forceKeyFrame();
	}

	public void setActivity4ScreenRecord(Activity activity)
	{
		recorder.initialize(activity);
	}

	public boolean hasActivity4ScreenRecord()
	{
		return recorder.hasActivity4ScreenRecord();
	}

	public void changeDesktopDeviceRunMode()
	{
		recorder.changeDesktopDeviceRunMode();
	}

	public void setActivityResult4ScreenRecord(int requestCode, int resultCode, Intent data)
	{
		recorder.setActivityResult(requestCode, resultCode, data);
	}

	public Size getDesktopSize()
	{
		return recorder.getDesktopSize();
	}

	public boolean isWorking()
	{
		return recorder.isRunning();
	}

	public void start()
	{
		if (recorder.isOutputing())
		{
			recorder.forceKeyFrame();
			return;
		}

		recorder.start();
		recorder.forceKeyFrame();

	}

	public void stop()
	{
		if (!recorder.isRunning())
			return;

		recorder.stop();
	}

	@Override
	public void OnDesktopFrame(byte[] encodedFrame, boolean keyFrame)
	{
		if (!MediaConfig.getInstance().sendDesktopFrames)
			return;

		CursorData contract = new CursorData(origin, encodedFrame);
		byte[] binContract = contract.toBytes();
		FramePublisher.publishVideo(binContract, binContract.length, keyFrame, false);
	}

	public void dispose()
	{
		this.recorder.dispose();
	}
}
