/*
 * Drives periodic heartbeats by calling postAction(1) on every registered PacketChannelThread. Two
 * sources trigger that call: a java.util.Timer started when the singleton is created, and a
 * repeating AlarmManager broadcast caught by the inner receiver. init must supply a Context before
 * scheduleHeartbeat or cancelHeartbeatTimer is called, since both use it to reach the alarm
 * service and to register or unregister the receiver.
 */
package com.mivetec.omcs.communicate.core.Basic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

class HeartbeatScheduler
{
	private static HeartbeatScheduler instance;
	private Context context;
	/**
	 * Holder class: the singleton, and with it the timer, is created on the first getInstance
	 * call.
	 */
	private static class InstanceHolder
	{
		static HeartbeatScheduler instance=new HeartbeatScheduler();
	}
	private Logger logger=Logger.getLogger(HeartbeatScheduler.class);
	private HeartbeatReceiver receiver;
    private PendingIntent pendingIntent;
	private List<PacketChannelThread> listeners=new LinkedList<PacketChannelThread>();
	private HeartbeatScheduler()
	{
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				notifyListeners();
			}
		};
		Timer timer =new Timer();
		// First fires after 10 seconds, then every 15 seconds, independent of the alarm schedule;
		// cancelHeartbeatTimer does not stop it.
		timer.schedule(task, 10*1000,15*1000);
	}
	
	public static HeartbeatScheduler getInstance()
	{
		return InstanceHolder.instance;
	}
	
	public void init (Context context)
	{
		this.context=context;
	}
	
	private void  notifyListeners()
	{
	    for(PacketChannelThread ln:listeners)
	    	ln.postAction(1);
	}
	
	
	/**
	 * Null and already registered buses are ignored, so each bus is posted to once per tick.
	 */
	public void register(PacketChannelThread msgBus)
	{
		if(msgBus==null)
			return;
		if(! listeners.contains(msgBus))
			listeners.add(msgBus);
	}
	
	private boolean receiverRegistered=false;
	/**
	 * Does nothing while the receiver is registered, so a second call cannot change the period
	 * until cancelHeartbeatTimer runs. The first alarm goes off the given number of seconds from
	 * now and then repeats at that interval; 30 gives a first broadcast 30 000 ms from now.
	 */
	public void scheduleHeartbeat(int seconds)
	{
	 	if(receiverRegistered==false)
    	{
			if (pendingIntent == null) {
				logger.info("heartbeat#fill in pendingintent");
				Intent i=new Intent("action_heartBeat");
				pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
				if (pendingIntent == null) {
					logger.error("heartbeat#pi is null");
					return;
				}
			}
			registerHeartbeatReceiver();
    		
			AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		    am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+seconds * 1000, seconds * 1000, pendingIntent);
    	}
	}
	
	public void cancelHeartbeatTimer()
	{
		logger.info("heartbeat#cancelHeartbeatTimer");
		if (pendingIntent == null) 
		{
			logger.error("heartbeat#pi is null");
			return;
		}
		AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		
		this.unregisterHeartbeatReceiver();
		this.receiverRegistered=false;
	}
	
	private void registerHeartbeatReceiver()
	{
	   if(receiverRegistered==false)
	   {
	      if (receiver == null)
	      {
			  receiver = new HeartbeatReceiver();
	      }

		  IntentFilter itFilter = new IntentFilter("action_heartBeat");
		  context.registerReceiver(receiver, itFilter);
	   }
	   receiverRegistered=true;
	}
	
	/**
	 * Clearing receiver makes the next registration build a new instance.
	 */
	private void unregisterHeartbeatReceiver()
	{
	   if(receiverRegistered==true)
	   {
			if (receiver != null) 
			{
				try 
				{
					context.unregisterReceiver(receiver);
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			receiver=null;
	   }
	     
	}
	
	class HeartbeatReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			notifyListeners();
		}
	}
}
