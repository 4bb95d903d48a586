/*
 * Process-wide pair of background executors: submit runs tasks right away on a pool, and
 * submitDelay runs them after a delay in milliseconds on a single scheduler thread. Both use
 * low-priority threads, and the instance is created lazily through a holder class on the first
 * getInstance call.
 */
package com.taobao.android.libqueen.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHelper {

    private ExecutorService mExecuteService;
    private ScheduledExecutorService mScheduledExecutorService;

    private static class LAZY_HOLDER {
        static ExecutorHelper sInstance = new ExecutorHelper();
    }

    public static ExecutorHelper getInstance() {
        return LAZY_HOLDER.sInstance;
    }

    private ExecutorHelper() {
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                // low priority for background work
                if (thread.getPriority() != 2) {
                    thread.setPriority(2);
                }
                return thread;
            }
        };

        // With an unbounded queue, the pool stays at its single core thread; extra tasks wait in
        // the queue rather than starting threads up to the maximum of eight.
        mExecuteService = new ThreadPoolExecutor(1, 8, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        mScheduledExecutorService = new ScheduledThreadPoolExecutor(1, threadFactory);
    }

    public void submit(Runnable runnable) {
        mExecuteService.submit(runnable);
    }

    public void submitDelay(Runnable runnable, long delay) {
        mScheduledExecutorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Shuts down only the immediate pool; the scheduler keeps running, so submitDelay still
     * accepts tasks.
     */
    public void destroy() {
        mExecuteService.shutdown();
    }
}
