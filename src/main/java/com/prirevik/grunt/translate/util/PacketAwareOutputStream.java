/*
 * Collects written bytes in a growing array and emits them as one packet on flush: a 4-byte
 * little-endian length followed by the bytes, the layout that readNextPacket in
 * PacketAwareInputStream reads back.
 */
package com.prirevik.grunt.translate.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Defines an output stream that is aware of the size of communication packets
 */
public class PacketAwareOutputStream extends FilterOutputStream {

    private static final int INIT_BUFFER_SIZE = 2048;
    private static final Log LOG = LogFactory.getFactory().getInstance(PacketAwareOutputStream.class);
    private byte[] buffer;
    private int pos;

    public PacketAwareOutputStream(OutputStream out) {
        super(out);
        buffer = new byte[INIT_BUFFER_SIZE];
        pos = 0;
    }

    @Override
    public void flush() throws IOException {
        // Nothing reaches the wrapped stream before flush; since FilterOutputStream.close calls
        // flush, closing also emits the pending packet, and a flush with no writes sends a zero
        // length.
        PackingUtils.packInt(out, pos);
        out.write(buffer, 0, pos);
        pos = 0;
        super.flush();
    }

    @Override
    public void write(byte[] buffer, int offset, int length) {
        checkBufferSize(length);
        System.arraycopy(buffer, offset, this.buffer, pos, length);
        pos += length;
    }

    @Override
    public void write(byte[] buffer) {
        this.write(buffer, 0, buffer.length);
    }

    @Override
    public void write(int data) {
        checkBufferSize(1);
        buffer[pos++] = (byte) data;
    }

    private void checkBufferSize(int lengthToWrite) {
        if (pos + lengthToWrite > buffer.length) {
            byte[] oldBuffer = buffer;
            // Growth at least doubles the array: a 2048-byte buffer at pos 2000 given 3000 more
            // bytes becomes max(4096, 5000) = 5000.
            buffer = new byte[Math.max(oldBuffer.length * 2, pos + lengthToWrite)];
            long start = System.nanoTime();
            System.arraycopy(oldBuffer, 0, buffer, 0, oldBuffer.length);
            long end = System.nanoTime();
            LOG.trace("Incresing buffers size to " + buffer.length + " it took " + (end - start) + " nano seconds to copy the buffers");
        }
    }
}
