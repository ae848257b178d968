/*
 * One process-wide instance drives reconnection of registered socket clients. Clients are added
 * with register(), and init() must supply a Context before scheduleReconnect() or distory(),
 * because both of those use it. scheduleReconnect() sets a repeating RTC_WAKEUP alarm that
 * broadcasts the heartBeatAction intent and registers a receiver for it. On each broadcast, the
 * sockets whose status is 2 are added, without duplicates, to a pending list, and a
 * ReconnectThread is started. That thread waits a random 0 to 9 seconds, holds a partial wake lock
 * and calls connect() on every socket it takes from the list. distory() cancels the alarm and
 * unregisters the receiver.
 */
package com.mivetec.omcs.communicate.core.Basic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 @functional   重连服务
 */
class ReconnectManager {

	/**
	 * Created on first use and reused for both registering and unregistering.
	 */
	private ReconnectReceiver reconnectReceiver;

	// 定时器
	private PendingIntent pendingIntent;

	private Context context;

	/**
	 * Stays null until the first register() call creates it.
	 */
	private List<EsSocketClient> sockets;

	/**
	 * Sockets waiting for a ReconnectThread; every access happens while holding this manager's
	 * lock.
	 */
	private List<EsSocketClient> pendingReconnectSockets = new ArrayList<EsSocketClient>();

	private Logger logger = Logger.getLogger(ReconnectManager.class);

	private ReconnectManager() {

	}

	/**
	 * The holder class is initialized, and the instance created, only on the first getInstance()
	 * call; the JVM makes that initialization thread-safe.
	 */
	private static class SingletonHolder {
		static ReconnectManager instance = new ReconnectManager();
	}

	public static ReconnectManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Synchronized on the same lock that startReconnectIfNeeded() uses, so a socket is never added
	 * while the list is being iterated.
	 */
	public synchronized void register(EsSocketClient socket) {
		if (sockets == null) {
			sockets = new ArrayList<EsSocketClient>();
		}
		sockets.add(socket);
	}

	public void init(Context context) {
		this.context = context;
	}

	private void startReconnectIfNeeded() {
		// 筛选出需要重连的SOCKET; the manager's lock also guards register() and the pending list
		synchronized (this) {
			for (EsSocketClient socket : sockets) {
				// The contains check stops a socket that is already waiting from being queued
				// twice across broadcasts.
				if (socket.getConnectionStatus() == 2 && !pendingReconnectSockets.contains(socket)) {
					pendingReconnectSockets.add(socket);
				}
			}

			// A thread is started on every pass that leaves the list non-empty, so overlapping
			// broadcasts can start several threads; each one takes whatever is pending when it
			// gets there.
			if (pendingReconnectSockets.size() > 0) {
				new ReconnectThread().start();
			}
		}
	}

	/**
	 * 重连线程
	 *
	 */
	private class ReconnectThread extends Thread {

		private Random random = new Random();

		@Override
		public void run() {
			try {
				// 随机休眠0到9秒，将各客户端的连接请求错开
				Thread.sleep(random.nextInt(10) * 1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running during the connect calls even when the
			// screen is off.
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"receive reconnect broadcast");
			if (wakeLock != null) {
				try {
					wakeLock.acquire();
					// Takes what is pending now; an alarm that fires meanwhile adds to an empty list.
					List<EsSocketClient> reconnecting;
					synchronized (ReconnectManager.this) {
						// Copying and clearing under the lock lets connect() run outside it, so
						// register() and later broadcasts are not blocked by slow connects.
						reconnecting = new ArrayList<EsSocketClient>(pendingReconnectSockets);
						pendingReconnectSockets.clear();
					}
					for (EsSocketClient socket : reconnecting) {
						try {
							socket.connect();
						} catch (InterruptedException e) {
							// An interrupted connect is logged, and the loop moves on to the next
							// socket.
							e.printStackTrace();
						}
					}

				} finally {
					// Released in finally so the lock is dropped even if connect() throws an
					// unchecked exception.
					wakeLock.release();
				}
			}
		}
	};

	/**
	 * 设置定时器自动检查连接是否已断开，如果已断开则进行重连
	 */
	public void scheduleReconnect(int delaySeconds) {
		// The PendingIntent is built once and reused, so later calls only reschedule the alarm.
		if (pendingIntent == null) {
			logger.info("reconnect#fill in pendingintent");
			Intent intent = new Intent(ActionNames.heartBeatAction);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

			if (pendingIntent == null) {
				logger.error("Reconnect");
				return;
			}
		}
		// The receiver is registered on every call to scheduleReconnect(), before the alarm is
		// set.
		registerReceiver();
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// With delaySeconds = 5, the first broadcast fires 5000 ms from now and then repeats every
		// 5000 ms; setting it again with the same PendingIntent replaces the earlier alarm.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + delaySeconds * 1000,
				delaySeconds * 1000, pendingIntent);
	}

	/**
	 * 关闭定时器以及自动重连
	 */
	public void distory() {
		logger.debug("cancel reconnect");
		// Returns early when scheduleReconnect() has never built the PendingIntent.
		if (pendingIntent == null) {
			logger.error("pi is null");
			return;
		}
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);// 取消已经设置好的定时任务
		unregisterReceiver();
	}

	private void registerReceiver() {
		if (reconnectReceiver == null) {
			reconnectReceiver = new ReconnectReceiver();
		}

		// The filter action must match the intent built in scheduleReconnect(), or the alarm's
		// broadcasts never reach the receiver.
		IntentFilter filter = new IntentFilter(ActionNames.heartBeatAction);
		context.registerReceiver(reconnectReceiver, filter);

	}

	private void unregisterReceiver() {
		if (reconnectReceiver == null) {
			reconnectReceiver = new ReconnectReceiver();
		}
		context.unregisterReceiver(reconnectReceiver);
	}

	/**
	 * The receiver only collects sockets and starts a thread, so the sleep and connect work stays
	 * off the thread that delivers broadcasts.
	 */
	class ReconnectReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			startReconnectIfNeeded();

		}

	}
}
