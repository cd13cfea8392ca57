/*
 * Compresses everything written into a series of length-prefixed chunks, where each deflate call
 * writes the packed byte count followed by up to buffer.length compressed bytes. flush finishes
 * the current deflate stream and resets the deflater, so each flush closes one complete compressed
 * segment and later writes start a new one. close finishes the last segment, releases the deflater
 * and closes the wrapped stream.
 */
package com.prirevik.flyer.network;

import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

public class DeflaterOutputStream2 extends FilterOutputStream {
    protected Deflater deflater;
    protected byte[] buffer;

    private boolean closed = false;

    private DeflaterOutputStream2(OutputStream out, Deflater defl, int size) {
        super(out);

        if ((out == null) || (defl == null)) {
            throw new NullPointerException();
        } else if (size <= 0) {
            throw new IllegalArgumentException("buffer size <= 0");
        }

        deflater = defl;
        buffer = new byte[size];
    }

    private DeflaterOutputStream2(OutputStream out, Deflater defl) {
        this(out, defl, 512);
    }

    public DeflaterOutputStream2(OutputStream out) {
        this(out, new Deflater());
    }

    @Override
    public void write(int b) throws IOException {
        byte[] singlebyte = new byte[1];
        singlebyte[0] = (byte) (b & 0xff);
        write(singlebyte, 0, singlebyte.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (deflater.finished()) {
            throw new IOException("write beyond end of stream");
        } else if ((off | len | (off + len) | (b.length - (off + len))) < 0) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
        if (deflater.finished()) {
            throw new IOException("write beyond end of stream");
        }
        int bufLen = buffer.length;
        //Feed the input to the deflater in buffer-sized chunks.
        for (int index = 0; index < len; index += bufLen) {
            deflater.setInput(b, off + index, Math.min(bufLen, (len - index)));
            while (!deflater.needsInput()) {
                deflate();
            }
        }
    }

    @Override
    public void flush() throws IOException {
        if (!deflater.finished()) {
            deflater.finish();
            while (!deflater.finished()) {
                deflate();
            }
        }
        // Resetting after the finish lets the next write begin a fresh stream instead of hitting
        // the finished check.
        deflater.reset();
        super.flush();
    }

    @Override
    public void close() throws IOException {
        if (!closed) {
            if (!deflater.finished()) {
                deflater.finish();
                while (!deflater.finished()) {
                    deflate();
                }
            }
            super.flush();
            // end releases the deflater's native memory, and the closed flag keeps a second close
            // from touching it again.
            deflater.end();
            out.close();
            closed = true;
        }
    }

    protected void deflate() throws IOException {
        // Zero-length results are skipped, so no empty chunk is ever written.
        int len = deflater.deflate(buffer, 0, buffer.length);
        //Each compressed chunk is prefixed with its packed length.
        if (len > 0) {
            PackingUtils.packInt(out, len);
            out.write(buffer, 0, len);
        }
    }
}
