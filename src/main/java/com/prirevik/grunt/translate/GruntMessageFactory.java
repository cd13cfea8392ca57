package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;

import java.io.IOException;

/**
 * An interface for a factory that turns the bytes of one message into a message object
 */
public interface GruntMessageFactory {
    /**
     * Reads the message's full name and builds the message from the rest of the stream; returns
     * null for a name it does not know
     */
    GruntMessage readMessage(GruntInputStream stream) throws IOException;
}
