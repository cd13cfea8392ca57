/*
 * Carries four text fields, gameID, productID, userID and reason, and converts them to and from
 * two wire layouts. The stream constructor looks at the first byte to choose the layout: 42 starts
 * V1 data, which innerReadV1 reads, and 43 starts the tagged data that innerRead reads.
 * writeDataV1 and writeData produce the matching layouts, so the field order must stay the same in
 * all four methods. Fields missing from a stream that ends early keep their empty-string defaults.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class CancelSubscription extends GruntMessage {
    
    private static final String FULL_NAME = "CancelSubscription1";

    public String gameID = "";
    public String productID = "";
    public String userID = "";
    public String reason = "";

    public CancelSubscription( ) {
        super(FULL_NAME);
    }

    public CancelSubscription( GruntInputStream in ) throws IOException {
        super(FULL_NAME, in);

        // When no bytes remain after the base constructor, the message is taken as V1 and all four
        // fields stay empty.
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        }
        else {
            int version = in.read();
            // version 1 data starts with 42 followed by three zero bytes
            if (version == 42) {
                // The bytes 42,0,0,0 are the packed int marker of the first V1 field, so
                // innerReadV1 is called with force set and does not look for that marker again.
                if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
                    setVersion(GruntVersion.V1);
                    innerReadV1(in, true);
                }
            }
            else if (version == 43) {
                innerRead(in);
            }
            else {
                // A leading byte other than 42 or 43 raises an unchecked exception, not an
                // IOException.
                throw new RuntimeException("Incompatable grunt version '" + version + "'");
            }
        }
    }

    /**
     * Before each field, shouldReadNext is given the 16 tag byte that writeData writes ahead of
     * that field. READ unpacks the string, RETURN stops with the later fields unchanged, and any
     * other result leaves the field as it is and moves on.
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

        // If a stream ends after gameID, this check returns and productID, userID and reason stay
        // empty strings.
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
                this.reason = PackingUtils.unpackString( in );
                break;
            case RETURN:
                return;
            default:
                break;
        }

    }

    /**
     * In V1 each field follows a packed int 42 rather than the single byte 16. An empty stream or
     * any other marker value stops reading, and the later fields keep their defaults.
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
        this.reason = PackingUtils.unpackString( in );

    }

    @Override
    public void writeData( GruntOutputStream out ) throws IOException {

		// Each field is written as the tag byte 16 followed by the packed string, in the order
		// innerRead expects.
		out.write(16);
		PackingUtils.packString( out, gameID );

		out.write(16);
		PackingUtils.packString( out, productID );

		out.write(16);
		PackingUtils.packString( out, userID );

		out.write(16);
		PackingUtils.packString( out, reason );

    }

	@Override
	public void writeDataV1( GruntOutputStream out ) throws IOException {

		// The first of these packed 42 markers is what the stream constructor recognises as the
		// 42,0,0,0 start of V1 data.
		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, gameID );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, productID );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, userID );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, reason );

	}

}
