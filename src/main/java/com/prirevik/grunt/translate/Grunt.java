package com.prirevik.grunt.translate;

import android.os.Handler;

/**
 * Convenience methods for creating instances of GRUNT pieces using default settings
 */
public abstract class Grunt {
    /**
     * Create a UDP connection to host:port, using the given message factory for reading.
     */
    public static GruntConnection createUDPConnection(String host, int port, GruntMessageFactory factory)
            throws GruntException {
        // Each factory builds its executor from a new Handler, so it must be called on a thread
        // with a Looper; callbacks then run on that thread.
        return new GruntUDPConnection(host, port, factory, new HandlerWraper(new Handler()),
                DummyGruntConnectionListener.getInstance());
    }

    /**
     * Create a TCP connection to host:port, using the given message factory for reading.
     */
    public static GruntConnection createTCPConnection(String host, int port, GruntMessageFactory factory)
            throws GruntException {
        // Zero connect and send timeouts, a pass-through wrapper and keep-alive off; GruntBuilder
        // exposes these settings.
        return new GruntTCPConnection(host, port, factory, new HandlerWraper(new Handler()),
                DummyGruntConnectionListener.getInstance(), 0, DummyConnectionWrapper.class, 0, false);
    }

    /**
     * Create a UDP server listening on given port, using the given message factory for reading.
     */
    public static GruntServer createUDPServer(int port, GruntMessageFactory factory) throws GruntException {
        return new GruntUDPServer(port, factory, new HandlerWraper(new Handler()),
                DummyGruntConnectionListener.getInstance());
    }

    /**
     * Create a TCP server listening on given port, using the given message factory for reading.
     */
    public static GruntServer createTCPServer(int port, GruntMessageFactory factory) throws GruntException {
        // The wrapper is passed as a class, so the server can create one instance per accepted
        // connection.
        return new GruntTCPServer(port, factory, new HandlerWraper(new Handler()),
                DummyGruntConnectionListener.getInstance(), DummyConnectionWrapper.class, 0, false);
    }
}
