/*
 * Holds four string fields and reads or writes them in two wire layouts. The stream constructor
 * inspects the first byte and sends version-1 data to innerReadV1 and data starting with 43 to
 * innerRead. writeData and writeDataV1 emit the matching layouts, each field a packed string after
 * its marker. Fields that the stream ends before keep their empty-string defaults.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * Reply to GetButtonURL carrying the payment page's URL for a game's product and user, in the
 * order gameID, productID, userID, uRL.
 */
public class ButtonURL extends GruntMessage {
    
    private static final String FULL_NAME = "ButtonURL1";

    public String gameID = "";
    public String productID = "";
    public String userID = "";
    public String uRL = "";

    public ButtonURL( ) {
        super(FULL_NAME);
    }

    public ButtonURL( GruntInputStream in ) throws IOException {
        super(FULL_NAME, in);

        // A stream with nothing left yields a version-1 message with all four fields empty.
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        }
        else {
            int version = in.read();
            // version 1 data starts with 42 followed by three zero bytes
            if (version == 42) {
                // The zero checks short-circuit; a nonzero byte leaves the version unset and all
                // fields empty, with nothing more read.
                if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
                    setVersion(GruntVersion.V1);
                    innerReadV1(in, true);
                }
            }
            else if (version == 43) {
                // This branch does not call setVersion, so the version stays as the base
                // constructor left it.
                innerRead(in);
            }
            else {
                // Unknown first bytes throw an unchecked exception, not an IOException.
                throw new RuntimeException("Incompatable grunt version '" + version + "'");
            }
        }
    }

    /**
     * Each field first checks for an empty stream, then asks shouldReadNext with marker 16 whether
     * to read it, skip it and keep the default, or stop. For example, a stream that ends after
     * userID returns at the next check and leaves uRL empty.
     */
    protected void innerRead (GruntInputStream in) throws IOException {
        if (in.available() == 0)
            return;

        switch (shouldReadNext(16, in)) {
            case READ:
                this.gameID = PackingUtils.unpackString( in );
                break;
            case RETURN:
                return;
            default:
                break;
        }

        if (in.available() == 0)
            return;

        switch (shouldReadNext(16, in)) {
            case READ:
                this.productID = PackingUtils.unpackString( in );
                break;
            case RETURN:
                return;
            default:
                break;
        }

        if (in.available() == 0)
            return;

        switch (shouldReadNext(16, in)) {
            case READ:
                this.userID = PackingUtils.unpackString( in );
                break;
            case RETURN:
                return;
            default:
                break;
        }

        if (in.available() == 0)
            return;

        switch (shouldReadNext(16, in)) {
            case READ:
                this.uRL = PackingUtils.unpackString( in );
                break;
            case RETURN:
                return;
            default:
                break;
        }

    }

    /**
     * Every field is preceded by the packed int 42; any other value ends reading after it has been
     * consumed. force skips the first check because the constructor has already read that marker.
     */
    protected void innerReadV1 (GruntInputStream in, boolean force) throws IOException {
        // when forced, the first field marker has already been read
        if (!force) {
            if (in.available() == 0)
                return;
            if (PackingUtils.unpackInt( in ) != 42)
            {
            	return;
            }
        }
        this.gameID = PackingUtils.unpackString( in );

        if (in.available() == 0)
            return;
        if (PackingUtils.unpackInt( in ) != 42)
        {
        	return;
        }
        this.productID = PackingUtils.unpackString( in );

        if (in.available() == 0)
            return;
        if (PackingUtils.unpackInt( in ) != 42)
        {
        	return;
        }
        this.userID = PackingUtils.unpackString( in );

        if (in.available() == 0)
            return;
        if (PackingUtils.unpackInt( in ) != 42)
        {
        	return;
        }
        this.uRL = PackingUtils.unpackString( in );
    }

    @Override
    public void writeData( GruntOutputStream out ) throws IOException {
		// All four fields are written even when empty, each after the marker 16 that innerRead
		// expects.
		out.write(16);
		PackingUtils.packString( out, gameID );
		out.write(16);
		PackingUtils.packString( out, productID );
		out.write(16);
		PackingUtils.packString( out, userID );
		out.write(16);
		PackingUtils.packString( out, uRL );
    }

	@Override
	public void writeDataV1( GruntOutputStream out ) throws IOException {
		// The packed 42 before each field matches innerReadV1, and the first one is the version-1
		// signature the stream constructor looks for.
		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, gameID );
		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, productID );
		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, userID );
		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, uRL );
	}
}
