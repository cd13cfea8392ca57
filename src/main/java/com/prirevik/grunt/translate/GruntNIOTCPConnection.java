package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.TaskQueue;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One connection per accepted socket. Outgoing messages are serialized on writeTaskQueue and
 * incoming packets are decoded on readTaskQueue. Both queues run on the server's serializing
 * executor, and the network thread only moves bytes.
 */
class GruntNIOTCPConnection implements GruntConnection {

    /**
     * Upper bound on a declared packet length, 1048576 bytes (1 MiB). A larger header is rejected
     * before any buffer is allocated for it.
     */
    private static final int                MAX_PACKET_SIZE        = 1048576;

    static final Log                        LOG                    = LogFactory.getFactory().getInstance(GruntNIOTCPConnection.class);

    /**
     * Sentinel compared by identity in the server's write loop. Reaching it in pendingData makes
     * the network thread call doClose after every earlier buffer has been written.
     */
    static final ByteBuffer                 CLOSE_CMD_BYTE_BUFFER  = ByteBuffer.allocate(0);
    /**
     * Sentinel queued by close(). Because it goes through writeTaskQueue, it lands in pendingData
     * behind every message queued before it.
     */
    static final GruntMessage               CLOSE_CMD_GRUNT_MSG    = new GruntMessage("DUMMY") {
                                                                       @Override
                                                                       public final void writeDataV1(GruntOutputStream out) {
                                                                       }

                                                                       @Override
                                                                       public final void writeData(GruntOutputStream out) {
                                                                       }
                                                                   };
    /**
     * Sentinel queued by doClose so the wrapper's outgoing side is closed in order on the write
     * queue.
     */
    static final GruntMessage               CLOSE_WRAPPER_MSG      = new GruntMessage("CLS") {
                                                                       @Override
                                                                       public final void writeDataV1(GruntOutputStream out) {
                                                                       }

                                                                       @Override
                                                                       public final void writeData(GruntOutputStream out) {
                                                                       }
                                                                   };
    /**
     * Identity sentinel for the read queue. A real zero-length packet never reaches readTaskQueue,
     * so this array cannot be confused with data.
     */
    static final byte[]                     CLOSE_WRAPPER_BYTES    = new byte[0];

    private boolean                         closing;
    /**
     * Looked up by response message number when a reply arrives. Nothing in this class fills it.
     */
    final Map<Integer, MessageRouter>       responseRouters        = new HashMap<Integer, MessageRouter>();
    private int                             nextMessageNumber      = 1;

    final GruntNIOTCPServer                 server;
    final Executor                          executor;
    final SocketChannel                     socket;
    final GruntMessageFactory               factory;
    private final BasicMessageRouter        connectionRouter;
    final MessageRouter                     router;
    final GruntConnectionListener           connectionListener;

    final ConnectionWrapper                 wrapper;
    /**
     * Holds ByteBuffers consumed only by the network thread. Each message contributes a 4-byte
     * little-endian length header followed by its body, and the two must stay adjacent.
     */
    final ConcurrentLinkedQueue             pendingData            = new ConcurrentLinkedQueue();

    private final TaskQueue                 writeTaskQueue;
    private final TaskQueue                 readTaskQueue;
    // The grunt input stream
    GruntInputStream                        inStream;
    // The grunt output stream
    GruntOutputStream                       outStream;

    // The protocol version, taken from the last received message
    GruntVersion                            version                = GruntVersion.V2;

    // Bytes that make up the next packet size
    private final byte[]                    headerPacket           = new byte[4];
    // The packet being read, either equal to headerPacket or is now the actual
    // size of the packet
    private byte[]                          partialPacket          = headerPacket;
    // The amount of data that has already been read into the current partial
    // packet
    private int                             partialPacketPos;

