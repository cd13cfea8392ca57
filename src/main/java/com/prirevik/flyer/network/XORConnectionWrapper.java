/*
 * Transforms connection traffic in both directions. Outgoing bytes are deflate-compressed into
 * length-prefixed chunks and then XOR-masked with a rolling key stream, and incoming bytes are
 * unmasked and inflated in reverse order. Each direction keeps its own key bytes and position,
 * which advance with every byte processed and persist across calls. Both ends must therefore
 * process the same bytes in the same order to stay aligned. closeIn and closeOut release the zlib
 * state and record where the close happened for later error logs.
 */
package com.prirevik.flyer.network;

import android.util.Log;

import com.prirevik.grunt.translate.ConnectionWrapper;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class XORConnectionWrapper implements ConnectionWrapper {
    private static final String TAG = "magic";
    /**
     * Inbound key state, changed byte by byte by in(); posIn indexes the key byte applied to the
     * most recent byte.
     */
    private byte[] keyIn;
    private int posIn;
    /**
     * Stack traces captured at close time; a later failing wrap call logs them to show where the
     * connection was closed.
     */
    private Exception closingStackTraceIn = null;
    private Exception closingStackTraceOut = null;
    private byte[] keyOut;
    private int posOut;
    private final Inflater inf;
    private final Deflater def;
    /**
     * Scratch buffers that take at most 512 bytes of inflate or deflate output per call.
     */
    private byte[] inHolding;
    private byte[] outHolding;

    public XORConnectionWrapper() {
        // Placeholder key; must match the server's key
        this.keyIn = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        this.keyOut = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        this.inf = new Inflater();
        this.def = new Deflater();
        this.inHolding = new byte[512];
        this.outHolding = new byte[512];
    }

    /**
     * Unmasks src in place, so the caller's array is modified, then walks frames made of a 4-byte
     * length followed by that many deflate bytes. Every frame feeds the same inflater, so a stream
     * split over several frames is rebuilt whole. The inflater is reset at both ends, so each call
     * starts a fresh stream.
     */
    public byte[] wrapIn(byte[] src) throws IOException {
        try {
            int pos;
            for (pos = 0; pos < src.length; pos++) {
                src[pos] = in(src[pos]);
            }
            ByteArrayOutputStream outS = new ByteArrayOutputStream();
            this.inf.reset();
            pos = 0;
            while (pos < src.length) {
                // 4-byte little-endian chunk length; only the lowest byte is masked
                int len = src[pos] & 255;
                len += src[pos + 1] << 8;
                len += src[pos + 2] << 16;
                len += src[pos + 3] << 24;
                int start = pos + 4;
                this.inf.setInput(src, start, len);
                // Moves past the frame; a frame at pos 0 with length 300 leaves pos at 304 for the
                // next length field.
                pos = len + start;
                // Drains output 512 bytes at a time until the inflater needs more input or the
                // stream ends.
                while (true) {
                    try {
                        int read = this.inf.inflate(this.inHolding, 0, this.inHolding.length);
                        if (read == 0) {
                            break;
                        }
                        outS.write(this.inHolding, 0, read);
                    } catch (DataFormatException e) {
                        throw new IOException("Problem inflating data");
                    }
                }
            }
            this.inf.reset();
            return outS.toByteArray();
        } catch (IOException io) {
            if (this.closingStackTraceIn != null) {
                Log.w(TAG, "Error when wraping in, but connection already closed", this.closingStackTraceIn);
            }
            throw io;
        } catch (RuntimeException e) {
            if (this.closingStackTraceIn != null) {
                Log.w(TAG, "Error when wraping in, but connection already closed", this.closingStackTraceIn);
            }
            throw e;
        }
    }

    /**
     * Compresses src as one deflate stream and writes each produced chunk as packInt(length)
     * followed by its bytes. The first loop takes output available before finish, and the second
     * flushes the rest after finish. Masking runs last over the whole buffer, length prefixes
     * included, to match wrapIn, which unmasks before reading lengths.
     */
    public byte[] wrapOut(byte[] src) throws IOException {
        try {
            this.def.reset();
            this.def.setInput(src);
            ByteArrayOutputStream outS = new ByteArrayOutputStream();
            while (true) {
                int read = this.def.deflate(this.outHolding);
                if (read == 0) {
                    break;
                }
                PackingUtils.packInt(outS, read);
                outS.write(this.outHolding, 0, read);
            }
            this.def.finish();
            while (!this.def.finished()) {
                int read = this.def.deflate(this.outHolding);
                if (read == 0) {
                    break;
                }
                PackingUtils.packInt(outS, read);
                outS.write(this.outHolding, 0, read);
            }
            this.def.reset();
            byte[] outSBytes = outS.toByteArray();
            for (int j = 0; j < outSBytes.length; j++) {
                outSBytes[j] = out(outSBytes[j]);
            }
            return outSBytes;
        } catch (IOException io) {
            if (this.closingStackTraceOut != null) {
                Log.w(TAG, "Error when wraping in, but connection already closed", this.closingStackTraceOut);
            }
            throw io;
        } catch (RuntimeException e) {
            if (this.closingStackTraceOut != null) {
                Log.w(TAG, "Error when wraping in, but connection already closed", this.closingStackTraceOut);
            }
            throw e;
        }
    }

    /**
     * One key-stream step. It mixes key[pos] with its right-hand neighbour and rotates that byte
     * left one bit, wrapping the high bit into bit 0. It then moves pos one step down modulo the
     * key length (0 to 7, then 6) and XORs b with the key byte at the new position. Because XOR
     * undoes itself, the same step masks and unmasks while both sides' states match.
     */
    private byte in(byte b) {
        this.keyIn[this.posIn] = (byte) (this.keyIn[this.posIn] ^ this.keyIn[(this.posIn + 1) % this.keyIn.length]);
        if ((this.keyIn[this.posIn] & 128) == 128) {
            this.keyIn[this.posIn] = (byte) ((this.keyIn[this.posIn] << 1) | 1);
        } else {
            this.keyIn[this.posIn] = (byte) (this.keyIn[this.posIn] << 1);
        }
        this.posIn = ((this.posIn + this.keyIn.length) - 1) % this.keyIn.length;
        return (byte) (this.keyIn[this.posIn] ^ b);
    }

    /**
     * Outbound counterpart of in(), driven by keyOut and posOut.
     */
    private byte out(byte b) {
        this.keyOut[this.posOut] = (byte) (this.keyOut[this.posOut] ^ this.keyOut[(this.posOut + 1) % this.keyOut.length]);
        if ((this.keyOut[this.posOut] & 128) == 128) {
            this.keyOut[this.posOut] = (byte) ((this.keyOut[this.posOut] << 1) | 1);
        } else {
            this.keyOut[this.posOut] = (byte) (this.keyOut[this.posOut] << 1);
        }
        this.posOut = ((this.posOut + this.keyOut.length) - 1) % this.keyOut.length;
        return (byte) (this.keyOut[this.posOut] ^ b);
    }

    /**
     * Ends the inflater so it cannot be used again; the recorded exception marks this call site if
     * a later wrapIn fails.
     */
    public void closeIn() {
        this.closingStackTraceIn = new Exception();
        this.inf.end();
    }

    /**
     * Same as closeIn, but for the deflater and wrapOut.
     */
    public void closeOut() {
        this.closingStackTraceOut = new Exception();
        this.def.end();
    }
}
