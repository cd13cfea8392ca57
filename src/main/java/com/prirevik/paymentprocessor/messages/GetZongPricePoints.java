/*
 * Carries eight string fields and converts them to and from two layouts: identifiers for the game,
 * product and user, a provider, a country code, and a user name, email and language. The stream
 * constructor reads the first byte and dispatches on it: 42 begins V1 data read by innerReadV1, 43
 * begins tagged data read by innerRead, and anything else throws. writeDataV1 and writeData write
 * the fields in the order the readers expect, so adding or moving a field means changing all four
 * methods together. Every field defaults to an empty string and keeps it when the stream ends
 * first.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class GetZongPricePoints extends GruntMessage {
    
    private static final String FULL_NAME = "GetZongPricePoints1";

    public String gameID = "";
    public String productID = "";
    public String userID = "";
    public String provider = "";
    public String countryCode = "";
    public String userName = "";
    public String userEmail = "";
    public String userLanguage = "";

    public GetZongPricePoints( ) {
        super(FULL_NAME);
    }

    public GetZongPricePoints( GruntInputStream in ) throws IOException {
        super(FULL_NAME, in);

        // When no bytes follow the base constructor, the message is V1 with all eight fields
        // empty.
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        }
        else {
            int version = in.read();
            // version 1 data starts with 42 followed by three zero bytes
            if (version == 42) {
                // These four bytes are the packed 42 marker for gameID in V1 data, so the reader
                // is forced past its own marker check.
                if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
                    setVersion(GruntVersion.V1);
                    innerReadV1(in, true);
                }
            }
            else if (version == 43) {
                innerRead(in);
            }
            else {
                // Unknown leading bytes raise an unchecked RuntimeException, so it passes through
                // callers that handle only IOException.
                throw new RuntimeException("Incompatable grunt version '" + version + "'");
            }
        }
    }

    /**
     * Each shouldReadNext call gets the 16 tag that writeData writes before every field. READ
     * stores the unpacked string, RETURN stops with the later fields untouched, and other results
     * skip the field.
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
                this.provider = PackingUtils.unpackString( in );
                break;
            case RETURN:
                return;
            default:
                break;
        }

        // If a stream ends after provider, then countryCode, userName, userEmail and userLanguage
        // all stay empty strings.
        if (in.available() == 0)
            return;

        switch (shouldReadNext(16, in)) {
            case READ:
                this.countryCode = PackingUtils.unpackString( in );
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
                this.userName = PackingUtils.unpackString( in );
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
                this.userEmail = PackingUtils.unpackString( in );
                break;
            case RETURN:
                return;
            default:
                break;
        }

        // userLanguage is the last field, so a RETURN result falls through to default and the
        // method ends the same way.
        if (in.available() == 0)
            return;

        switch (shouldReadNext(16, in)) {
            case READ:
                this.userLanguage = PackingUtils.unpackString( in );
                break;
            default:
                break;
        }

    }

    /**
     * V1 data needs a packed int 42 before each field. At the first empty stream or failed marker
     * check the method returns, and the remaining fields keep their values.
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
        this.provider = PackingUtils.unpackString( in );

        if (in.available() == 0)
            return;
        if (PackingUtils.unpackInt( in ) != 42)
        {
        	return;
        }
        this.countryCode = PackingUtils.unpackString( in );

        if (in.available() == 0)
            return;
        if (PackingUtils.unpackInt( in ) != 42)
        {
        	return;
        }
        this.userName = PackingUtils.unpackString( in );

        if (in.available() == 0)
            return;
        if (PackingUtils.unpackInt( in ) != 42)
        {
        	return;
        }
        this.userEmail = PackingUtils.unpackString( in );

        if (in.available() == 0)
            return;
        if (PackingUtils.unpackInt( in ) != 42)
        {
        	return;
        }
        this.userLanguage = PackingUtils.unpackString( in );

    }

    @Override
    public void writeData( GruntOutputStream out ) throws IOException {

		// Writes the tag byte 16 and then the packed string, repeated for each field in the order
		// the readers use.
		out.write(16);
		PackingUtils.packString( out, gameID );

		out.write(16);
		PackingUtils.packString( out, productID );

		out.write(16);
		PackingUtils.packString( out, userID );

		out.write(16);
		PackingUtils.packString( out, provider );

		out.write(16);
		PackingUtils.packString( out, countryCode );

		out.write(16);
		PackingUtils.packString( out, userName );

		out.write(16);
		PackingUtils.packString( out, userEmail );

		out.write(16);
		PackingUtils.packString( out, userLanguage );

    }

	@Override
	public void writeDataV1( GruntOutputStream out ) throws IOException {

		// Writes the same eight fields in V1 form, each behind a packed int 42 instead of the
		// single byte 16.
		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, gameID );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, productID );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, userID );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, provider );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, countryCode );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, userName );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, userEmail );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, userLanguage );

	}

}
