package com.prirevik.grunt.translate;

/**
 * An interface for a handler for incoming messages of a certain type
 */
public interface GruntListener<T extends GruntMessage> {
    /**
     * Called when the connection has received a message which it thinks this listener is interested in
     */
    void onReceive(GruntConnection<T> connection, T message);
}
