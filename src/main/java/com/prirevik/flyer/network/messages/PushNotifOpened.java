/*
 * Carries a device ID, a platform and a message string, serialized in the two layouts shared by
 * these message classes. The stream constructor reads the first byte to choose. 42 followed by
 * three zero bytes sets V1 and calls innerReadV1 with the marker already consumed, and 43 calls
 * innerRead. An empty stream keeps all defaults, and any other byte throws. Both readers take
 * fields in the writers' order and keep defaults for anything absent.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class PushNotifOpened extends GruntMessage {
    private static final String FULL_NAME = "PushNotifOpened1";

    /**
     * Defaults that survive when input ends early: empty strings and Platform.DEFAULT.
     */
    public String deviceID = "";
    public Platform platform = Platform.DEFAULT;
    public String message = "";

    public PushNotifOpened() {
        super(FULL_NAME);
    }

    public PushNotifOpened(GruntInputStream in) throws IOException {
        super(FULL_NAME, in);
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            int magic = in.read();
            if (magic == 42) {
                // If the three bytes after 42 are not all zero, setVersion is not called and no
                // field is read.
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
     * Walks deviceID, platform and message in order, and for each, shouldReadNext with 16 decides.
     * READ unpacks the field, RETURN stops at either of the first two, and any other result skips
     * the field. An empty stream before a field leaves it and all later ones at their defaults.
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
                    // Ordinals 0 to 4 map to Platform constants; any other int gives DEFAULT.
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
                    message = PackingUtils.unpackString(in);
                    break;
                case RETURN:
                default:
                    break;
            }
        }
    }

    /**
     * Expects each field after the first to be announced by an unpacked 42; a different int or an
     * empty stream ends the read. For example, a stream holding only the marker and a device ID
     * sets deviceID and leaves the platform DEFAULT and the message empty.
     */
    protected void innerReadV1(GruntInputStream in, boolean firstByteRead) throws IOException {
        if (!firstByteRead && in.available() == 0) {
            return;
        }

        if (firstByteRead || PackingUtils.unpackInt(in) == 42) {
            deviceID = PackingUtils.unpackString(in);

            if (in.available() == 0) {
                return;
            }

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
                message = PackingUtils.unpackString(in);
            }
        }
    }

    @Override
    public void writeData(GruntOutputStream out) throws IOException {
        // The 16 before each field is what innerRead's shouldReadNext calls test; the fields must
        // stay in deviceID, platform, message order.
        out.write(16);
        PackingUtils.packString(out, deviceID);
        out.write(16);
        PackingUtils.packInt(out, platform.ordinal());
        out.write(16);
        PackingUtils.packString(out, message);
    }

    @Override
    public void writeDataV1(GruntOutputStream out) throws IOException {
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, deviceID);
        PackingUtils.packInt(out, 42);
        // Platform goes out as its ordinal, so reordering Platform constants changes how stored
        // values decode.
        PackingUtils.packInt(out, platform.ordinal());
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, message);
    }
}
