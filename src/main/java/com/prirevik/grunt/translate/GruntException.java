package com.prirevik.grunt.translate;

import java.io.IOException;

/**
 * Thrown when a connection or server fails to connect, bind, open, send or set itself up
 */
public class GruntException extends IOException {
    /**
     * Because this is an IOException, code that catches IOException also catches this.
     */
    public GruntException(String msg) {
        super(msg);
    }

    public GruntException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
