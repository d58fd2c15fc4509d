package com.meizu.comm.core;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background work: a cached pool, as tasks may block on the network, of daemon threads named
 * "LYLAds-task-N", so a host JVM can exit.
 */
public final class TaskExecutor implements Executor {
    /**
     * Created once, when the class is loaded; every caller shares the same pool.
     */
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService pool;

    private TaskExecutor() {
        // Counter shared by all threads of the pool; atomic because the factory may be called from
        // several threads at once.
        final AtomicInteger count = new AtomicInteger();
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "LYLAds-task-" + count.incrementAndGet());
                // Daemon threads never keep the process alive. A cached pool also ends threads
                // that have been idle for 60 seconds.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        // Tasks are never queued: if every thread is busy, the pool starts a new one.
        pool.execute(task);
    }
}
