/*
 * Runs Tasks on a fixed-size pool whose SynchronousQueue holds nothing, so a task goes straight to
 * an idle thread or the executor rejects it. start builds the pool, and builds a new one after it
 * has been shut down. submit wraps each task so it sits in the running set only while it runs.
 * stop shuts the pool down, waits, then cancels whatever is still in that set. Call start before
 * submit or execute, which otherwise throw IllegalStateException.
 */
package com.amazon.whisperlink.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named pool of worker threads with no queue: a task is taken only when a thread is free,
 * otherwise execution is rejected with RejectedExecutionException.
 */
public class TaskThread {
    private final String name;
    private ThreadPoolExecutor executor;
    /**
     * Worker threads add and remove entries while stop iterates them, so the set must tolerate
     * concurrent change.
     */
    private final Set<Task> running = ConcurrentHashMap.newKeySet();

    /**
     * A unit of work run on the pool. cancel() interrupts the thread running it; tasks blocked
     * elsewhere override it.
     */
    public abstract static class Task implements Runnable {
        private final String taskName;
        /**
         * Set only while run() is on the stack. It is volatile so a cancel() from another thread
         * sees it; when it is null, cancel() does nothing.
         */
        private volatile Thread thread;

        public Task(String name) {
            this.taskName = name;
        }

        protected abstract void execute();

        public void cancel() {
            Thread t = this.thread;
            if (t != null) {
                t.interrupt();
            }
        }

        @Override
        public final void run() {
            Thread current = Thread.currentThread();
            String oldName = current.getName();
            // Recorded before execute() so a cancel() that arrives during it can interrupt this
            // thread.
            this.thread = current;
            if (taskName != null) {
                current.setName(taskName);
            }
            try {
                execute();
            } finally {
                // Cleared even when execute() throws, so a later cancel() cannot interrupt the
                // pooled thread while it runs some other task.
                this.thread = null;
                current.setName(oldName);
            }
        }

        @Override
        public String toString() {
            return "Task[" + taskName + "]";
        }
    }

    public TaskThread(String name) {
        this.name = name;
    }

    public synchronized void start(int threads) {
        // A second start while the pool is running is ignored, even if it asks for a different
        // thread count.
        if (executor != null && !executor.isShutdown()) {
            return;
        }
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum are both threads, so the 60-second keep-alive never retires a thread,
        // since none are ever above core.
        executor = new ThreadPoolExecutor(threads, threads, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // Gives names such as name-1 and name-2; the counter is per start, so a
                        // restarted pool numbers from 1 again.
                        Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    public void submit(final Task task) {
        // The pool's execute throws RejectedExecutionException when every thread is busy or the
        // pool is shut down.
        ThreadPoolExecutor pool = getExecutor();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                running.add(task);
                try {
                    task.run();
                } finally {
                    running.remove(task);
                }
            }
        });
    }

    public void execute(String taskName, final Runnable runnable) {
        submit(new Task(taskName) {
            @Override
            protected void execute() {
                runnable.run();
            }
        });
    }

    public int getActiveCount() {
        ThreadPoolExecutor pool = executor;
        return pool == null ? 0 : pool.getActiveCount();
    }

    /**
     * Waits up to gracefulMillis for the tasks to end, then cancels those still running and
     * waits for the rest of totalMillis.
     */
    public void stop(long gracefulMillis, long totalMillis) {
        ThreadPoolExecutor pool;
        synchronized (this) {
            // Only this read is locked, so start and submit are not held up while this thread
            // waits below.
            pool = executor;
        }
        if (pool == null) {
            return;
        }
        pool.shutdown();
        try {
            // With stop(1000, 3000) this waits 1000 ms, then cancels and interrupts, then waits up
            // to 2000 ms more; if totalMillis is below gracefulMillis, the second wait is 0.
            if (!pool.awaitTermination(gracefulMillis, TimeUnit.MILLISECONDS)) {
                // Task.cancel lets tasks blocked in ways an interrupt cannot reach be stopped;
                // shutdownNow then interrupts every worker.
                for (Task task : running) {
                    task.cancel();
                }
                pool.shutdownNow();
                pool.awaitTermination(Math.max(0, totalMillis - gracefulMillis), TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // If this thread is interrupted while waiting, it forces the shutdown and restores the
            // interrupt flag for the caller.
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    private synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            throw new IllegalStateException("TaskThread " + name + " is not started");
        }
        return executor;
    }
}
