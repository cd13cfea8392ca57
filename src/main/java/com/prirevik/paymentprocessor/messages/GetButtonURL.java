/*
 * Carries seven string fields and a timestamp and converts them to and from a V1 layout and a
 * tagged layout. The stream constructor reads the first byte to choose between them, 42 for
 * innerReadV1 and 43 for innerRead. writeDataV1 and writeData emit the same fields in the same
 * order, ending with time. Reading stops at the end of the stream, so any field not present keeps
 * its default: an empty string, "en" for userLanguage, or the epoch for time.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public class GetButtonURL extends GruntMessage {
    
    private static final String FULL_NAME = "GetButtonURL1";

    public String gameID = "";
    public String productID = "";
    public String userID = "";
    public String userName = "";
    public String userEmail = "";
    /**
     * Unlike the other strings, this defaults to "en", and it keeps that value when a stream ends
     * before the language field.
     */
    public String userLanguage = "en";
    public String callbackURL = "";
    /**
     * Defaults to the epoch, Date(0L). On the wire it is the packed long millisecond count from
     * getTime, and readers rebuild it with new Date(long).
     */
    public Date time = new Date(0L);

    public GetButtonURL( ) {
        super(FULL_NAME);
    }

    public GetButtonURL( GruntInputStream in ) throws IOException {
        super(FULL_NAME, in);

        // When nothing remains, the message is treated as V1 and every field keeps its default.
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        }
        else {
            int version = in.read();
            // version 1 data starts with 42 followed by three zero bytes
            if (version == 42) {
                // The && chain reads the next three bytes in order and stops at the first non-zero
                // byte. Only all zeros complete the 42,0,0,0 marker of the first V1 field, which
                // is why innerReadV1 gets force=true.
                if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
                    setVersion(GruntVersion.V1);
                    innerReadV1(in, true);
                }
            }
            else if (version == 43) {
                innerRead(in);
            }
            else {
                throw new RuntimeException("Incompatable grunt version '" + version + "'");
            }
        }
    }

    /**
     * Every field, the timestamp included, is preceded by the byte 16 that shouldReadNext
     * examines. READ consumes the value, RETURN ends reading early, and any other result keeps the
     * current field and goes on to the next.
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

        if (in.available() == 0)
            return;

        switch (shouldReadNext(16, in)) {
            case READ:
                this.userLanguage = PackingUtils.unpackString( in );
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
                this.callbackURL = PackingUtils.unpackString( in );
                break;
            case RETURN:
                return;
            default:
                break;
        }

        // time is the last field, so RETURN needs no case of its own: falling through to default
        // ends the method too.
        if (in.available() == 0)
            return;

        switch (shouldReadNext(16, in)) {
            case READ:
                // Rebuilds the timestamp from the packed long that writeData produced from
                // time.getTime().
                this.time = new Date(PackingUtils.unpackLong( in ));
                break;
            default:
                break;
        }

    }

    /**
     * Each V1 field follows a packed int 42, and an empty stream or a different marker ends
     * reading. For example, a stream holding only gameID and productID leaves userLanguage as "en"
     * and time at the epoch.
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

        if (in.available() == 0)
            return;
        if (PackingUtils.unpackInt( in ) != 42)
        {
        	return;
        }
        this.callbackURL = PackingUtils.unpackString( in );

        if (in.available() == 0)
            return;
        if (PackingUtils.unpackInt( in ) != 42)
        {
        	return;
        }
        this.time = new Date(PackingUtils.unpackLong( in ));

    }

    @Override
    public void writeData( GruntOutputStream out ) throws IOException {

		out.write(16);
		PackingUtils.packString( out, gameID );

		out.write(16);
		PackingUtils.packString( out, productID );

		out.write(16);
		PackingUtils.packString( out, userID );

		out.write(16);
		PackingUtils.packString( out, userName );

		out.write(16);
		PackingUtils.packString( out, userEmail );

		out.write(16);
		PackingUtils.packString( out, userLanguage );

		out.write(16);
		PackingUtils.packString( out, callbackURL );

        // The timestamp goes last as milliseconds; a reader whose stream ends before it keeps time
        // at the epoch.
        out.write(16);
        PackingUtils.packLong( out, time.getTime() );

    }

	@Override
	public void writeDataV1( GruntOutputStream out ) throws IOException {

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, gameID );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, productID );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, userID );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, userName );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, userEmail );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, userLanguage );

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, callbackURL );

        // Uses the same millisecond encoding as writeData, but behind the V1 int marker instead of
        // the byte 16.
        PackingUtils.packInt( out, 42 );
        PackingUtils.packLong( out, time.getTime() );

	}

}
