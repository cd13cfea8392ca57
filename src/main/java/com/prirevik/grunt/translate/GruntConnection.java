package com.prirevik.grunt.translate;

import java.net.SocketAddress;

/**
 * An interface defining methods required for a grunt connection (TCP, UDP, or otherwise)
 */
public interface GruntConnection<T extends GruntMessage> {
    /**
     * Open this connection. This is guaranteed to be called before further actions are done
     */
    void open() throws GruntException;

    /**
     * This must not block. It should push the message to an outgoing queue, which is picked up
     * and sent on another thread
     */
    void send(GruntMessage message) throws GruntException;

    /**
     * Registers a listener for incoming messages of the given type over this connection
     * 
     * @param messageType The class object whose incoming messages this listener is interested in
     * @param listener The listener that will be notified
     */
    void setListener(Class messageType, GruntListener listener);

    /**
     * Unregisters the listener for incoming messages of the given type over this connection.
     */
    void unsetListener(Class messageType);

    /**
     * Close this connection and cleanup
     */
    void close();

    /**
     * Returns the remote socket address for this connection, or null if not connected
     */
    SocketAddress getRemoteSocketAddress();
}
