package com.prirevik.grunt.translate;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * An executor that runs each task on the looper of an Android Handler
 */
public class HandlerWraper implements Executor {
    private final Handler handler;

    public HandlerWraper(Handler handler) {
        this.handler = handler;
    }

    public void execute(Runnable r) {
        // post queues the task and returns at once; the task runs later on the handler's looper
        // thread.
        this.handler.post(r);
    }
}
