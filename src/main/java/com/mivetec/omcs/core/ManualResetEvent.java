/*
 * A gate that stays open once Set has woken all waiters, until Reset closes it again.
 */
package com.mivetec.omcs.core;

class ManualResetEvent {
	private final Object lock = new Object();
	private volatile boolean signaled = false;

	public ManualResetEvent(boolean signal) {
		this.signaled = signal;
	}

	public boolean WaitOne() throws InterruptedException {
		synchronized (lock) {
			// Waits once without a loop; the return value tells whether the event was actually
			// set, and is false after a timeout or an early wakeup.
			if (!signaled) {
				lock.wait();
			}
			return signaled;
		}
	}

	public boolean WaitOne(long timeout) throws InterruptedException {
		synchronized (lock) {
			if (!signaled) {
				lock.wait(timeout);
			}
			return signaled;
		}
	}

	public void Set() {
		synchronized (lock) {
			signaled = true;
			lock.notifyAll();
		}
	}

	public void Reset() {
		signaled = false;
	}
}
