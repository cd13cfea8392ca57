package com.prirevik.grunt.translate;

/**
 * An interface for something that hands an incoming message to the listener interested in it
 */
interface MessageRouter {
    /**
     * Returns true if a listener was called
     */
    boolean route(GruntConnection conn, GruntMessage msg);
}
