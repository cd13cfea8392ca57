/*
 * Feeds queued items to a handler one at a time on an executor, keeping at most one runner
 * scheduled. add schedules the runner only when none is active; each run handles one item, then,
 * under the queue lock, either reschedules itself or clears taskRunning, so items are handled in
 * order and never concurrently.
 */
package com.prirevik.grunt.translate.util;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskQueue {

    static final Log            LOG         = LogFactory.getFactory().getInstance(TaskQueue.class);

    final ConcurrentLinkedQueue queue       = new ConcurrentLinkedQueue();
    final Executor              executor;
    final TaskHandler           handler;
    /**
     * Read and written only under the queue lock, which keeps add and the runner agreeing on
     * whether a run is pending.
     */
    boolean                     taskRunning;
    private final Runnable      task;

    public TaskQueue(Executor executor, final TaskHandler handler) {
        this.executor = executor;
        this.handler = handler;
        this.task = new Runnable() {
            @Override
            public void run() {
                try {
                    Object message = queue.poll();
                    if (message != null) {
                        try {
                            TaskQueue.this.handler.handle(message);
                        }
                        catch (Exception ex) {
                            // A failing handler is logged and the queue keeps draining.
                            LOG.warn("Problem delegating to handler", ex);
                        }
                    }
                    boolean execute = true;
                    synchronized (queue) {
                        if (queue.isEmpty()) {
                            taskRunning = false;
                            execute = false;
                        }
                    }
                    if (execute)
                        TaskQueue.this.executor.execute(this);
                }
                catch (Exception ex) {
                    LOG.error("Major problem in TaskQueue", ex);
                }
            }
        };
    }

    public void add(Object item) {
        boolean execute = true;
        synchronized (queue) {
            queue.add(item);
            if (!taskRunning) {
                taskRunning = true;
            }
            else {
                execute = false;
            }
        }
        if (execute) {
            executor.execute(this.task);
        }
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    public void clear() {
        // taskRunning is left alone; a pending runner then polls null, finds the queue empty and
        // clears the flag.
        queue.clear();
    }

    public interface TaskHandler<T> {
        public void handle(T task) throws IOException;
    }
}
