/*
 * Carries a coins request with a device ID and a Platform, in two wire layouts inherited from
 * GruntMessage. The stream constructor picks the layout from a header byte and hands off to
 * innerRead for the tagged layout or innerReadV1 for the V1 layout. writeData and writeDataV1
 * write the matching bodies. Both readers stop early when input runs out, so later fields keep
 * their constructor defaults.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class RequestYourCoins extends GruntMessage
{
    public String deviceID;
    public Platform platform;
    
    public RequestYourCoins() {
        super("RequestYourCoins1");
        this.deviceID = "";
        this.platform = Platform.DEFAULT;
    }
    
    /**
     * Defaults are set before reading because the readers assign only the fields they find. An
     * empty stream counts as V1 with every field at its default, and a header other than 42 or 43
     * throws a RuntimeException.
     */
    public RequestYourCoins(final GruntInputStream grunt_input_stream) throws IOException {
        super("RequestYourCoins1", grunt_input_stream);
        this.deviceID = "";
        this.platform = Platform.DEFAULT;
        if (grunt_input_stream.available() == 0) {
            this.setVersion(GruntVersion.V1);
        }
        else {
            // 42 followed by three zero bytes selects the V1 format, 43 the tagged format
            final int grunt_version_num = grunt_input_stream.read();
            switch (grunt_version_num) {
                case 42: {
                    // The && chain stops at the first nonzero byte, and if any of the three is
                    // nonzero every field stays at its default.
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
     * Each field is preceded by a 16 tag checked through shouldReadNext. A RETURN result ends
     * parsing with later fields unchanged, and the read order must match writeData.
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
                    // Out-of-range ordinals fall back instead of throwing, so -1 or
                    // Platform.values().length yields Platform.DEFAULT.
                    this.platform = ((enum_ordinal >= 0 && enum_ordinal < Platform.values().length) ? Platform.values()[enum_ordinal] : Platform.DEFAULT);
                    break;
                }
            }
        }
    }
    
    /**
     * Each later field needs a packed 42 before it. When no_prefix_expected is true, the first
     * field is read without that check.
     */
    protected void innerReadV1(final GruntInputStream grunt_input_stream, final boolean no_prefix_expected) throws IOException {
        if (no_prefix_expected || (grunt_input_stream.available() != 0 && PackingUtils.unpackInt(grunt_input_stream) == 42)) {
            this.deviceID = PackingUtils.unpackString(grunt_input_stream);
            if (grunt_input_stream.available() != 0 && PackingUtils.unpackInt(grunt_input_stream) == 42) {
                final int enum_ordinal = PackingUtils.unpackInt(grunt_input_stream);
                this.platform = ((enum_ordinal >= 0 && enum_ordinal < Platform.values().length) ? Platform.values()[enum_ordinal] : Platform.DEFAULT);
            }
        }
    }
    
    @Override
    public void writeData(final GruntOutputStream grunt_output_stream) throws IOException {
        // The 16 before each field is the tag innerRead expects, and platform must be non-null
        // because its ordinal is taken.
        grunt_output_stream.write(16);
        PackingUtils.packString(grunt_output_stream, this.deviceID);
        grunt_output_stream.write(16);
        PackingUtils.packInt(grunt_output_stream, this.platform.ordinal());
    }
    
    @Override
    public void writeDataV1(final GruntOutputStream grunt_output_stream) throws IOException {
        // Each packed 42 is the marker innerReadV1 checks before a field, so this order must match
        // that nesting.
        PackingUtils.packInt(grunt_output_stream, 42);
        PackingUtils.packString(grunt_output_stream, this.deviceID);
        PackingUtils.packInt(grunt_output_stream, 42);
        PackingUtils.packInt(grunt_output_stream, this.platform.ordinal());
    }
}
