/*
 * Carries a device ID and a Platform value and converts them to and from two byte layouts. The
 * stream constructor reads the first byte. 0x2b sends the body to innerRead, which expects a 16
 * tag per field, and 0x2a plus three zero bytes sends it to innerReadV1, which expects a packed
 * 0x2a marker per field. Any other first byte throws. writeData and writeDataV1 produce these
 * layouts, deviceID first and then platform.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class CheckForAwards extends GruntMessage {
    private static final String FULL_NAME = "CheckForAwards1";

    public String deviceID;

    /**
     * Sent as its ordinal; out-of-range values read back as Platform.DEFAULT, which is also the
     * starting value.
     */
    public Platform platform;

    public CheckForAwards() {
        super(FULL_NAME);
        this.deviceID = "";
        this.platform = Platform.DEFAULT;
    }

    /**
     * Defaults come first so an early stop in either reader leaves unread fields set. An empty
     * stream means V1 with defaults, while 0x2a followed by any non-zero byte returns with
     * defaults and no version set.
     */
    public CheckForAwards(GruntInputStream gruntInputStream) throws IOException {
        super(FULL_NAME, gruntInputStream);
        this.deviceID = "";
        this.platform = Platform.DEFAULT;

        if (gruntInputStream.available() == 0) {
            setVersion(GruntVersion.V1);
        }
        else {
            int formatChar = gruntInputStream.read();
            if (formatChar == 0x2a) {
                if (gruntInputStream.read() != 0 || gruntInputStream.read() != 0 || gruntInputStream.read() != 0) {
                    return;
                }
                setVersion(GruntVersion.V1);
                innerReadV1(gruntInputStream, true);
            }
            else if (formatChar == 0x2b) {
                innerRead(gruntInputStream);
            }
            else {
                throw new RuntimeException(
                        "Incompatable grunt version '" + formatChar + "'");
            }
        }
    }

    /**
     * A field is skipped when shouldReadNext returns neither READ nor RETURN, so deviceID can stay
     * empty while platform is still read.
     */
    protected void innerRead(GruntInputStream gruntInputStream) throws IOException {
        // Can we read anything else?
        if (gruntInputStream.available() == 0) {
            return;
        }

        switch (shouldReadNext(16, gruntInputStream)) {
            case READ:
                this.deviceID = PackingUtils.unpackString(gruntInputStream);
                break;
            default:
                break;
            case RETURN:
                return;
        }

        // Can we read anything else?
        if (gruntInputStream.available() == 0) {
            return;
        }

        switch (shouldReadNext(16, gruntInputStream)) {
            case READ:
                int platformTempValue = PackingUtils.unpackInt(gruntInputStream);
                // Negative or too-large ordinals map to DEFAULT instead of indexing past the
                // values() array.
                this.platform = (platformTempValue < 0 || platformTempValue >= Platform.values().length) ? Platform.DEFAULT
                        : Platform.values()[platformTempValue];
                break;
            default:
                break;
            case RETURN:
                return;
        }
    }

    /**
     * With isFirst true, deviceID is read with no marker check. Platform is read only if the
     * stream is not empty and the next packed int is 0x2a; otherwise it keeps DEFAULT.
     */
    protected void innerReadV1(GruntInputStream gruntInputStream, boolean isFirst) throws IOException {
        if (!isFirst && gruntInputStream.available() == 0) {
            return;
        }

        if (isFirst
                || PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.deviceID = PackingUtils.unpackString(gruntInputStream);
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            int platformTempValue = PackingUtils.unpackInt(gruntInputStream);
            this.platform = (platformTempValue < 0 || platformTempValue >= Platform.values().length) ? Platform.DEFAULT
                    : Platform.values()[platformTempValue];
        }
        else {
            return;
        }
    }

    public void writeData(GruntOutputStream gruntOutputStream) throws IOException {
        // Writer 'deviceID'
        gruntOutputStream.write(0x10);
        PackingUtils.packString(gruntOutputStream, this.deviceID);
        // Writer 'platform'
        gruntOutputStream.write(0x10);
        // platform.ordinal() ties the format to Platform's declaration order.
        PackingUtils.packInt(gruntOutputStream, platform.ordinal());
    }

    /**
     * A packed 0x2a goes before each field, deviceID included, matching what innerReadV1 checks.
     */
    public void writeDataV1(GruntOutputStream gruntOutputStream) throws IOException {
        // Writer 'deviceID'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packString(gruntOutputStream, this.deviceID);
        // Writer 'platform'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packInt(gruntOutputStream, platform.ordinal());
    }
}
