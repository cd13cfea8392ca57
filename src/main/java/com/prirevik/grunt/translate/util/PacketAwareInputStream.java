/*
 * Limits reads from a wrapped stream to the current packet, whose 4-byte length readNextPacket
 * must read before the packet's bytes are consumed.
 */
package com.prirevik.grunt.translate.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defines an input stream that is aware of the size of communication packets
 */
public class PacketAwareInputStream extends InputStream {

    int packetLeft = 0;
    private final InputStream in;

    public PacketAwareInputStream(InputStream in) {
        this.in = in;
    }

    @Override
    public int available() {
        return packetLeft;
    }

    public void readNextPacket() throws IOException {
        packetLeft = PackingUtils.unpackInt(in);
    }

    @Override
    public int read() throws IOException {
        // Once the packet is used up, reads return -1 without touching the wrapped stream until
        // readNextPacket is called.
        if (packetLeft > 0) {
            packetLeft--;
            return in.read();
        }
        else {
            return -1;
        }
    }

    @Override
    public long skip(long count) throws IOException {
        if (count <= packetLeft) {
            long skipped = in.skip(count);
            packetLeft -= skipped;
            return skipped;
        }
        else {
            int toSkip = packetLeft;
            long skipped = in.skip(toSkip);
            packetLeft -= skipped;
            if (skipped == toSkip && toSkip > 0) {
                // The recursive call meets packetLeft 0 and adds 0, so a skip never crosses the
                // packet end: with 3 bytes left, skip(5) returns 3.
                skipped += skip(count - toSkip);
            }
            return skipped;
        }
    }
}
