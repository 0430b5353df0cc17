package com.norlafen.btlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work (scale protocol writes, history loading) off the calling thread. One
 * shared cached pool: idle threads are reused and die after 60 s without work.
 */
public class ThreadUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Queues the task on the shared pool and returns at once. Callers post results back to the
     * main thread themselves.
     */
    public static void executeThread(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
