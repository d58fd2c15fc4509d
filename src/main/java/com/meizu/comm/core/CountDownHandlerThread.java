package com.meizu.comm.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

/**
 * A countdown on its own looper: from start() it ticks with the time left every interval, then
 * finishes once and quits. The callbacks run on this thread; none comes after quit().
 */
public class CountDownHandlerThread extends HandlerThread {

    public interface TickListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private final long millisInFuture;
    private final long countDownInterval;
    private final TickListener listener;
    private final Object lock = new Object();
    private volatile boolean cancelled;
    private long stopAt;
    private Handler handler;

    public CountDownHandlerThread(long millisInFuture, long countDownInterval, TickListener listener) {
        super("LYLAds-CountDown");
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.listener = listener;
    }

    @Override
    protected void onLooperPrepared() {
        // Measured from when the looper starts, not from the constructor. elapsedRealtime is used
        // so that wall-clock changes do not move the end.
        stopAt = SystemClock.elapsedRealtime() + millisInFuture;
        handler = new Handler(getLooper());
        // The first step runs at once, so the first onTick comes right after start with nearly
        // millisInFuture left.
        handler.post(step);
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Checked and called under the lock, so a quit() from another thread stops every later
            // callback.
            synchronized (lock) {
                if (cancelled) {
                    return;
                }
                long left = stopAt - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    // Set before onFinish, so a step still queued does nothing and onFinish runs
                    // once.
                    cancelled = true;
                    listener.onFinish();
                    // quit() takes the lock again, and since Java locks are reentrant this does
                    // not block.
                    quit();
                    return;
                }
                listener.onTick(left);
                // min keeps the last wait from passing the end: with 1000 ms steps and 300 ms
                // left, it waits 300 ms, not 1000.
                handler.postDelayed(this, Math.min(countDownInterval, left));
            }
        }
    };

    @Override
    public boolean quit() {
        // Waits for a step that is running to finish its callback; every later step then sees
        // cancelled.
        synchronized (lock) {
            cancelled = true;
        }
        return super.quit();
    }
}