    /**
     * Throws GruntException if wrapperClass cannot be instantiated through a public no-argument
     * constructor.
     */
    public GruntNIOTCPConnection(GruntNIOTCPServer server, SocketChannel socket, GruntMessageFactory factory, MessageRouter router, Executor executor, GruntConnectionListener connectionListener, Class wrapperClass)
            throws GruntException {
        this.server = server;
        this.executor = executor;
        this.socket = socket;
        this.factory = factory;
        this.connectionRouter = new BasicMessageRouter();
        // Listeners set on this connection are tried before the server-wide router.
        this.router = new StackedMessageRouter(connectionRouter, router);
        this.connectionListener = connectionListener;

        try {
            wrapper = (ConnectionWrapper) wrapperClass.newInstance();
        } catch (InstantiationException e) {
            throw new GruntException("Problem creating an instance of '" + wrapperClass + "'.", e);
        } catch (IllegalAccessException e) {
            throw new GruntException("Problem creating an instance of '" + wrapperClass + "'.", e);
        }

        // Runs on the serializing executor, so outStream is reused between messages. It must be
        // created by open() before the first send.
        this.writeTaskQueue = new TaskQueue(this.server.getSerializingExecutor(), new TaskQueue.TaskHandler<GruntMessage>() {
            @Override
            public void handle(GruntMessage task) {
                try {
                    // Sentinels are matched by reference, so copies of these objects would be
                    // serialized as ordinary messages.
                    if (CLOSE_WRAPPER_MSG == task) {
                        wrapper.closeOut();
                    } else if (CLOSE_CMD_GRUNT_MSG == task) {
                        pendingData.offer(CLOSE_CMD_BYTE_BUFFER);
                    } else {
                        outStream.reset();
                        task.writeAll(outStream);

                        byte[] messageData = outStream.toByteArray();
                        try {
                            // The length header is computed after wrapping, so it describes the
                            // bytes actually sent.
                            messageData = wrapper.wrapOut(messageData);
                        } catch (Exception e) {
                            throw new Exception("Problem trying to send message '" + task, e);
                        }

                        ByteBuffer messageBuffer = ByteBuffer.wrap(messageData);
                        ByteBuffer headerBuffer = ByteBuffer.allocate(4);
                        // Must match the little-endian decode in processData. For example, a
                        // 300-byte body is written as 2C 01 00 00.
                        headerBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        headerBuffer.putInt(messageBuffer.remaining());
                        // Rewind sets the position back to 0 so the channel write sends all 4
                        // bytes.
                        headerBuffer.rewind();

                        // Insert this into a queue so the writing thread can pick
                        // it
                        // and send it out as needed
                        pendingData.offer(headerBuffer);
                        // Header and body are offered separately, and the server writes them one
                        // buffer at a time.
                        pendingData.offer(messageBuffer);
                    }

                    // Indicate that we have written stuff out so it can be sent
                    // ASAP
                    server.requestWrite(socket);
                } catch (Throwable t) {
                    // Lets checked exceptions escape the handler, whose signature does not declare
                    // them.
                    throw sneakyThrow(t);
                }
            }
        });

        this.readTaskQueue = new TaskQueue(this.server.getSerializingExecutor(), new TaskQueue.TaskHandler<byte[]>() {
            @Override
            public void handle(byte[] task) throws IOException {
                // Reference comparison against the sentinel, not a content comparison.
                if (task == CLOSE_WRAPPER_BYTES) {
                    wrapper.closeIn();
                    return;

                }
                final byte[] unwrappedData = wrapper.wrapIn(task);

                // The field is replaced for each packet. Only this task thread reads it.
                inStream = new GruntInputStream(unwrappedData);
                final GruntMessage message = factory.readMessage(inStream);

                if (message != null) {
                    // Set the protocol version as specified in the incoming data
                    version = message.getVersion();

                    // Zero marks an unsolicited event. Any other value names the request this
                    // message replies to.
                    int responseMessageNumber = message.getResponseMessageNumber();
                    if (responseMessageNumber == 0) {
                        // If the response message number equals 0 then this is
                        // an event so run the message through the common
                        // router
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    GruntNIOTCPConnection.this.router.route(GruntNIOTCPConnection.this, message);
                                } catch (Exception e) {
                                    LOG.error("Exception when routing a message of type " + message.getFullName(), e);
                                }
                            }
                        });
                    } else {
                        // This is a response message so route it to the correct
                        // router
                        MessageRouter responseRouter = responseRouters.get(responseMessageNumber);
                        // If the response router is missing, or returns false, the message falls
                        // back to the general router so replies are not silently dropped.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                boolean routed = false;
                                if (responseRouter != null) {
                                    try {
                                        routed = responseRouter.route(GruntNIOTCPConnection.this, message);
                                    } catch (Exception e) {
                                        LOG.error("Exception when routing a message of type " + message.getFullName(), e);
                                    }
                                }
                                if (!routed) {
                                    try {
                                        GruntNIOTCPConnection.this.router.route(GruntNIOTCPConnection.this, message);
                                    } catch (Exception e) {
                                        LOG.error("Exception when routing a message of type " + message.getFullName(), e);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so any Throwable is rethrown as-is. The return type
        // only lets callers write "throw".
        throw (T) thrown;
    }

    @Override
    public void close() {
        // Makes send() reject new messages immediately. Messages already queued are still flushed
        // before the socket closes.
        closing = true;

        // Restrict other messages from going out as we are closing the
        // connection
        writeTaskQueue.add(CLOSE_CMD_GRUNT_MSG);
    }

    /**
     * Clears both queues and schedules only the wrapper close on each, discarding unsent and
     * unprocessed data. Can run more than once. The socket is closed and onClose fired only while
     * the socket is still open.
     */
    void doClose() {
        writeTaskQueue.clear();
        writeTaskQueue.add(CLOSE_WRAPPER_MSG);
        readTaskQueue.clear();
        readTaskQueue.add(CLOSE_WRAPPER_BYTES);

        if (socket.isOpen()) {
            try {
                // Removed before closing so the network thread stops finding this connection for
                // the channel.
                server.removeConnectionFor(socket);

                socket.close();
            } catch (IOException e) {
                LOG.warn("Problem closing channel", e);
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    connectionListener.onClose(GruntNIOTCPConnection.this);
                }
            });
        }
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return socket.socket().getRemoteSocketAddress();
    }

    @Override
    public void open() {
        // Must happen before any send. The write handler uses outStream without a null check.
        outStream = new GruntOutputStream();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectionListener.onOpen(GruntNIOTCPConnection.this);
            }
        });
    }

    @Override
    public synchronized void send(GruntMessage message) throws GruntException {
        if (!socket.isOpen()) {
            throw new GruntException("The socket is closed.");
        }
        if (closing) {
            throw new GruntException("The socket is closing. close() has already been called. No more messages can be sent");
        }

        // Use the protocol version last seen on this connection
        message.setVersion(version);
        // Numbers start at 1 and are taken under the connection's lock. Zero stays reserved for events.
        message.setMessageNumber(nextMessageNumber++);

        writeTaskQueue.add(message);
    }

    @Override
    public void setListener(Class clazz, GruntListener listener) {
        connectionRouter.setListener(clazz, listener);
    }

    /**
     * Used internally by the server to get the pending outgoing data
     */
    protected ConcurrentLinkedQueue getQueue() {
        return pendingData;
    }

    /**
     * Called only from the network thread. Reassembles length-prefixed packets across arbitrary
     * read boundaries, keeping partial state between calls.
     */
    protected void processData(byte[] data, int numRead) throws GruntException {
        int pos = 0;
        while (pos < numRead) {
            // Read as much data from the incoming data as we can into the
            // partial packet
            int bytesToRead = Math.min(partialPacket.length - partialPacketPos, numRead - pos);
            System.arraycopy(data, pos, partialPacket, partialPacketPos, bytesToRead);
            // Update the amount of data that has been read into the current
            // partialPacket
            partialPacketPos += bytesToRead;
            // Update the amount of data that was read from the incoming data
            pos += bytesToRead;

            // If we have filled up the current partial packet
            if (partialPacketPos >= partialPacket.length) {
                if (partialPacket == headerPacket) {
                    // Decodes the header as little-endian. For example, the bytes 2C 01 00 00 give
                    // 300. If the top bit is set the value is negative, which passes the size
                    // check and falls through to the zero-length branch below.
                    int packetSize = (headerPacket[0] & 0xFF) + ((headerPacket[1] & 0xFF) << 8) + ((headerPacket[2] & 0xFF) << 16) + ((headerPacket[3] & 0xFF) << 24);

                    if (packetSize > MAX_PACKET_SIZE) {
                        throw new GruntException("Max packet size reached. Requested packet length was '" + packetSize + "'");
                    }

                    // If we have just finished filling the header packet then
                    // allocate and set the partial packet
                    // to be the full packet
                    if (packetSize > 0) {
                        partialPacket = new byte[packetSize];
                    }
                    // Reset the amount of data that has been read into the
                    // current partial packet
                    partialPacketPos = 0;
                } else {
                    // If we have just filled in a packet that isn't the header
                    // packet then reset the partial packet to be the header
                    // packet and process our current packet
                    if (partialPacket.length > 0) {
                        // Add the incoming data to the queue so it can be
                        // processed elsewhere
                        readTaskQueue.add(partialPacket);
                    }

                    // The full array is handed off to the read queue and a fresh one is allocated
                    // per packet, so it is never reused here.
                    partialPacket = headerPacket;
                    // Reset the amount of data that has been read into the
                    // current partial packet
                    partialPacketPos = 0;
                }
            }
        }
    }

    /**
     * Reading pauses while decoded packets are still waiting. This caps memory, with the socket
     * buffer absorbing the backlog.
     */
    public boolean readyForData() {
        return readTaskQueue.isEmpty();
    }

    @Override
    public void unsetListener(Class clazz) {
        connectionRouter.unsetListener(clazz);
    }

}
