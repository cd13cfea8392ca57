package com.prirevik.grunt.translate;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory that names its threads after the pool and makes them daemons
 */
class NamedThreadPool implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadPool(String name) {
        this.name = name;
    }

    public Thread newThread(Runnable r) {
        // Numbering starts at 1, so a pool named io gives threads io-1, io-2 and so on.
        Thread thread = new Thread(r, this.name + "-" + this.count.incrementAndGet());
        // Daemon threads do not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    }
}
