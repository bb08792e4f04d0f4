package com.amazon.whisperlink.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Background threads of the platform: a shared pool for short jobs, one thread per long job,
 * named single-thread executors and fixed-rate timers.
 */
public class ThreadPools {
    /**
     * Cached pool: a new thread is made only when every pooled thread is busy, and idle threads
     * are reused. Its threads are daemons, so they never keep the process alive.
     */
    private static final ExecutorService shared = Executors.newCachedThreadPool(factory("WPShared"));
    private static final ScheduledExecutorService timers = Executors.newScheduledThreadPool(1, factory("WPTimer"));

    /**
     * Every thread from one factory gets the same name and is a daemon thread.
     */
    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    /**
     * The thread takes the job's name only while the job runs, so a pooled thread does not keep it
     * afterwards. A RuntimeException is logged and swallowed; Errors still propagate.
     */
    private static Runnable named(final String name, final Runnable r) {
        return new Runnable() {
            @Override
            public void run() {
                Thread current = Thread.currentThread();
                String old = current.getName();
                current.setName(name);
                try {
                    r.run();
                } catch (RuntimeException e) {
                    DeviceLog.error("Tasks", "Task " + name + " failed", e);
                } finally {
                    current.setName(old);
                }
            }
        };
    }

    /**
     * A single-thread executor, so the jobs given to it run one after the other.
     */
    public static ExecutorService newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(factory(name));
    }

    /**
     * Runs r every period ms after delay ms. An exception thrown by r ends the repetition.
     */
    public static void scheduleAtFixedRate(String name, Runnable r, long delay, long period) {
        // r runs unwrapped on the single timer thread, so one slow timer delays all the others.
        timers.scheduleAtFixedRate(r, delay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs a short job on the shared pool.
     */
    public static void execute(String name, Runnable r) {
        shared.execute(named(name, r));
    }

    /**
     * Runs a short job on the shared pool.
     */
    public static void execute(Runnable r) {
        execute("WPTask", r);
    }

    /**
     * Runs a job on the shared pool; the future gives its result and cancels it.
     */
    public static Future<Object> submit(final String name, final Callable<Object> c) {
        // Unlike execute, exceptions are not caught here. They reach the caller through
        // Future.get.
        return shared.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                Thread current = Thread.currentThread();
                String old = current.getName();
                current.setName(name);
                try {
                    return c.call();
                } finally {
                    current.setName(old);
                }
            }
        });
    }

    /**
     * Runs a job that may block for long on its own thread.
     */
    public static void runOnNewThread(String name, Runnable r) {
        // The thread carries the name from creation, and named sets it again and logs any
        // RuntimeException.
        Thread t = new Thread(named(name, r), name);
        t.setDaemon(true);
        t.start();
    }
}
