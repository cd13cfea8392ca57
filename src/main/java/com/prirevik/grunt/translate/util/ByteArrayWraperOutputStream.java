/*
 * Copies written bytes straight into a caller-supplied array from index 0 on, and getDataLength
 * reports how many have been written.
 */
package com.prirevik.grunt.translate.util;

import java.io.OutputStream;

public class ByteArrayWraperOutputStream extends OutputStream {

    private int pos = 0;
    private final byte[] buffer;

    public ByteArrayWraperOutputStream(byte[] buffer) {
        this.buffer = buffer;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        // Nothing grows the array: a write past its end throws ArrayIndexOutOfBoundsException.
        System.arraycopy(buffer, offset, this.buffer, this.pos, length);
        this.pos += length;
    }

    @Override
    public void write(byte[] buffer) {
        this.write(buffer, 0, buffer.length);
    }

    @Override
    public void write(int data) {
        this.buffer[this.pos++] = (byte)data;
    }

    public int getDataLength() {
        return pos;
    }
}
