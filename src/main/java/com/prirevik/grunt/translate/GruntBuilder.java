/*
 * Collects connection settings through chained setters, then buildServer or buildConnection picks
 * the UDP or TCP class from the udp flag and passes the fields to its constructor. UDP variants
 * get only the address or port, factory, executor and connection listener, so the connect timeout,
 * send timeout, keep-alive and wrapper class affect TCP only. Unset fields keep their defaults:
 * the dummy listener singleton, DummyConnectionWrapper, zero numbers, and a null executor unless
 * setExecutor or setHandler was called.
 */
package com.prirevik.grunt.translate;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * A utility class to help create GruntConnections and GruntServers
 */
public class GruntBuilder {
    private final GruntMessageFactory messageFactory;
    private String address;
    private int port;
    private Executor executor;
    private GruntConnectionListener connectionListener = DummyGruntConnectionListener.getInstance();
    private boolean udp;
    private int connectTimeout;
    private int sendTimeout;
    private boolean keepAlive;
    /**
     * Held as a class rather than an instance, and the deprecated setter reduces an instance to
     * its class.
     */
    private Class wrapper = DummyConnectionWrapper.class;

    public GruntBuilder(GruntMessageFactory messageFactory) {
        this.messageFactory = messageFactory;
    }

    public GruntBuilder setUDP(boolean udp) {
        this.udp = udp;
        return this;
    }

    public GruntBuilder setAddress(String address) {
        this.address = address;
        return this;
    }

    public GruntBuilder setPort(int port) {
        this.port = port;
        return this;
    }

    public GruntBuilder setExecutor(Executor executor) {
        this.executor = executor;
        return this;
    }

    /**
     * Overwrites the same field as setExecutor, so whichever of the two is called last wins.
     */
    public GruntBuilder setHandler(Handler handler) {
        this.executor = new HandlerWraper(handler);
        return this;
    }

    public GruntBuilder setConnectionListener(GruntConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        return this;
    }

    /**
     * Keeps only the instance's class; the given instance is closed (out, then in) and not used
     * afterwards, so no state it holds reaches built connections.
     */
    @Deprecated
    public GruntBuilder setConnectionWrapper(ConnectionWrapper connectionWrapper) {
        this.wrapper = connectionWrapper.getClass();
        connectionWrapper.closeOut();
        connectionWrapper.closeIn();
        return this;
    }

    public GruntBuilder setConnectionWrapper(Class connectionWrapperClass) {
        this.wrapper = connectionWrapperClass;
        return this;
    }

    /**
     * Alias for setConnectTimeout; the send timeout is left unchanged.
     */
    public GruntBuilder setTimeout(int timeout) {
        return this.setConnectTimeout(timeout);
    }

    public GruntBuilder setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
        return this;
    }

    public GruntBuilder setSendTimeout(int timeout) {
        this.sendTimeout = timeout;
        return this;
    }

    public GruntBuilder setTCPKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    /**
     * Builds a server based on configuration
     */
    public GruntServer buildServer() throws GruntException {
        // The address is not used for servers, and the UDP branch also drops wrapper, sendTimeout
        // and keepAlive.
        return this.udp ? new GruntUDPServer(this.port, this.messageFactory, this.executor,
                this.connectionListener) : new GruntTCPServer(this.port, this.messageFactory, this.executor,
                this.connectionListener, this.wrapper, this.sendTimeout, this.keepAlive);
    }

    /**
     * Builds a connection based on configuration
     */
    public GruntConnection buildConnection() throws GruntException {
        // connectTimeout is passed only to the TCP connection.
        return this.udp ? new GruntUDPConnection(this.address, this.port, this.messageFactory,
                this.executor, this.connectionListener) : new GruntTCPConnection(this.address, this.port,
                this.messageFactory, this.executor, this.connectionListener, this.connectTimeout, this.wrapper,
                this.sendTimeout, this.keepAlive);
    }
}
