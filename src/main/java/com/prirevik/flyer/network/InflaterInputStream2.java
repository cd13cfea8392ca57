/*
 * Reads the chunked format that DeflaterOutputStream2 writes. fill reads a packed length and then
 * that many bytes and hands them to the inflater, and read inflates from it, refilling whenever
 * the inflater needs input. When the inflater reports a finished stream, read and available
 * replace it with a new Inflater and move on to the next chunk, so segments ended by the writer's
 * flush come out as one continuous byte sequence. Methods with no throws clause report IOException
 * and ZipException through sneakyThrow.
 */
package com.prirevik.flyer.network;

import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipException;

public class InflaterInputStream2 extends FilterInputStream {
    protected Inflater inflater;
    protected byte[] buffer;
    /**
     * Holds the number of bytes fill last passed to the inflater, or -1 when a chunk announced
     * data but none arrived.
     */
    protected int len;

    private boolean closed = false;
    /**
     * close ends the inflater only when this is set, and the public constructor sets it.
     */
    boolean usesDefaultInflater = false;

    private InflaterInputStream2(InputStream in, Inflater inflater, int size) {
        super(in);
        if (in == null || inflater == null) {
            throw new NullPointerException();
        } else if (size <= 0) {
            throw new IllegalArgumentException("buffer size <= 0");
        }
        this.inflater = inflater;
        buffer = new byte[size];
    }

    private void ensureOpen() {
        try {
            if (closed) {
                throw new IOException("Stream closed");
            }
        } catch (Throwable throwable) {
            // sneakyThrow lets this method, which declares no checked exceptions, throw the
            // IOException unchanged.
            throw sneakyThrow(throwable);
        }
    }

    private InflaterInputStream2(InputStream in, Inflater inflater) {
        this(in, inflater, 512);
    }

    public InflaterInputStream2(InputStream in) {
        this(in, new Inflater());
        usesDefaultInflater = true;
    }

    @Override
    public int read() {
        ensureOpen();
        return read(singleByteBuf, 0, 1) == -1 ? -1 : singleByteBuf[0] & 0xff;
    }

    private byte[] singleByteBuf = new byte[1];

    @Override
    public int read(byte[] b, int off, int len) {
        ensureOpen();
        if (b == null) {
            throw new NullPointerException();
        } else if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        try {
            int n;
            // inflate returns 0 when it needs input, needs a dictionary or has finished its
            // stream, and each case either supplies more data or ends the read with -1.
            while ((n = inflater.inflate(b, off, len)) == 0) {
                if (inflater.finished()) {
                    inflater.end();
                    inflater = new Inflater();
                    if (fill() == false) {
                        return -1;
                    }
                } else if (inflater.needsDictionary()) {
                    return -1;
                } else if (inflater.needsInput()) {
                    if (fill() == false) {
                        return -1;
                    }
                }
            }
            return n;
        } catch (DataFormatException e) {
            String s = e.getMessage();
            throw sneakyThrow(new ZipException(s != null ? s : "Invalid ZLIB data format"));
        }
    }

    @Override
    public int available() {
        ensureOpen();
        if (inflater.finished()) {
            // end reached
            inflater.end();
            inflater = new Inflater();
            if (fill() == false) {
                return 0;
            }
        }
        if (inflater.needsDictionary()) {
            return 0;
        } else if (inflater.needsInput()) {
            if (fill() == false) {
                return 0;
            }
        }

        // Returning 1 only signals that more data can be inflated and is not a byte count, and
        // getting here may have consumed a chunk through fill.
        return 1;
    }

    private byte[] skipBuffer = new byte[512];

    @Override
    public long skip(long n) {
        if (n < 0) {
            throw new IllegalArgumentException("negative skip length");
        }
        ensureOpen();
        // Skip bytes by repeatedly decompressing n bytes
        int max = (n > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) n);
        // Reads into skipBuffer and discards the bytes, e.g. n = 1000 reads 512 then 488, stopping
        // early at end of stream and returning how many bytes were actually skipped.
        int total = 0;
        while (total < max) {
            int len = max - total;
            if (len > skipBuffer.length) {
                len = skipBuffer.length;
            }
            len = read(skipBuffer, 0, len);
            if (len == -1) {
                break;
            }
            total += len;
        }
        return total;
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            if (usesDefaultInflater)
                inflater.end();
            in.close();
            closed = true;
        }
    }

    protected boolean fill() {
        ensureOpen();
        try {
            final int size;
            try {
                size = PackingUtils.unpackInt(in);
            } catch (EOFException e) {
                return false;
            }
            // A chunk longer than the buffer is rejected, so the writer's deflate buffer must be
            // no larger than this reader's; both are 512 bytes with the public constructors.
            if (size < 0 || size > buffer.length) {
                throw new ZipException("Invalid chunk length: " + size);
            }
            int count = 0;
            while (count < size) {
                int n = in.read(buffer, count, size - count);
                if (n == -1) {
                    break;
                }
                count += n;
            }
            // A chunk with all of its bytes missing counts as end of stream, while a partial chunk
            // is still fed with the bytes that did arrive.
            if (count == 0 && size > 0) {
                len = -1;
                return false;
            }
            len = count;
            inflater.setInput(buffer, 0, len);
            return true;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }

    /**
     * Because T is erased, the cast goes unchecked and the original throwable propagates as it is,
     * and the RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
