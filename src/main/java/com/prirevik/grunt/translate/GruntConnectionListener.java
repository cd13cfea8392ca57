package com.prirevik.grunt.translate;

/**
 * An interface for a handler that is told when a connection opens and closes
 */
public interface GruntConnectionListener {
    /**
     * Called once the connection has been opened
     */
    void onOpen(GruntConnection connection);

    /**
     * Called once, when the connection has been closed
     */
    void onClose(GruntConnection connection);
}
