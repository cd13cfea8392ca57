/*
 * Carries two ints, startIndex and count, in the same two layouts as the other messages. The
 * constructor routes 42,0,0,0 to innerReadV1 and 43 to innerRead, and an empty stream keeps both
 * values at zero. The writers emit startIndex first, then count.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class RequestHighScores extends GruntMessage {
    private static final String FULL_NAME = "RequestHighScores1";

    /**
     * Boxed Integers set to 0; the writers unbox them for packInt, so a null assigned here makes
     * writeData and writeDataV1 throw NullPointerException.
     */
    public Integer startIndex = 0;
    public Integer count = 0;

    public RequestHighScores() {
        super(FULL_NAME);
    }

    public RequestHighScores(GruntInputStream in) throws IOException {
        super(FULL_NAME, in);
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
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
     * READ unpacks each int after a 16 check, and a RETURN at startIndex leaves count at 0. No
     * range check is made, so negative values pass through as read.
     */
    protected void innerRead(GruntInputStream in) throws IOException {
        if (in.available() != 0) {
            switch(shouldReadNext(16, in)) {
                case READ:
                    startIndex = PackingUtils.unpackInt(in);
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
                    count = PackingUtils.unpackInt(in);
                    break;
                case RETURN:
                default:
                    break;
            }
        }
    }

    /**
     * The count is read only when a packed 42 follows startIndex; otherwise it keeps 0.
     */
    protected void innerReadV1(GruntInputStream in, boolean firstByteRead) throws IOException {
        if (!firstByteRead && in.available() == 0) {
            return;
        }

        if (firstByteRead || PackingUtils.unpackInt(in) == 42) {
            startIndex = PackingUtils.unpackInt(in);

            if (in.available() == 0) {
                return;
            }

            if (PackingUtils.unpackInt(in) == 42) {
                count = PackingUtils.unpackInt(in);
            }
        }
    }

    @Override
    public void writeData(GruntOutputStream out) throws IOException {
        // Matches innerRead: 16, startIndex, 16, count.
        out.write(16);
        PackingUtils.packInt(out, startIndex);
        out.write(16);
        PackingUtils.packInt(out, count);
    }

    @Override
    public void writeDataV1(GruntOutputStream out) throws IOException {
        // A packed 42 announces each value for innerReadV1.
        PackingUtils.packInt(out, 42);
        PackingUtils.packInt(out, startIndex);
        PackingUtils.packInt(out, 42);
        PackingUtils.packInt(out, count);
    }
}
