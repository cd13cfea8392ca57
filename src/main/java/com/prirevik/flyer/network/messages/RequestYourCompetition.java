/*
 * Carries a competition request with a device ID, a Platform and a list of Friend entries,
 * readable and writable in the tagged and V1 layouts of GruntMessage. The stream constructor
 * chooses the layout from a header byte and dispatches to innerRead or innerReadV1. The two
 * layouts store friends differently: the tagged form writes the list as columns inside a group,
 * and V1 writes each Friend's own V1 body in turn. unpackListSize guards every list count taken
 * from input before any list is allocated. Fields absent from the input keep the defaults set in
 * the constructors.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RequestYourCompetition extends GruntMessage
{
    public String deviceID;
    public Platform platform;
    /**
     * Raw list whose elements are cast to Friend on every read and write, so any other element
     * type fails with a ClassCastException when the message is written.
     */
    public List friends;
    
    public RequestYourCompetition() {
        super("RequestYourCompetition1");
        this.deviceID = "";
        this.platform = Platform.DEFAULT;
        // An empty list rather than null lets writeData call size() and iterate even when no
        // friends were added.
        this.friends = new ArrayList(0);
    }
    
    /**
     * Defaults come first because the readers assign only what they find. An empty stream means V1
     * with an empty friends list, and a header other than 42 or 43 throws a RuntimeException.
     */
    public RequestYourCompetition(final GruntInputStream grunt_input_stream) throws IOException {
        super("RequestYourCompetition1", grunt_input_stream);
        this.deviceID = "";
        this.platform = Platform.DEFAULT;
        this.friends = new ArrayList(0);
        if (grunt_input_stream.available() == 0) {
            this.setVersion(GruntVersion.V1);
        }
        else {
            // 42 followed by three zero bytes selects the V1 format, 43 the tagged format
            final int grunt_version_num = grunt_input_stream.read();
            switch (grunt_version_num) {
                case 42: {
                    // If any of these three bytes is nonzero, the constructor reads nothing
                    // further and all fields keep their defaults.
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
     * Each top-level field is introduced by a 16 tag through shouldReadNext, and a RETURN result
     * ends parsing with later fields left unchanged. The friends field is read last, matching the
     * order writeData uses.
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
                    // The group is entered after its own 16 tag has been consumed, mirroring
                    // writeData, which writes that tag before enterGroup.
                    grunt_input_stream.enterGroup();
                    final int list_size = unpackListSize(grunt_input_stream);
                    // Empty Friend objects are created first because the column reads below fill
                    // one field across all entries before moving to the next field.
                    this.friends = new ArrayList(list_size);
                    for (int list_count = 0; list_count < list_size; ++list_count) {
                        final Friend friend = new Friend();
                        this.friends.add(friend);
                    }
                    if (grunt_input_stream.available() != 0) {
                        switch (this.shouldReadNext(16, grunt_input_stream)) {
                            case READ: {
                                // For two friends the input holds name0 then name1 here, and
                                // facebookID0 then facebookID1 in the next column.
                                final Iterator iterator = this.friends.iterator();
                                while (iterator.hasNext()) {
                                    final Friend friend = (Friend) iterator.next();
                                    friend.name = PackingUtils.unpackString(grunt_input_stream);
                                }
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
                                final Iterator iterator = this.friends.iterator();
                                while (iterator.hasNext()) {
                                    final Friend friend = (Friend) iterator.next();
                                    friend.facebookID = PackingUtils.unpackString(grunt_input_stream);
                                }
                                break;
                            }
                            case RETURN: {
                                return;
                            }
                        }
                    }
                    // exitGroup runs only after both columns are read. A RETURN result inside the
                    // group leaves the method before this line.
                    grunt_input_stream.exitGroup();
                    break;
                }
            }
        }
    }
    
    /**
     * Fields nest so that each one is read only if a packed 42 precedes it, and the list count
     * follows the third marker. Every Friend is then read by its own innerReadV1 with false, in
     * the order writeDataV1 wrote them.
     */
    protected void innerReadV1(final GruntInputStream grunt_input_stream, final boolean no_prefix_expected) throws IOException {
        if (no_prefix_expected || (grunt_input_stream.available() != 0 && PackingUtils.unpackInt(grunt_input_stream) == 42)) {
            this.deviceID = PackingUtils.unpackString(grunt_input_stream);
            if (grunt_input_stream.available() != 0 && PackingUtils.unpackInt(grunt_input_stream) == 42) {
                final int enum_ordinal = PackingUtils.unpackInt(grunt_input_stream);
                this.platform = ((enum_ordinal >= 0 && enum_ordinal < Platform.values().length) ? Platform.values()[enum_ordinal] : Platform.DEFAULT);
                if (grunt_input_stream.available() != 0 && PackingUtils.unpackInt(grunt_input_stream) == 42) {
                    final int list_size = unpackListSize(grunt_input_stream);
                    this.friends = new ArrayList(list_size);
                    for (int list_count = 0; list_count < list_size; ++list_count) {
                        final Friend friend = new Friend();
                        friend.innerReadV1(grunt_input_stream, false);
                        this.friends.add(friend);
                    }
                }
            }
        }
    }
    
    /**
     * Rejects a count before it sizes an ArrayList, so a corrupt value cannot force a huge
     * allocation. For example, a count of 500 with 20 bytes left, or a count of -1, throws an
     * IOException.
     */
    private static int unpackListSize(final GruntInputStream grunt_input_stream) throws IOException {
        final int list_size = PackingUtils.unpackInt(grunt_input_stream);
        // every element occupies at least one byte of the remaining input
        if (list_size < 0 || list_size > grunt_input_stream.available()) {
            throw new IOException("Invalid list size '" + list_size + "'");
        }
        return list_size;
    }
    
    @Override
    public void writeData(final GruntOutputStream grunt_output_stream) throws IOException {
        grunt_output_stream.write(16);
        PackingUtils.packString(grunt_output_stream, this.deviceID);
        grunt_output_stream.write(16);
        PackingUtils.packInt(grunt_output_stream, this.platform.ordinal());
        // This tag precedes the group, and inside the group the count comes without a tag,
        // followed by the name column and then the facebookID column, each under its own 16.
        grunt_output_stream.write(16);
        grunt_output_stream.enterGroup();
        PackingUtils.packInt(grunt_output_stream, this.friends.size());
        grunt_output_stream.write(16);
        for (final Object marshallable_friends : this.friends) {
            PackingUtils.packString(grunt_output_stream, ((Friend)marshallable_friends).name);
        }
        grunt_output_stream.write(16);
        for (final Object marshallable_friends : this.friends) {
            PackingUtils.packString(grunt_output_stream, ((Friend)marshallable_friends).facebookID);
        }
        grunt_output_stream.exitGroup();
    }
    
    @Override
    public void writeDataV1(final GruntOutputStream grunt_output_stream) throws IOException {
        PackingUtils.packInt(grunt_output_stream, 42);
        PackingUtils.packString(grunt_output_stream, this.deviceID);
        PackingUtils.packInt(grunt_output_stream, 42);
        PackingUtils.packInt(grunt_output_stream, this.platform.ordinal());
        PackingUtils.packInt(grunt_output_stream, 42);
        PackingUtils.packInt(grunt_output_stream, this.friends.size());
        // In V1 each Friend writes its own fields contiguously, unlike the tagged layout's
        // columns.
        for (final Object marshallable_main : this.friends) {
            ((Friend)marshallable_main).writeDataV1(grunt_output_stream);
        }
    }
}
