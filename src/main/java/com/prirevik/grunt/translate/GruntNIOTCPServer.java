package com.prirevik.grunt.translate;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelector;
import java.nio.channels.spi.SelectorProvider;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A single network thread does all selector work. Socket channels and selection keys are touched
 * only from it, and other threads ask for changes through changeRequests.
 */
class GruntNIOTCPServer implements GruntServer {

    static final Log                        LOG               = LogFactory.getFactory().getInstance(GruntNIOTCPServer.class);

    final AtomicBoolean                     running           = new AtomicBoolean(false);

    private final BasicMessageRouter        router            = new BasicMessageRouter();

    // A list of pending change requests
    final ConcurrentLinkedQueue             changeRequests    = new ConcurrentLinkedQueue();
    // Maps a SocketChannel to the connection associated with it
    final ConcurrentMap<SocketChannel, GruntNIOTCPConnection> connections       = new ConcurrentHashMap<SocketChannel, GruntNIOTCPConnection>();

    // Buffer to hold the data read in
    private final ByteBuffer                readBuffer        = ByteBuffer.allocate(20);

    // The selector we'll be monitoring
    final AbstractSelector                  selector;
    private final ServerSocketChannel       serverChannel;
    // The thread we use to run the server loop on
    private final Thread                    thread;

    // The thread pool the server will use to route received messages
    private final Executor                  executor;
    // The amount of time to wait for data to be sent/recieved before assuming
    // the connection is dead
    private final int                       sendTimeout;
    private final boolean                   keepAlive;
    private final GruntMessageFactory       factory;
    private final GruntConnectionListener   connectionListener;
    private final Class                     wrapperClass;

    private final Executor                  serializingExecutor;

