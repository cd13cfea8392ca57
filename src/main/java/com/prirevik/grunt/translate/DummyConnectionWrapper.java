package com.prirevik.grunt.translate;

/**
 * A dummy wrapper that passes bytes through unchanged
 */
class DummyConnectionWrapper implements ConnectionWrapper {
    /**
     * Returns the same array instance, so callers see their own bytes back.
     */
    public byte[] wrapIn(byte[] in) {
        return in;
    }

    public byte[] wrapOut(byte[] out) {
        return out;
    }

    public void closeIn() {
    }

    public void closeOut() {
    }
}
