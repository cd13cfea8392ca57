/*
 * Reads message bytes from an array, keeping a stack of group end offsets that bound and skip
 * nested length-prefixed groups.
 */
package com.prirevik.grunt.translate.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Defines an input stream used for Grunt messages
 */
public class GruntInputStream extends ByteArrayInputStream {
    
    private List lengthPos = new LinkedList();
    
    public GruntInputStream(byte[] buf, int offset, int length) {
        super(buf, offset, length);
    }

    public GruntInputStream(byte[] buf) {
        super(buf);
    }
    
    public void enterGroup() throws IOException {
        int len = PackingUtils.unpackInt(this);
        // The end is measured after the 4-byte length is read: a length of 6 read up to pos 14
        // gives end 20.
        lengthPos.add(0, len + pos);
    }
    
    public void exitGroup() {
        // Jumps to the group end, skipping any of its bytes left unread.
        pos = (Integer) lengthPos.remove(0);
    }

    @Override
    public synchronized int available() {
        return lengthPos.isEmpty() ? super.available() : Math.max(0, (Integer) lengthPos.get(0) - super.pos);
    }
}
