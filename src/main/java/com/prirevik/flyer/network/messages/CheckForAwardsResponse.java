/*
 * Carries five integer deltas (coins, shotguns, bombs, automatics, shields) and converts them to
 * and from two byte layouts. The stream constructor reads the first byte. 0x2b sends the rest to
 * innerRead, which expects a 16 tag before each value. 0x2a followed by three zero bytes sends it
 * to innerReadV1, which expects a packed 0x2a int before each value after the first. writeData and
 * writeDataV1 write these layouts in the field order the readers use, and every delta a reader
 * does not reach stays 0.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class CheckForAwardsResponse extends GruntMessage {
    private static final String FULL_NAME = "CheckForAwardsResponse1";

    public Integer coinDelta;

    public Integer shotgunsDelta;

    public Integer bombsDelta;

    public Integer automaticsDelta;

    public Integer shieldsDelta;

    /**
     * Every delta starts at 0.
     */
    public CheckForAwardsResponse() {
        super(FULL_NAME);
        this.coinDelta = 0;
        this.shotgunsDelta = 0;
        this.bombsDelta = 0;
        this.automaticsDelta = 0;
        this.shieldsDelta = 0;
    }

    /**
     * Zeroing first matters: both readers can stop part way, and the Integer fields after that
     * point must hold 0 rather than null.
     */
    public CheckForAwardsResponse(GruntInputStream gruntInputStream) throws IOException {
        super(FULL_NAME, gruntInputStream);
        this.coinDelta = 0;
        this.shotgunsDelta = 0;
        this.bombsDelta = 0;
        this.automaticsDelta = 0;
        this.shieldsDelta = 0;

        // No bytes after the header means V1 with all deltas 0.
        if (gruntInputStream.available() == 0) {
            setVersion(GruntVersion.V1);
        }
        else {
            int formatChar = gruntInputStream.read();
            if (formatChar == 0x2a) {
                // A non-zero byte among the three after 0x2a aborts parsing with all zeros and no
                // version set.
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
                // Any other first byte, for example 0x10, fails with that byte's int value in the
                // message.
                throw new RuntimeException(
                        "Incompatable grunt version '" + formatChar + "'");
            }
        }
    }

    /**
     * Reads the five deltas in writeData order. For each, an empty stream ends the read; otherwise
     * READ unpacks the int, RETURN ends the read, and anything else keeps 0 for that delta and
     * continues. For example, READ, then another result, then READ sets coinDelta and bombsDelta
     * and leaves shotgunsDelta at 0.
     */
    protected void innerRead(GruntInputStream gruntInputStream) throws IOException {
        // Can we read anything else?
        if (gruntInputStream.available() == 0) {
            return;
        }

        switch (shouldReadNext(16, gruntInputStream)) {
            case READ:
                this.coinDelta = PackingUtils.unpackInt(gruntInputStream);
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
                this.shotgunsDelta = PackingUtils.unpackInt(gruntInputStream);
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
                this.bombsDelta = PackingUtils.unpackInt(gruntInputStream);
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
                this.automaticsDelta = PackingUtils.unpackInt(gruntInputStream);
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

        // No RETURN case here: shieldsDelta is the last field, so the method ends whatever
        // shouldReadNext returns.
        switch (shouldReadNext(16, gruntInputStream)) {
            case READ:
                this.shieldsDelta = PackingUtils.unpackInt(gruntInputStream);
                break;
            default:
                break;
        }
    }

    /**
     * coinDelta is read directly when isFirst is true, because the constructor's 0x2a check stood
     * in for its marker. Each later delta needs a packed int equal to 0x2a first. A different int,
     * or an empty stream, ends reading with the remaining deltas at 0.
     */
    protected void innerReadV1(GruntInputStream gruntInputStream, boolean isFirst) throws IOException {
        if (!isFirst && gruntInputStream.available() == 0) {
            return;
        }

        if (isFirst
                || PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.coinDelta = PackingUtils.unpackInt(gruntInputStream);
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.shotgunsDelta = PackingUtils.unpackInt(gruntInputStream);
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.bombsDelta = PackingUtils.unpackInt(gruntInputStream);
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.automaticsDelta = PackingUtils.unpackInt(gruntInputStream);
        }
        else {
            return;
        }

        if (gruntInputStream.available() == 0) {
            return;
        }

        if (PackingUtils.unpackInt(gruntInputStream) == 0x2a) {
            this.shieldsDelta = PackingUtils.unpackInt(gruntInputStream);
        }
        else {
            return;
        }
    }

    /**
     * Writes a 0x10 byte before each delta; 0x10 is the 16 that innerRead gives shouldReadNext.
     * The order coinDelta, shotgunsDelta, bombsDelta, automaticsDelta, shieldsDelta must stay the
     * same as innerRead's.
     */
    public void writeData(GruntOutputStream gruntOutputStream) throws IOException {
        // Writer 'coinDelta'
        gruntOutputStream.write(0x10);
        PackingUtils.packInt(gruntOutputStream, this.coinDelta);
        // Writer 'shotgunsDelta'
        gruntOutputStream.write(0x10);
        PackingUtils.packInt(gruntOutputStream, this.shotgunsDelta);
        // Writer 'bombsDelta'
        gruntOutputStream.write(0x10);
        PackingUtils.packInt(gruntOutputStream, this.bombsDelta);
        // Writer 'automaticsDelta'
        gruntOutputStream.write(0x10);
        PackingUtils.packInt(gruntOutputStream, this.automaticsDelta);
        // Writer 'shieldsDelta'
        gruntOutputStream.write(0x10);
        PackingUtils.packInt(gruntOutputStream, this.shieldsDelta);
    }

    /**
     * Writes a packed 0x2a before each delta, the first included, for innerReadV1; the order must
     * match that reader.
     */
    public void writeDataV1(GruntOutputStream gruntOutputStream) throws IOException {
        // Writer 'coinDelta'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packInt(gruntOutputStream, this.coinDelta);
        // Writer 'shotgunsDelta'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packInt(gruntOutputStream, this.shotgunsDelta);
        // Writer 'bombsDelta'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packInt(gruntOutputStream, this.bombsDelta);
        // Writer 'automaticsDelta'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packInt(gruntOutputStream, this.automaticsDelta);
        // Writer 'shieldsDelta'
        PackingUtils.packInt(gruntOutputStream, 0x2a);
        PackingUtils.packInt(gruntOutputStream, this.shieldsDelta);
    }
}
