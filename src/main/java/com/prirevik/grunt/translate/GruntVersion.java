/*
 * Lists the protocol versions, each holding an int constant that getConstant returns: 42 for V1,
 * 43 for V2.
 */
package com.prirevik.grunt.translate;

public enum GruntVersion {
    /**
     * Protocol version 1.
     */
    V1(42),
    /**
     * Protocol version 2.
     */
    V2(43);
    private final int constant;

    private GruntVersion(int value) {
        constant = value;
    }

    public final int getConstant() {
        return constant;
    }
}
