/*
 * Carries a client ID and its platform, encoded in the two layouts shared by these message
 * classes. The constructor calls innerReadV1 after the bytes 42,0,0,0 and innerRead after 43, and
 * keeps the defaults for an empty stream. writeData and writeDataV1 produce what those readers
 * parse, in the order client ID, then platform.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class PushNotifClientInfo extends GruntMessage {
    private static final String FULL_NAME = "PushNotifClientInfo1";

    /**
     * Fields not found in the input keep these defaults: an empty ID and the DEFAULT platform.
     */
    public String clientID = "";
    public Platform platform = Platform.DEFAULT;

    public PushNotifClientInfo() {
        super(FULL_NAME);
    }

    public PushNotifClientInfo(GruntInputStream in) throws IOException {
        super(FULL_NAME, in);
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            // Any first byte other than 42 or 43 throws a RuntimeException carrying that byte.
            int magic = in.read();
            if (magic == 42) {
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
     * Each field sits behind a 16 checked by shouldReadNext. READ unpacks it, and a RETURN at the
     * client ID stops before the platform. At the last field, RETURN and other results both just
     * skip it.
     */
    protected void innerRead(GruntInputStream in) throws IOException {
        if (in.available() != 0) {
            switch(shouldReadNext(16, in)) {
                case READ:
                    clientID = PackingUtils.unpackString(in);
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
                    // An ordinal outside the Platform range, e.g. 9, yields DEFAULT rather than an
                    // exception.
                    platform = enum_ordinal_tmp < 0 || enum_ordinal_tmp >= Platform.values().length ? Platform.DEFAULT : Platform.values()[enum_ordinal_tmp];
                    break;
                case RETURN:
                default:
                    break;
            }
        }
    }

    /**
     * When firstByteRead is false, a leading int of 42 is required. The platform is read only if
     * another 42 follows the client ID; otherwise it stays DEFAULT.
     */
    protected void innerReadV1(GruntInputStream in, boolean firstByteRead) throws IOException {
        if (!firstByteRead && in.available() == 0) {
            return;
        }

        if (firstByteRead || PackingUtils.unpackInt(in) == 42) {
            clientID = PackingUtils.unpackString(in);

            if (in.available() == 0) {
                return;
            }

            if (PackingUtils.unpackInt(in) == 42) {
                int enum_ordinal_tmp = PackingUtils.unpackInt(in);
                platform = enum_ordinal_tmp < 0 || enum_ordinal_tmp >= Platform.values().length ? Platform.DEFAULT : Platform.values()[enum_ordinal_tmp];
            }
        }
    }

    @Override
    public void writeData(GruntOutputStream out) throws IOException {
        // Order and markers must match innerRead: 16, client ID, 16, platform ordinal.
        out.write(16);
        PackingUtils.packString(out, clientID);
        out.write(16);
        PackingUtils.packInt(out, platform.ordinal());
    }

    @Override
    public void writeDataV1(GruntOutputStream out) throws IOException {
        // A packed 42 precedes each field, as innerReadV1 checks.
        PackingUtils.packInt(out, 42);
        PackingUtils.packString(out, clientID);
        PackingUtils.packInt(out, 42);
        PackingUtils.packInt(out, platform.ordinal());
    }
}
