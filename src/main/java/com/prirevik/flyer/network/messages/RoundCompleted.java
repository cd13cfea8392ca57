/*
 * Reports a completed round with a device ID, platform, score, the challenged Facebook ID and a
 * Round, in the tagged and V1 layouts of GruntMessage. The stream constructor reads a header byte
 * and dispatches to innerRead or innerReadV1. writeData and writeDataV1 emit the five fields in
 * the same order those readers consume them. Enum fields travel as ordinals and decode to a
 * default when out of range.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class RoundCompleted extends GruntMessage
{
    public String deviceID;
    public Platform platform;
    /**
     * Boxed Integer defaulting to 0; it must not be null when written, because packInt unboxes it.
     */
    public Integer score;
    public String challengedFacebookID;
    public Round round;
    
    public RoundCompleted() {
        super("RoundCompleted1");
        this.deviceID = "";
        this.platform = Platform.DEFAULT;
        this.score = 0;
        this.challengedFacebookID = "";
        this.round = Round.NONE;
    }
    
    /**
     * Defaults are assigned before reading so that a short body still leaves every field set. An
     * empty stream is treated as V1, a 42 header needs three following zero bytes to be read at
     * all, and any header other than 42 or 43 throws a RuntimeException.
     */
    public RoundCompleted(final GruntInputStream grunt_input_stream) throws IOException {
        super("RoundCompleted1", grunt_input_stream);
        this.deviceID = "";
        this.platform = Platform.DEFAULT;
        this.score = 0;
        this.challengedFacebookID = "";
        this.round = Round.NONE;
        if (grunt_input_stream.available() == 0) {
            this.setVersion(GruntVersion.V1);
        }
        else {
            // 42 followed by three zero bytes selects the V1 format, 43 the tagged format
            final int grunt_version_num = grunt_input_stream.read();
            switch (grunt_version_num) {
                case 42: {
                    if (grunt_input_stream.read() == 0 && grunt_input_stream.read() == 0 && grunt_input_stream.read() == 0) {
                        this.setVersion(GruntVersion.V1);
                        this.innerReadV1(grunt_input_stream, true);
                        break;
                    }
                    break;
                }
                case 43: {
                    this.innerRead(grunt_input_stream);
                    break;
                }
                default: {
                    throw new RuntimeException("Incompatable grunt version '" + grunt_version_num + "'");
                }
            }
        }
    }
    
    /**
     * Reads the five fields in writeData's order, each behind a 16 tag checked by shouldReadNext.
     * A RETURN result stops at that point, so, for example, input ending after the score leaves
     * challengedFacebookID empty and round NONE.
     */
    protected void innerRead(final GruntInputStream grunt_input_stream) throws IOException {
        if (grunt_input_stream.available() != 0) {
            switch (this.shouldReadNext(16, grunt_input_stream)) {
                case READ: {
                    this.deviceID = PackingUtils.unpackString(grunt_input_stream);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        if (grunt_input_stream.available() != 0) {
            switch (this.shouldReadNext(16, grunt_input_stream)) {
                case READ: {
                    final int enum_ordinal = PackingUtils.unpackInt(grunt_input_stream);
                    this.platform = ((enum_ordinal >= 0 && enum_ordinal < Platform.values().length) ? Platform.values()[enum_ordinal] : Platform.DEFAULT);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        if (grunt_input_stream.available() != 0) {
            switch (this.shouldReadNext(16, grunt_input_stream)) {
                case READ: {
                    // The unpacked int is autoboxed into the Integer field.
                    this.score = PackingUtils.unpackInt(grunt_input_stream);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        if (grunt_input_stream.available() != 0) {
            switch (this.shouldReadNext(16, grunt_input_stream)) {
                case READ: {
                    this.challengedFacebookID = PackingUtils.unpackString(grunt_input_stream);
                    break;
                }
                case RETURN: {
                    return;
                }
            }
        }
        if (grunt_input_stream.available() != 0) {
            switch (this.shouldReadNext(16, grunt_input_stream)) {
                case READ: {
                    final int enum_ordinal = PackingUtils.unpackInt(grunt_input_stream);
                    // Round has four constants, so ordinals 0 to 3 map directly, while 4 or -1
                    // decode to Round.NONE instead of throwing.
                    this.round = ((enum_ordinal >= 0 && enum_ordinal < Round.values().length) ? Round.values()[enum_ordinal] : Round.NONE);
                    break;
                }
            }
        }
    }
    
    /**
     * Each nested level needs a packed 42 before its field, so a missing or different marker stops
     * reading and keeps the defaults for that field and all after it. With no_prefix_expected
     * true, the device ID is read without checking a marker.
     */
    protected void innerReadV1(final GruntInputStream grunt_input_stream, final boolean no_prefix_expected) throws IOException {
        if (no_prefix_expected || (grunt_input_stream.available() != 0 && PackingUtils.unpackInt(grunt_input_stream) == 42)) {
            this.deviceID = PackingUtils.unpackString(grunt_input_stream);
            if (grunt_input_stream.available() != 0 && PackingUtils.unpackInt(grunt_input_stream) == 42) {
                final int enum_ordinal = PackingUtils.unpackInt(grunt_input_stream);
                this.platform = ((enum_ordinal >= 0 && enum_ordinal < Platform.values().length) ? Platform.values()[enum_ordinal] : Platform.DEFAULT);
                if (grunt_input_stream.available() != 0 && PackingUtils.unpackInt(grunt_input_stream) == 42) {
                    this.score = PackingUtils.unpackInt(grunt_input_stream);
                    if (grunt_input_stream.available() != 0 && PackingUtils.unpackInt(grunt_input_stream) == 42) {
                        this.challengedFacebookID = PackingUtils.unpackString(grunt_input_stream);
                        if (grunt_input_stream.available() != 0 && PackingUtils.unpackInt(grunt_input_stream) == 42) {
                            final int roundOrdinal = PackingUtils.unpackInt(grunt_input_stream);
                            this.round = ((roundOrdinal >= 0 && roundOrdinal < Round.values().length) ? Round.values()[roundOrdinal] : Round.NONE);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void writeData(final GruntOutputStream grunt_output_stream) throws IOException {
        grunt_output_stream.write(16);
        PackingUtils.packString(grunt_output_stream, this.deviceID);
        grunt_output_stream.write(16);
        PackingUtils.packInt(grunt_output_stream, this.platform.ordinal());
        grunt_output_stream.write(16);
        // score is unboxed here and platform and round have their ordinals taken, so none of them
        // may be null when writing.
        PackingUtils.packInt(grunt_output_stream, this.score);
        grunt_output_stream.write(16);
        PackingUtils.packString(grunt_output_stream, this.challengedFacebookID);
        grunt_output_stream.write(16);
        PackingUtils.packInt(grunt_output_stream, this.round.ordinal());
    }
    
    @Override
    public void writeDataV1(final GruntOutputStream grunt_output_stream) throws IOException {
        // The packed 42 before each field is what innerReadV1 checks at every nesting level, so
        // adding a field means appending a marker and value here and a matching nested check
        // there.
        PackingUtils.packInt(grunt_output_stream, 42);
        PackingUtils.packString(grunt_output_stream, this.deviceID);
        PackingUtils.packInt(grunt_output_stream, 42);
        PackingUtils.packInt(grunt_output_stream, this.platform.ordinal());
        PackingUtils.packInt(grunt_output_stream, 42);
        PackingUtils.packInt(grunt_output_stream, this.score);
        PackingUtils.packInt(grunt_output_stream, 42);
        PackingUtils.packString(grunt_output_stream, this.challengedFacebookID);
        PackingUtils.packInt(grunt_output_stream, 42);
        PackingUtils.packInt(grunt_output_stream, this.round.ordinal());
    }
}
