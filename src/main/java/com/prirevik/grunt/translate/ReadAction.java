package com.prirevik.grunt.translate;

/**
 * What a message reader does with its next field: read it, skip it (keeping the default), or stop
 * reading and keep the defaults of the rest
 */
public enum ReadAction {
    /**
     * Readers handle any value other than READ and RETURN through their switch's default branch.
     */
    READ, SKIP, RETURN
}
