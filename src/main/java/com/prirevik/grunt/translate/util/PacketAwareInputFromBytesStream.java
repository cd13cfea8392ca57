/*
 * Serves bytes from one packet array set by setPacket, which also rewinds to its start; without a
 * packet it reads as empty.
 */
package com.prirevik.grunt.translate.util;

import java.io.InputStream;

public class PacketAwareInputFromBytesStream extends InputStream {

    private byte[] curBuffer;
    private int pos = 0;

    public PacketAwareInputFromBytesStream() {
    }

    @Override
    public int available() {
        return curBuffer == null ? 0 : curBuffer.length - pos;
    }

    @Override
    public int read() {
        if (curBuffer == null || pos >= curBuffer.length) {
            return -1;
        }
        // Masking returns the byte as 0 to 255, keeping -1 free to mark the end of the packet.
        return curBuffer[pos++]&0x00FF;
    }

    @Override
    public long skip(long skip) {
        if (curBuffer == null) {
            return 0;
        }
        if (pos + skip < curBuffer.length) {
            pos += skip;
            return skip;
        }
        else {
            // Skipping past the end stops there: at pos 8 of 10 bytes, skip(5) returns 2.
            long returnVal = curBuffer.length - pos;
            pos = curBuffer.length;
            return returnVal;
        }
    }
    
    public void setPacket(byte[] buffer) {
        this.curBuffer = buffer;
        this.pos = 0;
    } 
}
