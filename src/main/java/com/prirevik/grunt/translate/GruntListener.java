package com.prirevik.grunt.translate;

/**
 * An interface for a handler for incoming messages of a certain type
 */
public interface GruntListener {
    /**
     * Called when the connection has received a message which it thinks this listener is interested in
     */
    void onReceive(GruntConnection connection, GruntMessage message);
}
