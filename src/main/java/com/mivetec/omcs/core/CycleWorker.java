/*
 * Runs cycleThread on its own thread between start and stop; stop blocks until run sets doneEvent,
 * which happens whether cycleThread returns or throws.
 */
package com.mivetec.omcs.core;

abstract class CycleWorker implements Runnable {

    private ManualResetEvent doneEvent = new ManualResetEvent(false);
    /**
     * Inverted: true while no thread runs, so start proceeds only when it is true, and isRunning
     * returns its negation; cycleThread must end once isRunning turns false, or stop waits
     * forever.
     */
    private volatile boolean running = true;
    private Thread thread;

    @Override
    public void run() {
        try {
            cycleThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.doneEvent.Set();
    }

    protected abstract void cycleThread();

    public void start() {
        if (!this.running) {
            return;
        }
        this.doneEvent.Reset();
        this.running = false;
        thread = new Thread(this);
        thread.start();
    }

    public boolean isRunning() {
        return !this.running;
    }

    public void stop() {
        try {
            if (this.running)
                return;
            this.running = true;
            this.doneEvent.WaitOne();
            this.doneEvent.Reset();
        } catch (Exception ex) {
            if (ex instanceof InterruptedException)
                Thread.currentThread().interrupt();
        }
    }
}
