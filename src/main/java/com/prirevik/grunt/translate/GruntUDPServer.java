/*
 * Runs a UDP message server on one socket: a receive thread blocks on it, maps each sender address
 * to a connection, decodes the datagram with the message factory and routes the result. Routing
 * tries the connection's response router for the message being answered, then the connection's own
 * router, and only if neither handles it hands the message to the server router on the executor.
 * Outgoing messages go through a connection, which numbers them and records any callback router
 * before the server serializes them into one shared send packet. The constructor binds the port,
 * start launches the receive thread and stop ends it.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class GruntUDPServer implements GruntServer {

    /**
     * A longer datagram is cut to this size by DatagramSocket.receive.
     */
    private static final int MAX_SIZE = 4096;
    static final Log LOG = LogFactory.getFactory().getInstance(GruntUDPServer.class);
    /**
     * Holds WeakReferences so a connection that nothing else refers to can be collected; the next
     * datagram from its address then creates and opens a new one.
     */
    final Map connections = new HashMap();
    final DatagramPacket recivePacket = new DatagramPacket(new byte[MAX_SIZE], 0, MAX_SIZE);
    private final DatagramPacket sendPacket = new DatagramPacket(new byte[MAX_SIZE], 0, MAX_SIZE);

    final Executor executor;
    final GruntConnectionListener connectionListener;
    final AtomicBoolean running = new AtomicBoolean(false);
    final BasicMessageRouter serverRouter = new BasicMessageRouter();
    final DatagramSocket socket;
    final GruntMessageFactory factory;
    private final Thread thread;

    public GruntUDPServer(int port, GruntMessageFactory factory, Executor executor, GruntConnectionListener connectionListener) throws GruntException {
        this.executor = executor;
        // Binding here holds the port from construction, before start is called.
        try {
            socket = new DatagramSocket(port);
        }
        catch (IOException ex) {
            throw new GruntException("Problem creating UDP Server", ex);
        }
        this.factory = factory;
        thread = new RecieveThread(this);
        this.connectionListener = connectionListener;
    }

    @Override
    public void stop() {
        // Cleared before the socket closes so the exception this causes in the blocked receive is
        // treated as shutdown and not logged.
        running.set(false);
        thread.interrupt();
        // Closing the socket wakes the receive thread blocked in receive and releases the port.
        socket.close();
    }

    @Override
    public void start() {
        running.set(true);
        // A Thread starts only once, so calling start again, even after stop, throws
        // IllegalThreadStateException.
        thread.start();
    }

    @Override
    public void setListener(Class c, GruntListener listener) {
        serverRouter.setListener(c, listener);
    }

    /**
     * Synchronized because all senders share sendPacket; the lock keeps one message's data and
     * address together through socket.send.
     */
    protected synchronized void send(GruntMessage message, SocketAddress address) throws GruntException {
        GruntOutputStream outputStream = new GruntOutputStream();
        try {
            message.writeAll(outputStream);
        }
        catch (IOException ex) {
            throw new GruntException("Problem writing message " + message + " to stream", ex);
        }
        byte[] buffer = outputStream.getBytes();
        sendPacket.setData(buffer);
        sendPacket.setLength(buffer.length);
        sendPacket.setSocketAddress(address);
        try {
            socket.send(sendPacket);
        } catch (IOException ex) {
            throw new GruntException("Problem sending datagram packet to " + address, ex);
        }
    }

    static class GruntUDPServerConnection implements GruntConnection {

        final GruntUDPServer server;
        /**
         * Concurrent because send stores entries on caller threads while route reads them on the
         * receive thread.
         */
        private final Map responseRouters;
        private final AtomicBoolean open;
        private int nextMessageNumber;
        private final SocketAddress address;
        private final BasicMessageRouter connectionRouter;

        public GruntUDPServerConnection(GruntUDPServer server, SocketAddress address) {
            this.server = server;
            responseRouters = new ConcurrentHashMap();
            open = new AtomicBoolean(false);
            nextMessageNumber = 1;
            this.address = address;
            connectionRouter = new BasicMessageRouter();
        }

        @Override
        public void close() {
            // Only further sends are blocked; the connection stays mapped and datagrams from its
            // address are still routed to it.
            open.set(false);
        }

        @Override
        public void open() {
            open.set(true);
            // onOpen runs on the executor, so it may run after or alongside routing of the
            // datagram that opened the connection.
            server.executor.execute(new Runnable() {
                @Override
                public void run() {
                    server.connectionListener.onOpen(GruntUDPServerConnection.this);
                }
            });
        }

        @Override
        public synchronized void send(GruntMessage message) throws GruntException {
            if (!open.get()) {
                throw new GruntException("The connection is not open.");
            }
            // Numbers start at 1 and advance under this method's lock; the callback router is
            // keyed by the new number so an incoming message whose response number matches reaches
            // it in route.
            message.setMessageNumber(nextMessageNumber++);
            BasicMessageRouter callbackRouter = message.getCallbackRouter();
            if (callbackRouter != null) {
                responseRouters.put(message.getMessageNumber(), callbackRouter);
            }
            server.send(message, address);
        }

        @Override
        public void setListener(Class c, GruntListener listener) {
            connectionRouter.setListener(c, listener);
        }

        /**
         * Routes the message through this connection's routers.
         *
         * @param message the received message
         *
         * @return true if a router handled the message
         */
        public boolean route(GruntMessage message) {
            // first try the message specific router.
            MessageRouter router = (MessageRouter)responseRouters.get(message.getResponseMessageNumber());
            // A response router short-circuits only when it returns true; a false overall result
            // makes the receive thread pass the message to the server router.
            return (router != null && router.route(this, message)) || connectionRouter.route(this, message);
        }

        @Override
        public SocketAddress getRemoteSocketAddress() {
            return address;
        }

        @Override
        public void unsetListener(Class c) {
            connectionRouter.unsetListener(c);
        }
    }

    static class RecieveThread extends Thread {
        final GruntUDPServer server;

        RecieveThread(GruntUDPServer server) {
            this.server = server;
        }

        @Override
        public void run() {
            while (server.running.get()) {
                try {
                    server.socket.receive(server.recivePacket);
                    GruntUDPServerConnection connection = null;
                    SocketAddress socketAddress = server.recivePacket.getSocketAddress();
                    // A missing entry and a collected referent both leave connection null and lead
                    // to a new connection.
                    WeakReference<GruntUDPServerConnection> ref = (WeakReference<GruntUDPServerConnection>)server.connections.get(socketAddress);
                    if (ref != null) {
                        connection = ref.get();
                    }
                    if (connection == null) {
                        connection = new GruntUDPServerConnection(server, socketAddress);
                        // Connection routing below runs on this thread, while the fallback server
                        // routing runs on the executor.
                        connection.open();
                        server.connections.put(socketAddress, new WeakReference<GruntUDPServerConnection>(connection));
                    }
                    byte[] buffer = server.recivePacket.getData();
                    GruntInputStream input = new GruntInputStream(buffer);
                    final GruntMessage message = server.factory.readMessage(input);
                    // A message of a name the factory does not know reads as null and is dropped.
                    if (message != null && !connection.route(message)) {
                        final GruntUDPServerConnection finalConnection = connection;
                        server.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                server.serverRouter.route(finalConnection, message);
                            }
                        });
                    }
                }
                catch (GruntException gex) {
                    GruntUDPServer.LOG.error("Problem accepting a connection to the server", gex);
                }
                catch (IOException ex) {
                    if (server.running.get()) {
                        GruntUDPServer.LOG.error("Problem accepting a connection to the server", ex);
                    }
                }
            }
        }
    }
}
