/*
 * Uses reflection to round-trip every message each factory knows. The names come from the
 * factory's private static messageIndex map. fill, list, map and message build each message with
 * every public field set to a distinct non-default value. encode writes it, the factory reads it
 * back, and the test checks the class, the message numbers, that every byte was consumed, and that
 * re-encoding gives identical bytes, in both V2 and V1. Two smaller tests check that the
 * compressing stream keeps its tail on close and that packet streams skip only within their
 * packet.
 */
package com.prirevik.grunt.translate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PacketAwareInputFromBytesStream;
import com.prirevik.grunt.translate.util.PacketAwareInputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Every message named by both factories, with every field set away from its default, is read back
 * by its factory in V2 and in V1, consuming exactly its own bytes and re-encoding to the same bytes.
 */
public class MessageRoundTripTest {
    /**
     * Shared across all fill calls and bumped on each value, so no two fields get the same value
     * and a swapped field shows up as a byte mismatch.
     */
    private int counter;

    /** Sets every public field away from its default; lists get two elements, maps two entries. */
    private Object fill(Class type, java.lang.reflect.Type generic) throws Exception {
        counter++;
        if (type == String.class) return "v" + counter;
        if (type == Integer.class || type == int.class) return counter;
        // Adds 10^12 to push the value past the int range, so a long written in fewer bytes would
        // not round-trip.
        if (type == Long.class || type == long.class) return 1000000000000L + counter;
        if (type == Boolean.class || type == boolean.class) return true;
        if (type == Float.class || type == float.class) return counter + 0.5f;
        if (type == Double.class || type == double.class) return counter + 0.25;
        if (type == Date.class) return new Date(1300000000000L + counter);
        // The last constant is used so that it differs from the first whenever an enum has more
        // than one.
        if (type.isEnum()) return type.getEnumConstants()[type.getEnumConstants().length - 1];
        if (List.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)) {
            // A raw List or Map without type arguments yields null, and message then leaves that
            // field unset.
            java.lang.reflect.Type[] args = generic instanceof ParameterizedType
                    ? ((ParameterizedType) generic).getActualTypeArguments() : null;
            // List elements are filled by the first type argument's class; maps always get two
            // String to String entries whatever their declared types.
            return null == args ? null : List.class.isAssignableFrom(type) ? list((Class) args[0]) : map();
        }
        // Nested messages are filled recursively, field by field.
        if (GruntMessage.class.isAssignableFrom(type)) return message(type);
        // Any other field type fails the test and names the type, so a new field type cannot slip
        // through unfilled.
        throw new AssertionError("no value for " + type);
    }

    private List list(Class element) throws Exception {
        List list = new ArrayList();
        list.add(fill(element, element));
        list.add(fill(element, element));
        return list;
    }

    private Map map() {
        Map map = new HashMap();
        // Java evaluates left to right: with counter at 4, this puts "k5" to "v5".
        map.put("k" + ++counter, "v" + counter);
        map.put("k" + ++counter, "v" + counter);
        return map;
    }

    private GruntMessage message(Class type) throws Exception {
        // Each message needs a public no-argument constructor.
        GruntMessage message = (GruntMessage) type.getConstructor().newInstance();
        // getFields covers public fields, including inherited ones; static fields are skipped as
        // they are not per-message data.
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            Object value = fill(field.getType(), field.getGenericType());
            if (value != null) field.set(message, value);
        }
        return message;
    }

    private static byte[] encode(GruntMessage message) throws Exception {
        GruntOutputStream out = new GruntOutputStream();
        message.writeAll(out);
        return out.toByteArray();
    }

    private void roundTrip(GruntMessageFactory factory, String packageName, GruntVersion version) throws Exception {
        // messageIndex is private and static, so it is made accessible and read with a null
        // instance.
        Field index = factory.getClass().getDeclaredField("messageIndex");
        index.setAccessible(true);
        for (Object fullName : ((Map) index.get(null)).keySet()) {
            String name = (String) fullName;
            // The key with its last character removed, after the package name, must be the simple
            // name of the message class.
            GruntMessage sent = message(Class.forName(packageName + "." + name.substring(0, name.length() - 1)));
            sent.setVersion(version);
            // Numbers 3 and 2 differ, so swapping the two in encoding or decoding would fail the
            // asserts below.
            sent.setMessageNumber(3);
            sent.setResponseMessageNumber(2);
            byte[] bytes = encode(sent);
            GruntInputStream in = new GruntInputStream(bytes);
            GruntMessage read = factory.readMessage(in);
            assertNotNull(name, read);
            assertEquals(name, sent.getClass(), read.getClass());
            // Nothing may be left unread: the reader consumed exactly this message's bytes.
            assertEquals(name, 0, in.available());
            assertEquals(name, 3, read.getMessageNumber());
            assertEquals(name, 2, read.getResponseMessageNumber());
            // The version is set again before re-encoding, because the bytes depend on the version
            // being tested.
            read.setVersion(version);
            assertArrayEquals(name + " " + version, bytes, encode(read));
        }
    }

    @Test
    public void flyerMessagesSurviveV2AndV1() throws Exception {
        roundTrip(com.prirevik.flyer.network.messages.MessageFactory.getInstance(), "com.prirevik.flyer.network.messages", GruntVersion.V2);
        roundTrip(com.prirevik.flyer.network.messages.MessageFactory.getInstance(), "com.prirevik.flyer.network.messages", GruntVersion.V1);
    }

    @Test
    public void paymentMessagesSurviveV2AndV1() throws Exception {
        roundTrip(com.prirevik.paymentprocessor.messages.MessageFactory.getInstance(), "com.prirevik.paymentprocessor.messages", GruntVersion.V2);
        roundTrip(com.prirevik.paymentprocessor.messages.MessageFactory.getInstance(), "com.prirevik.paymentprocessor.messages", GruntVersion.V1);
    }

    @Test
    public void flyerCompressedStreamKeepsItsTailWhenClosed() throws Exception {
        // 50 repeats of a 5-byte word make 250 bytes.
        byte[] data = "tail ".repeat(50).getBytes("UTF-8");
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        com.prirevik.flyer.network.DeflaterOutputStream2 out = new com.prirevik.flyer.network.DeflaterOutputStream2(sent);
        out.write(data);
        // close must write out the last compressed data; readNBytes returns fewer bytes at end of
        // stream, so a lost tail fails the comparison.
        out.close();
        assertArrayEquals(data, new com.prirevik.flyer.network.InflaterInputStream2(new ByteArrayInputStream(sent.toByteArray())).readNBytes(data.length));
    }

    /** Skipping in a packet moves past exactly the bytes skipped, and never beyond the packet's end. */
    @Test
    public void packetStreamsSkipWithinTheirPacket() throws Exception {
        GruntOutputStream out = new GruntOutputStream();
        // A packed length of 10, then ten bytes valued 0 to 9.
        PackingUtils.packInt(out, 10);
        out.write(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 });
        PacketAwareInputStream packet = new PacketAwareInputStream(new ByteArrayInputStream(out.toByteArray()));
        // Reads the length header, which bounds all later reads to these ten bytes.
        packet.readNextPacket();
        // After skipping 4, six bytes remain and the next byte read is 4.
        assertEquals(4, packet.skip(4));
        assertEquals(6, packet.available());
        assertEquals(4, packet.read());
        // Asked for 8, it skips only the 5 bytes left in the packet, and after that it skips 0.
        assertEquals(5, packet.skip(8));
        assertEquals(0, packet.skip(1));

        PacketAwareInputFromBytesStream bytes = new PacketAwareInputFromBytesStream();
        // The from-bytes variant: read 1, skip the remaining 3, then end of data gives -1.
        bytes.setPacket(new byte[] { 1, 2, 3, 4 });
        assertEquals(1, bytes.read());
        assertEquals(3, bytes.skip(3));
        assertEquals(-1, bytes.read());
    }
}
