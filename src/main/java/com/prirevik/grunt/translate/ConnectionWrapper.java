package com.prirevik.grunt.translate;

import java.io.IOException;

/**
 * An interface for a transformation applied to every message's bytes on a connection (e.g.
 * compression). Each connection creates its own instance through a no-argument constructor.
 */
public interface ConnectionWrapper {
    /**
     * Turns received bytes back into the bytes of a message
     */
    byte[] wrapIn(byte[] in) throws IOException;

    /**
     * Turns the bytes of a message into the bytes to be sent
     */
    byte[] wrapOut(byte[] out) throws IOException;

    /**
     * Each connection owns its own instance, so state kept between wrapIn and wrapOut calls is
     * never shared.
     */
    void closeIn();

    void closeOut();
}