    public GruntNIOTCPServer(int port, GruntMessageFactory factory, Executor executor, GruntConnectionListener connectionListener, Class wrapperClass, int sendTimeout, boolean keepAlive, int serializationThreadCount) throws GruntException {
        try {
            this.selector = SelectorProvider.provider().openSelector();

            this.serverChannel = ServerSocketChannel.open();
            this.serverChannel.configureBlocking(false);

            InetSocketAddress isa = new InetSocketAddress(port);
            this.serverChannel.socket().bind(isa);
            this.serverChannel.register(this.selector, SelectionKey.OP_ACCEPT);
        } catch (ClosedChannelException e) {
            throw new GruntException("Problem creating server", e);
        } catch (IOException e) {
            throw new GruntException("Problem creating server", e);
        }

        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running.get()) {
                    try {
                        // Process any pending changes
                        while (!changeRequests.isEmpty()) {
                            ChangeRequest change = (ChangeRequest) changeRequests.poll();

                            // Change the ops for the key associated with the
                            // socket
                            SelectionKey key = change.socket.keyFor(selector);
                            if (key == null || !key.isValid()) {
                                GruntNIOTCPConnection connection = connections.get(change.socket);
                                if (connection != null) {
                                    connection.doClose();
                                }
                            } else {
                                key.interestOps(change.ops);
                            }
                        }

                        // Wait for an event one of the registered channels
                        selector.select(1000);

                        // Iterate over the set of keys for which events are
                        // available
                        Iterator selectedKeys = selector.selectedKeys().iterator();
                        while (selectedKeys.hasNext()) {
                            SelectionKey key = (SelectionKey) selectedKeys.next();

                            // Check if it's an event on a cancelled key
                            if (!key.isValid()) {
                                selectedKeys.remove();
                                continue;
                            }
                            if (key.isAcceptable()) {
                                accept(key);

                                selectedKeys.remove();
                            } else if (key.isReadable()) {
                                // If the connection is paused, the key is left in the selected
                                // set, so it is retried on the next pass without waiting for a new
                                // event.
                                if (read(key)) {
                                    selectedKeys.remove();
                                }
                            } else if (key.isWritable()) {
                                write(key);

                                selectedKeys.remove();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in one iteration is logged and the loop keeps running.
                        LOG.error("Problem accepting a connection to the server", e);
                    }
                }
                // Once stopped, this thread closes the server channel, which releases the port, the
                // selector, the open connections and the serializing executor.
                try {
                    serverChannel.close();
                    selector.close();
                } catch (IOException e) {
                    LOG.warn("Problem closing server channel", e);
                }
                for (GruntNIOTCPConnection connection : connections.values()) {
                    connection.doClose();
                }
                ((ExecutorService) serializingExecutor).shutdown();
            }
        }, "Grunt NIO Network Thread");

        this.executor = executor;
        this.sendTimeout = sendTimeout;
        this.keepAlive = keepAlive;
        this.factory = factory;
        this.connectionListener = connectionListener;
        this.wrapperClass = wrapperClass;

        this.serializingExecutor = Executors.newFixedThreadPool(serializationThreadCount, new NamedThreadPool("Grunt NIO Serialization Thread"));
    }

    /**
     * Accept a connection made to this channel's socket
     */
    final void accept(SelectionKey key) {
        try {
            // For an accept to be pending the channel must be a server socket
            // channel.
            ServerSocketChannel serverSocketChannel = (ServerSocketChannel) key.channel();

            // Accept the connection and make it non-blocking
            SocketChannel socketChannel = serverSocketChannel.accept();
            // Must be non-blocking to register with the selector. The SO_TIMEOUT set below has no
            // effect on non-blocking channel reads.
            socketChannel.configureBlocking(false);

            Socket socket = socketChannel.socket();
            socket.setSoTimeout(sendTimeout);
            socket.setKeepAlive(keepAlive);

            // Create a new connection and open it
            GruntNIOTCPConnection connection = new GruntNIOTCPConnection(this, socketChannel, factory, router, executor, connectionListener, wrapperClass);
            connection.open();

            // Register the new SocketChannel with our Selector, indicating
            // we'd like to be notified when there's data waiting to be read
            socketChannel.register(this.selector, SelectionKey.OP_READ);

            // Add the connection to the list of connections
            connections.put(socketChannel, connection);
        } catch (Exception e) {
            LOG.error("Problem Accepting new connections", e);
        }
    }

    /**
     * Returns false only when the connection is paused, so the key stays selected.
     */
    final boolean read(SelectionKey key) {
        SocketChannel socketChannel = (SocketChannel) key.channel();

        // Get the connection for the socket
        GruntNIOTCPConnection connection = connections.get(socketChannel);
        if (connection == null) {
            return true;
        }

        try {
            // If the reading of data is paused then retain the key
            if (!connection.readyForData()) {
                return false;
            }
            // Clear out our read buffer so it's ready for new data
            readBuffer.clear();

            // Attempt to read off the channel
            int numRead;
            try {
                numRead = socketChannel.read(readBuffer);
            } catch (IOException e) {
                // The remote forcibly closed the connection, cancel
                // the selection key and close the channel
                LOG.trace("Closing connection", e);
                connection.doClose();
                key.cancel();
                return true;
            }

            if (numRead == -1) {
                // Remote entity shut the socket down cleanly. Do the
                // same from our end and cancel the channel.
                connection.doClose();
                key.cancel();
                return true;
            }

            try {
                // Hand the data off to our worker thread
                connection.processData(readBuffer.array(), numRead);
            } catch (GruntException e) {
                LOG.warn("Closing connection", e);
                connection.doClose();
                key.cancel();
                return true;
            }
            return true;
        } catch (Exception e) {
            LOG.error("Problem reading data from connection, closing connection", e);
            connection.doClose();
            return true;
        }
    }

    final void write(SelectionKey key) {
        try {
            SocketChannel socketChannel = (SocketChannel) key.channel();

            // Get the connection associated with this socket
            GruntNIOTCPConnection connection = connections.get(socketChannel);
            // Make sure it's not null
            if (connection != null) {
                ConcurrentLinkedQueue queue = connection.getQueue();
                // Write the next pending buffer
                ByteBuffer buf = (ByteBuffer) queue.peek();
                // Reached only after everything queued before close() has been sent.
                if (buf == GruntNIOTCPConnection.CLOSE_CMD_BYTE_BUFFER) {
                    connection.doClose();
                } else if (buf != null) {
                    try {
                        socketChannel.write(buf);
                    } catch (IOException e) {
                        // The remote forcibly closed the connection, cancel
                        // the selection key and close the channel.
                        LOG.trace("Closing connection", e);
                        connection.doClose();
                        key.cancel();
                    }

                    if (buf.remaining() == 0) {
                        // We've written all the data for this buffer. Remove it
                        // from the queue
                        queue.remove(buf);
                    }
                }

                // We wrote away all data, so we're no longer interested
                // in writing on this socket. Switch back to waiting for
                // data.
                if (queue.isEmpty()) {
                    // Only the network thread clears write interest. requestWrite sets it again
                    // whenever new data is queued.
                    key.interestOps(SelectionKey.OP_READ);
                }
            }
        } catch (Exception e) {
            LOG.error("Problem writing data to connection", e);
            // Cancel the key so it stops getting triggered
            key.cancel();
        }
    }

    /**
     * Asks the network thread to start watching the connection associated
     * with the specified {@link SocketChannel} for writes. The call returns
     * without waiting for the change to take effect.
     * 
     * @param socket
     *            the socket for the connection that wants to perform the
     *            write operation.
     */
    protected void requestWrite(SocketChannel socket) {
        // Applied by the network thread on its next loop. Repeated requests are harmless.
        changeRequests.add(new ChangeRequest(socket, SelectionKey.OP_WRITE));

        // Breaks out of the current select call
        selector.wakeup();
    }

    @Override
    public void setListener(Class clazz, GruntListener listener) {
        router.setListener(clazz, listener);
    }

    @Override
    public void stop() {
        running.set(false);
        // The interrupt cuts short the current select, so the network thread soon leaves its loop
        // and shuts down the connections, channels and serializing executor.
        thread.interrupt();
    }

    @Override
    public void start() {
        running.set(true);
        // A Thread can only be started once, so calling start after stop throws.
        thread.start();
    }

    protected Executor getSerializingExecutor() {
        return serializingExecutor;
    }

    protected void removeConnectionFor(SocketChannel socket) {
        connections.remove(socket);
    }

    static class ChangeRequest {

        public final SocketChannel socket;

        public final int           ops;

        public ChangeRequest(SocketChannel socket, int ops) {
            this.socket = socket;
            this.ops = ops;
        }

    }

}
