/*
 * Packs and unpacks primitives and strings in little-endian byte order: longs in 8 bytes, ints and
 * floats in 4, booleans in 1, and strings as a 4-byte byte count followed by UTF-8 bytes. Floats
 * and doubles pass as their bit patterns through the int and long routines, and every unpack turns
 * an early end of stream into EOFException.
 */
package com.prirevik.grunt.translate.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PackingUtils {

    public static void packLong(OutputStream out, long value) throws IOException {
        // OutputStream.write keeps only the low 8 bits, so each call emits the next byte, lowest
        // first.
        out.write((int) value);
        out.write((int) (value >> 8));
        out.write((int) (value >> 16));
        out.write((int) (value >> 24));
        out.write((int) (value >> 32));
        out.write((int) (value >> 40));
        out.write((int) (value >> 48));
        out.write((int) (value >> 56));
    }

    public static long unpackLong(InputStream in) throws IOException {
        return (eofcheck(in.read())) + ((long) eofcheck(in.read()) << 8) + ((long) eofcheck(in.read()) << 16) + ((long) eofcheck(in.read()) << 24)
                + ((long) eofcheck(in.read()) << 32) + ((long) eofcheck(in.read()) << 40) + ((long) eofcheck(in.read()) << 48)
                + ((long) eofcheck(in.read()) << 56);
    }

    public static void packInt(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    public static int unpackInt(InputStream in) throws IOException {
        // Bytes 0x10, 0x01, 0x00, 0x00 give 16 + 256 = 272; a top byte of 0x80 or more shifts into
        // the sign bit, so negative values round-trip.
        return (eofcheck(in.read())) + (eofcheck(in.read()) << 8) + (eofcheck(in.read()) << 16) + (eofcheck(in.read()) << 24);
    }

    public static void packFloat(OutputStream out, float value) throws IOException {
        packInt(out, Float.floatToIntBits(value));
    }

    public static float unpackFloat(InputStream in) throws IOException {
        return Float.intBitsToFloat(unpackInt(in));
    }

    public static void packDouble(OutputStream out, double value) throws IOException {
        packLong(out, Double.doubleToLongBits(value));
    }

    public static double unpackDouble(InputStream in) throws IOException {
        return Double.longBitsToDouble(unpackLong(in));
    }

    public static void packString(OutputStream out, String value) throws IOException {
        if (value == null) {
            throw new IOException("the parameter 'value' is null");
        }
        byte[] buffer = value.getBytes("UTF-8");
        // The prefix counts UTF-8 bytes, not characters: "é" is written with length 2.
        packInt(out, buffer.length);
        out.write(buffer);
    }

    public static String unpackString(InputStream in) throws IOException {
        int length = unpackInt(in);
        // Runs before allocation so a negative length, or one larger than the bytes left, fails
        // before any array is created.
        checkStringLength(in, length);
        byte[] buffer = new byte[length];
        in.read(buffer);
        return new String(buffer, "UTF-8");
    }

    public static String unpackString(InputStream in, int maxSize) throws IOException {
        int length = unpackInt(in);
        // The field limit is checked first, so an oversized string fails even when the stream
        // holds enough bytes.
        if (length > maxSize) {
            throw new IOException("String size of " + length + " excedes the max size " + maxSize + " for this field");
        }
        checkStringLength(in, length);
        byte[] buffer = new byte[length];
        in.read(buffer);
        return new String(buffer, "UTF-8");
    }

    public static void packBoolean(OutputStream out, boolean value) throws IOException {
        out.write(value ? 1 : 0);
    }

    public static boolean unpackBoolean(InputStream in) throws IOException {
        // Only 1 reads as true; any other byte, such as 2, reads as false.
        return eofcheck(in.read()) == 1;
    }

    private static void checkStringLength(InputStream in, int length) throws IOException {
        // Relies on the stream's available count, which for GruntInputStream inside a group and
        // for PacketAwareInputStream is the bytes left in the group or packet.
        if (length < 0 || length > in.available()) {
            throw new IOException("String size of " + length + " is invalid for the remaining " + in.available() + " bytes");
        }
    }

    private static int eofcheck(int data) throws EOFException {
        if (data == -1) {
            throw new EOFException();
        }
        return data;
    }
}
