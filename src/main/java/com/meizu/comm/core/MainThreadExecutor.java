package com.meizu.comm.core;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadExecutor {

    /**
     * Always queues the task on the main looper, even when called from the main thread.
     */
    public static void post(Runnable task) {
        // Uses a new Handler each call. The task runs after the current main-thread message, never
        // inside the caller.
        new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Runs the task at once on the main thread, otherwise queues it there.
     */
    public static void runOnUiThread(Runnable task) {
        // Only here can the task run before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
    }
}
