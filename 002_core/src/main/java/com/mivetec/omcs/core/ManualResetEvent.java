package com.mivetec.omcs.core;

/**
 * Gate that stays open from Set until Reset and wakes every waiter at once.
 */
class ManualResetEvent {
    private final Object lock = new Object();
    private volatile boolean signaled = false;

    public ManualResetEvent(boolean initialState) {
        signaled = initialState;
    }

    public boolean WaitOne() throws InterruptedException { // returns true if signaled, false if reset
        synchronized (lock) {
            // There is a single wait with no loop, so a spurious wakeup, or a Reset before the
            // waiter resumes, returns false.
            if (!signaled)
                lock.wait();
            return signaled;
        }
    }

    public boolean WaitOne(long timeout) throws InterruptedException { // returns true if signaled, false if otherwise
        synchronized (lock) {
            if (!signaled)
                lock.wait(timeout);
            return signaled;
        }
    }

    public void Set() { // signal
        synchronized (lock) {
            signaled = true;
            lock.notifyAll();
        }
    }

    public void Reset() { // reset signal
        // This write is not under the lock; volatile makes it visible to later waiters.
        signaled = false;
    }
}
