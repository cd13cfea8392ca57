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
        if (packetLeft > 0) {
            packetLeft--;
            int i = in.read();
            return i;
        }
        else {
            return -1;
        }
    }

    @Override
    public long skip(long i) throws IOException {
        if (i <= packetLeft) {
            long g = in.skip(i);
            packetLeft -= g;
            return g;
        }
        else {
            int skip1 = packetLeft;
            long skipped = in.skip(skip1);
            packetLeft -= skipped;
            if (skipped == skip1 && skip1 > 0) {
                skipped += skip(i - skip1);
            }
            return skipped;
        }
    }
}
