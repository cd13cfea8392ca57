/*
 * Carries one page view (device ID, platform, page, source and view time) and converts it to and
 * from two byte layouts. The stream constructor picks the layout from the first byte. The bytes
 * 42,0,0,0 lead to innerReadV1 and mark the message V1, and a 43 leads to innerRead. An empty
 * stream yields a V1 message with every field at its default. writeData emits the 16-prefixed
 * layout that innerRead parses, and writeDataV1 emits the 42-prefixed layout that innerReadV1
 * parses, with fields in the same fixed order in both.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public class PageView extends GruntMessage {
    private static final String FULL_NAME = "PageView1";

    /**
     * Fields are public and start at non-null defaults; each reader overwrites only the fields
     * present in the input, so absent ones keep these values.
     */
    public String deviceID = "";
    public Platform platform = Platform.DEFAULT;
    public String page = "";
    public String source = "";
    /**
     * Epoch zero is the default; readers replace it with a Date built from the unpacked long, and
     * both writers send getTime() milliseconds.
     */
    public Date viewTime = new Date(0);

    public PageView() {
        super(FULL_NAME);
    }

    public PageView(GruntInputStream in) throws IOException {
        super(FULL_NAME, in);
        // An empty body leaves all fields at their defaults and is treated as V1.
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            // The first byte selects the layout; any value other than 42 or 43 aborts with a
            // RuntimeException naming it, e.g. a leading 7 gives "Incompatable grunt version '7'".
            int magic = in.read();
            if (magic == 42) {
                // The V1 marker is checked as 42 followed by three zero bytes; since it is
                // consumed here, true is passed so innerReadV1 skips its own marker read. If any
                // of the three bytes is nonzero, nothing more is read and the fields stay at their
                // defaults.
                if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
                    setVersion(GruntVersion.V1);
                    innerReadV1(in, true);
                }
            } else if (magic == 43) {
                innerRead(in);
            } else {
                throw new RuntimeException("Incompatable grunt version \'" + magic + "\'");
            }
        }
    }

    /**
     * Reads the fields in writeData's order, each behind a 16 passed to shouldReadNext: READ
     * unpacks the field, RETURN ends parsing with the rest at defaults, and any other result moves
     * to the next field without unpacking. Running out of input also leaves the remaining fields
     * unread.
     */
    protected void innerRead(GruntInputStream in) throws IOException {
        if (in.available() != 0) {
            switch(shouldReadNext(16, in)) {
                case READ:
                    deviceID = PackingUtils.unpackString(in);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }

        if (in.available() != 0) {
            switch(shouldReadNext(16, in)) {
                case READ:
                    int enum_ordinal_tmp = PackingUtils.unpackInt(in);
                    // Ordinals outside 0..values().length-1 fall back to DEFAULT instead of
                    // throwing; with five constants, 4 maps to WEB while 5 or -1 map to DEFAULT.
                    platform = enum_ordinal_tmp < 0 || enum_ordinal_tmp >= Platform.values().length ? Platform.DEFAULT : Platform.values()[enum_ordinal_tmp];
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }

        if (in.available() != 0) {
            switch(shouldReadNext(16, in)) {
                case READ:
                    page = PackingUtils.unpackString(in);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }

        if (in.available() != 0) {
            switch(shouldReadNext(16, in)) {
                case READ:
                    source = PackingUtils.unpackString(in);
                    break;
                case RETURN:
                    return;
                default:
                    break;
            }
        }

        if (in.available() != 0) {
            switch(shouldReadNext(16, in)) {
                case READ:
                    viewTime = new Date(PackingUtils.unpackLong(in));
                    break;
                case RETURN:
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * firstByteRead tells whether the caller already consumed the leading 42 marker; when it is
     * false and the stream is empty, nothing is read. PageViews calls this with false once per
     * entry, so it has to consume exactly the bytes writeDataV1 emits for one view.
     */
    protected void innerReadV1(GruntInputStream in, boolean firstByteRead) throws IOException {
        if (!firstByteRead && in.available() == 0) {
            return;
        }

        // When firstByteRead is false and the first int is not 42, no field is read at all.
        if (firstByteRead || PackingUtils.unpackInt(in) == 42) {
            deviceID = PackingUtils.unpackString(in);

            if (in.available() == 0) {
                return;
            }

            // Each later field must be announced by an unpacked 42; any other int, already
            // consumed by this check, ends parsing with the remaining fields at their defaults.
            if (PackingUtils.unpackInt(in) == 42) {
                int enum_ordinal_tmp = PackingUtils.unpackInt(in);
                platform = enum_ordinal_tmp < 0 || enum_ordinal_tmp >= Platform.values().length ? Platform.DEFAULT : Platform.values()[enum_ordinal_tmp];
            } else {
                return;
            }

            if (in.available() == 0) {
                return;
            }

            if (PackingUtils.unpackInt(in) == 42) {
                page = PackingUtils.unpackString(in);
            } else {
                return;
            }

            if (in.available() == 0) {
                return;
            }

            if (PackingUtils.unpackInt(in) == 42) {
                source = PackingUtils.unpackString(in);
            } else {
                return;
            }

            if (in.available() == 0) {
                return;
            }

            if (PackingUtils.unpackInt(in) == 42) {
                viewTime = new Date(PackingUtils.unpackLong(in));
            } else {
                return;
            }
        }
    }

    @Override
    public void writeData(GruntOutputStream out) throws IOException {
        // Each field is preceded by the raw byte 16, which innerRead tests through shouldReadNext;
        // innerRead expects exactly this field order.
        out.write(16);
        PackingUtils.packString(out, deviceID);
        out.write(16);
        // The platform travels as its ordinal, so its decoded value depends on the declaration
        // order in Platform.
        PackingUtils.packInt(out, platform.ordinal());
        out.write(16);
        PackingUtils.packString(out, page);
        out.write(16);
        PackingUtils.packString(out, source);
        out.write(16);
        PackingUtils.packLong(out, viewTime.getTime());
    }

    @Override
    public void writeDataV1(GruntOutputStream out) throws IOException {
        // A packed 42 goes before each field, matching the checks in innerReadV1;
        // PageViews.writeDataV1 relies on this to write whole entries back to back.
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, deviceID);
        PackingUtils.packInt(out, 42);
        PackingUtils.packInt(out, platform.ordinal());
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, page);
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, source);
        PackingUtils.packInt(out, 42);
        PackingUtils.packLong(out, viewTime.getTime());
    }
}
