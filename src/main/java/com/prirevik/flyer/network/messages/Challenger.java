/*
 * Holds one challenger's record (name, facebookID, high score, last action time, both scores, a
 * Round and a user ID) and converts it to and from two byte layouts. The stream constructor picks
 * the layout from the first byte. 0x2b leads to innerRead, where each field is preceded by a 16
 * tag checked through shouldReadNext. 0x2a followed by three zero bytes leads to innerReadV1,
 * where each field is preceded by a packed 0x2a int. writeData and writeDataV1 emit those same
 * layouts, so each writer and its reader must list the fields in the same order.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public class Challenger extends GruntMessage {
    /**
     * Message name passed to both superclass constructors.
     */
    private static final String FULL_NAME = "Challenger1";

    public String name;

    public String facebookID;

    public Integer highScore;

    /**
     * Carried on the wire as a long from getTime(), so only millisecond precision survives a round
     * trip; the default is Date(0), the epoch.
     */
    public Date lastActionTime;

    public Integer yourScore;

    public Integer theirScore;

    /**
     * Sent as its ordinal, so reordering or inserting Round constants changes what existing
     * encoded values decode to.
     */
    public Round yourRound;

    /**
     * Defaults to 0 and is carried as a packed long.
     */
    public Long userID;

    /**
     * Builds a message with every field at its default: empty strings, zero numbers, the epoch
     * date and Round.NONE.
     */
    public Challenger() {
        super(FULL_NAME);
        this.name = "";
        this.facebookID = "";
        this.highScore = 0;
        this.lastActionTime = new Date(0);
        this.yourScore = 0;
        this.theirScore = 0;
        this.yourRound = Round.NONE;
        this.userID = 0l;
    }

    /**
     * Defaults are set before any reading because either reader can stop early, and fields after
     * that point must hold these values rather than null.
     */
    public Challenger(GruntInputStream gruntInputStream) throws IOException {
        super(FULL_NAME, gruntInputStream);
        this.name = "";
        this.facebookID = "";
        this.highScore = 0;
        this.lastActionTime = new Date(0);
        this.yourScore = 0;
        this.theirScore = 0;
        this.yourRound = Round.NONE;
        this.userID = 0l;

        // An empty body is treated as V1 with every field at its default.
        if (gruntInputStream.available() == 0) {
            setVersion(GruntVersion.V1);
        }
        else {
            // Format byte: 0x2a selects the V1 layout, 0x2b the tagged layout, and any other value
            // throws with that value in the message.
            int formatChar = gruntInputStream.read();
            if (formatChar == 0x2a) {
                // V1 needs 0x2a followed by three zero bytes; the || stops reading at the first
                // non-zero byte, and on a mismatch the constructor returns with defaults and
                // without setting a version.
                if (gruntInputStream.read() != 0 || gruntInputStream.read() != 0 || gruntInputStream.read() != 0) {
                    return;
                }
                setVersion(GruntVersion.V1);
                // isFirst is true because the first field's 0x2a marker was consumed by the check
                // above, so innerReadV1 reads name without looking for a marker.
                innerReadV1(gruntInputStream, true);
            }
            else if (formatChar == 0x2b) {
                // The tagged path does not call setVersion here.
                innerRead(gruntInputStream);
            }
            else {
                throw new RuntimeException(
                        "Incompatable grunt version '" + formatChar + "'");
            }
        }
    }

    /**
     * Reads fields in writeData order. Before each one, an empty stream ends reading. Otherwise
     * shouldReadNext(16, ...) decides: READ decodes the value, RETURN stops with the remaining
     * fields at their defaults, and any other result leaves this field at its default and moves on
     * to the next.
     */
    protected void innerRead(GruntInputStream gruntInputStream) throws IOException {
        // Can we read anything else?
        if (gruntInputStream.available() == 0) {
            return;
        }

        switch (shouldReadNext(16, gruntInputStream)) {
            case READ:
                this.name = PackingUtils.unpackString(gruntInputStream);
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
                this.facebookID = PackingUtils.unpackString(gruntInputStream);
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
                this.highScore = PackingUtils.unpackInt(gruntInputStream);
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
                this.lastActionTime = new Date(PackingUtils.unpackLong(gruntInputStream));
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
                this.yourScore = PackingUtils.unpackInt(gruntInputStream);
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
                this.theirScore = PackingUtils.unpackInt(gruntInputStream);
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
                int yourRoundTempValue = PackingUtils.unpackInt(gruntInputStream);
                // Out-of-range ordinals fall back to NONE instead of throwing; for example -1, or
                // a value equal to Round.values().length, both give Round.NONE.
                this.yourRound = (yourRoundTempValue < 0 || yourRoundTempValue >= Round.values().length) ? Round.NONE
                        : Round.values()[yourRoundTempValue];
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
                this.userID = PackingUtils.unpackLong(gruntInputStream);
                break;
            default:
                break;
            case RETURN:
                return;
        }
    }

    /**
     * Reads the V1 layout, where each field follows a packed int that must equal 0x2a. With
     * isFirst false, an empty stream returns at once and name needs its own marker; with isFirst
     * true, name is read with no marker check. The first marker that is not 0x2a, or an empty
     * stream between fields, ends reading with later fields at defaults, and the mismatched int
     * has already been consumed.
     */
    protected void innerReadV1(GruntInputStream gruntInputStream, boolean isFirst) throws IOException {
        if (!isFirst && gruntInputStream.available() == 0) {
            return;
        }

        if (isFirst
                || PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.name = PackingUtils.unpackString(gruntInputStream);
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.facebookID = PackingUtils.unpackString(gruntInputStream);
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.highScore = PackingUtils.unpackInt(gruntInputStream);
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.lastActionTime = new Date(PackingUtils.unpackLong(gruntInputStream));
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.yourScore = PackingUtils.unpackInt(gruntInputStream);
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.theirScore = PackingUtils.unpackInt(gruntInputStream);
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            int yourRoundTempValue = PackingUtils.unpackInt(gruntInputStream);
            // Same fallback as the tagged reader: a negative ordinal or one at or past
            // Round.values().length becomes Round.NONE.
            this.yourRound = (yourRoundTempValue < 0 || yourRoundTempValue >= Round.values().length) ? Round.NONE
                    : Round.values()[yourRoundTempValue];
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.userID = PackingUtils.unpackLong(gruntInputStream);
        }
        else {
            return;
        }
    }

    /**
     * Writes each field after a single 0x10 byte, the tag value 16 that innerRead passes to
     * shouldReadNext, in the order innerRead reads them. A new field must go at the same position
     * here and in innerRead.
     */
    public void writeData(GruntOutputStream gruntOutputStream) throws IOException {
        // Writer 'name'
        gruntOutputStream.write(0x10);
        PackingUtils.packString(gruntOutputStream, this.name);
        // Writer 'facebookID'
        gruntOutputStream.write(0x10);
        PackingUtils.packString(gruntOutputStream, this.facebookID);
        // Writer 'highScore'
        gruntOutputStream.write(0x10);
        PackingUtils.packInt(gruntOutputStream, this.highScore);
        // Writer 'lastActionTime'
        gruntOutputStream.write(0x10);
        // Milliseconds since the epoch, turned back into a Date by innerRead with new
        // Date(unpackLong).
        PackingUtils.packLong(gruntOutputStream, this.lastActionTime.getTime());
        // Writer 'yourScore'
        gruntOutputStream.write(0x10);
        PackingUtils.packInt(gruntOutputStream, this.yourScore);
        // Writer 'theirScore'
        gruntOutputStream.write(0x10);
        PackingUtils.packInt(gruntOutputStream, this.theirScore);
        // Writer 'yourRound'
        gruntOutputStream.write(0x10);
        // Ordinal, not name, so Round's declaration order is part of the format.
        PackingUtils.packInt(gruntOutputStream, yourRound.ordinal());
        // Writer 'userID'
        gruntOutputStream.write(0x10);
        PackingUtils.packLong(gruntOutputStream, this.userID);
    }

    /**
     * Writes the layout innerReadV1 reads, with a packed 0x2a before every field, the first
     * included. innerReadV1 skips that first marker check only when called with isFirst true.
     */
    public void writeDataV1(GruntOutputStream gruntOutputStream) throws IOException {
        // Writer 'name'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packString(gruntOutputStream, this.name);
        // Writer 'facebookID'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packString(gruntOutputStream, this.facebookID);
        // Writer 'highScore'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packInt(gruntOutputStream, this.highScore);
        // Writer 'lastActionTime'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packLong(gruntOutputStream, this.lastActionTime.getTime());
        // Writer 'yourScore'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packInt(gruntOutputStream, this.yourScore);
        // Writer 'theirScore'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packInt(gruntOutputStream, this.theirScore);
        // Writer 'yourRound'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packInt(gruntOutputStream, yourRound.ordinal());
        // Writer 'userID'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packLong(gruntOutputStream, this.userID);
    }
}
