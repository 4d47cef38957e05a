/*
 * The shared worker for background jobs such as opening the printer port and sending labels.
 * Tasks run one after another on a single worker thread, in the order they were added, so a port
 * opened by one task is ready for the labels queued after it.
 */
package com.welvinex.app.tzxmdb.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static ThreadPool threadPool;
    private final ExecutorService executorService;

    private ThreadPool() {
        executorService = Executors.newSingleThreadExecutor();
    }

    public static synchronized ThreadPool getInstantiation() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    public void addTask(Runnable runnable) {
        executorService.execute(runnable);
    }
}
