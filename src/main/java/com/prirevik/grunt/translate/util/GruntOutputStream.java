/*
 * Buffers message bytes and supports nested groups, each prefixed by a 4-byte little-endian length
 * that is filled in when the group is closed.
 */
package com.prirevik.grunt.translate.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class GruntOutputStream extends ByteArrayOutputStream {
    private static final byte[] ZERO = new byte[] {0,0,0,0};
    private List lengthPos = new LinkedList();
    
    public GruntOutputStream() {
        super();
    }
    
    public void enterGroup() throws IOException {
        lengthPos.add(0, Integer.valueOf(count));
        write(ZERO);
    }
    
    public void exitGroup() {
        int posCount = (Integer) lengthPos.remove(0);
        // The 4 placeholder bytes are excluded: a group opened at count 10 with 6 bytes written
        // after them ends at 20, giving 20 - 10 - 4 = 6.
        int dataSize = count - posCount - 4;
        
        buf[posCount] = (byte) (dataSize);
        posCount++;
        buf[posCount] = (byte) (dataSize >> 8);
        posCount++;
        buf[posCount] = (byte) (dataSize >> 16);
        posCount++;
        buf[posCount] = (byte) (dataSize >> 24);
    }
    
    public byte[] getBytes() {
        return buf;
    }
}
