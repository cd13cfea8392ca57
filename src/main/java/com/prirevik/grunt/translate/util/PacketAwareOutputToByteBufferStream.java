/*
 * Builds length-prefixed packets in memory: writes accumulate after four reserved header bytes,
 * and getByteBuffer fills in the header, returns the packet as a new ByteBuffer and starts the
 * next packet. Nothing is sent on flush; the returned buffer is the only output.
 */
package com.prirevik.grunt.translate.util;

import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PacketAwareOutputToByteBufferStream extends OutputStream {
    private static final int INIT_BUFFER_SIZE = 2048;
    private static final Log LOG = LogFactory.getFactory().getInstance(PacketAwareOutputToByteBufferStream.class);
    private byte[] buffer;
    // the first four bytes are reserved for the packet length
    private int pos;

    public PacketAwareOutputToByteBufferStream() {
        buffer = new byte[INIT_BUFFER_SIZE];
        pos = 4;
    }

    @Override
    public void flush() {
    }

    public static void offer(byte[] buffer, int length) {
    }

    public ByteBuffer getByteBuffer() {
        // The header holds the payload length little-endian, as packInt writes it; after 10
        // written bytes pos is 14, the header reads 10, 0, 0, 0 and the returned buffer holds 14
        // bytes.
        int value = pos - 4;
        buffer[0] = (byte) (value & 0xFF);
        buffer[1] = (byte) (value >> 8 & 0xFF);
        buffer[2] = (byte) (value >> 16 & 0xFF);
        buffer[3] = (byte) (value >> 24 & 0xFF);
        ByteBuffer returnVal = ByteBuffer.allocate(pos);
        // put leaves the position at the end, so the buffer is rewound to 0 before return and a
        // reader starts at the header.
        returnVal.put(buffer, 0, pos);
        ((Buffer) returnVal).rewind();
        // Resetting to 4 keeps the header slot free; the same array is reused for the next packet.
        pos = 4;
        return returnVal;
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
            buffer = new byte[Math.max(oldBuffer.length * 2, pos + lengthToWrite)];
            long start = System.nanoTime();
            System.arraycopy(oldBuffer, 0, buffer, 0, oldBuffer.length);
            long end = System.nanoTime();
            LOG.trace("Incresing buffers size to " + buffer.length + " it took " + (end - start) + " nano seconds to copy the buffers");
        }
    }

}
