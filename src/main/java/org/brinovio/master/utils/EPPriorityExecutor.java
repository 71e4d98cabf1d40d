/*
 * Runs submitted work on five daemon threads, ordering tasks that wait for a thread by priority
 * and then by submission number. execute wraps plain Runnables, stamps each task with the next
 * counter value and hands it to the pool. The pool's queue orders tasks with the comparator built
 * in the constructor.
 */
package org.brinovio.master.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs tasks on a small pool of background threads. Waiting tasks start by priority, and within
 * one priority in the order given (fifo) or newest first.
 */
public class EPPriorityExecutor implements Executor {

    private static final int POOL_SIZE = 5;

    public enum EPRunnablePriority {
        /**
         * Declaration order is the ordering: compareTo puts HIGH ahead of DEFAULT.
         */
        HIGH, DEFAULT
    }

    public static class EPPriorityRunnable implements Runnable {
        private final EPRunnablePriority priority;
        private final Runnable runnable;
        private long order;

        public EPPriorityRunnable(EPRunnablePriority priority, Runnable runnable) {
            this.priority = priority;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }

    private final AtomicLong counter = new AtomicLong();
    private final ThreadPoolExecutor pool;

    public EPPriorityExecutor(final boolean fifo) {
        // The casts hold because execute only ever queues EPPriorityRunnable objects.
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(16, (a, b) -> {
            EPPriorityRunnable first = (EPPriorityRunnable) a;
            EPPriorityRunnable second = (EPPriorityRunnable) b;
            int byPriority = first.priority.compareTo(second.priority);
            if (byPriority != 0) {
                return byPriority;
            }
            // With fifo false the arguments are swapped: for tasks 3 and 7 of one priority, 7
            // sorts first, so the newest starts first.
            return fifo ? Long.compare(first.order, second.order) : Long.compare(second.order, first.order);
        });
        ThreadFactory threadFactory = runnable -> {
            Thread thread = new Thread(runnable, "EPPriorityExecutor");
            thread.setDaemon(true);
            return thread;
        };
        // Core and maximum sizes are equal, so tasks queue only once all five threads are busy.
        // Until then each task starts at once, whatever its priority.
        pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS, queue, threadFactory);
    }

    /**
     * A plain Runnable runs with DEFAULT priority.
     */
    @Override
    public void execute(Runnable runnable) {
        EPPriorityRunnable task = runnable instanceof EPPriorityRunnable ? (EPPriorityRunnable) runnable
                : new EPPriorityRunnable(EPRunnablePriority.DEFAULT, runnable);
        // Stamped before the task enters the queue, because the comparator reads it on insertion.
        // getAndIncrement gives concurrent callers distinct numbers.
        task.order = counter.getAndIncrement();
        pool.execute(task);
    }
}
