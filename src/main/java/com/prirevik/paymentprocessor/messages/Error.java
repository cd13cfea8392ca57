/*
 * Holds a single message string and converts it to and from two layouts: V1, a packed int 42
 * followed by the string, and the tagged layout, the byte 16 followed by the string. The stream
 * constructor picks the layout from the first byte, 42 or 43, and an empty stream leaves message
 * as an empty string.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * Inside this package the simple name Error refers to this class rather than java.lang.Error, so
 * code here that needs the JVM type must qualify it.
 */
public class Error extends GruntMessage {
    
    private static final String FULL_NAME = "Error1";

    public String message = "";

    public Error( ) {
        super(FULL_NAME);
    }

    public Error( GruntInputStream in ) throws IOException {
        super(FULL_NAME, in);

        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        }
        else {
            int version = in.read();
            // version 1 data starts with 42 followed by three zero bytes
            if (version == 42) {
                // The 42,0,0,0 bytes are also the marker of the first field, so innerReadV1 is
                // told to skip reading it.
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

    protected void innerRead (GruntInputStream in) throws IOException {
        if (in.available() == 0)
            return;

        // With only one field, RETURN and any other result besides READ both leave message
        // unchanged, so no separate RETURN case is needed.
        switch (shouldReadNext(16, in)) {
            case READ:
                this.message = PackingUtils.unpackString( in );
                break;
            default:
                break;
        }

    }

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
        this.message = PackingUtils.unpackString( in );

    }

    @Override
    public void writeData( GruntOutputStream out ) throws IOException {

		out.write(16);
		PackingUtils.packString( out, message );

    }

	@Override
	public void writeDataV1( GruntOutputStream out ) throws IOException {

		PackingUtils.packInt( out, 42 );
		PackingUtils.packString( out, message );

	}

}
