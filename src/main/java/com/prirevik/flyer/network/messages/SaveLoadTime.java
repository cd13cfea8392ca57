/*
 * Carries one device ID with a start and end time and encodes it in either a tagged layout or a V1
 * layout with a 42 marker before each field. The stream constructor reads one leading byte to
 * choose the reader. Each reader fills the fields in order, leaving any field it does not reach at
 * the empty-string or epoch default set beforehand.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public class SaveLoadTime extends GruntMessage
{

    public SaveLoadTime()
    {
        super( FULL_NAME );
        // Defaults are an empty device ID and Date(0L), the epoch, for both times; the writers
        // call getTime() on the dates, so those fields must stay non-null.
        deviceID = "";
        startTime = new Date( 0L);
        endTime = new Date( 0L);
    }

    public SaveLoadTime( GruntInputStream input )
        throws IOException
    {
        super( FULL_NAME, input );
        deviceID = "";
        startTime = new Date( 0L);
        endTime = new Date( 0L);
        // Empty input is taken as a V1 message that keeps all defaults.
        if ( input.available() == 0 )
        {
            setVersion( GruntVersion.V1 );
        } else
        {
            // 42 marks the V1 layout, 43 the tagged layout
            int version = input.read();
            if ( version == 42 )
            {
                // Short-circuit reads: a 42 not followed by three zero bytes consumes what was
                // read, sets no version and keeps the defaults.
                if ( input.read() == 0 && input.read() == 0 && input.read() == 0 )
                {
                    setVersion( GruntVersion.V1 );
                    innerReadV1( input, true );
                }
            } else
            if ( version == 43 )
                innerRead( input );
            else
                throw new RuntimeException( "Incompatable grunt version '" + version + "'" );
        }
    }

    /**
     * Reads the fields in the order writeData emits them, checking for bytes and a 16 tag before
     * each. A result other than READ or RETURN skips that field and moves on, while RETURN keeps
     * every later field at its default.
     */
    protected void innerRead( GruntInputStream input )
        throws IOException
    {
        if ( input.available() == 0 ) 
            return;
        switch ( shouldReadNext( 16, input ) )
        {
        case READ:
            deviceID = PackingUtils.unpackString( input);
            break;

        case RETURN:
            return;
        }
        if( input.available() == 0)
            return;
        switch( shouldReadNext( 16, input))
        {
            case READ:
                startTime = new Date( PackingUtils.unpackLong( input));
                break;

            case RETURN:
                return;
            
        }
        if( input.available() == 0)
            return;
        // The last switch has no RETURN case because nothing follows endTime, so returning and
        // falling through end the same way.
        switch( shouldReadNext( 16, input))
        {
            case READ:
            endTime = new Date( PackingUtils.unpackLong( input));
            break;
        }
    }

    /**
     * skip plays the role firstRead plays in the other messages: true means the caller already
     * consumed the leading marker. Each later field needs its own packed 42 first, so a message
     * cut off after deviceID keeps both times at the epoch.
     */
    protected void innerReadV1( GruntInputStream input, boolean skip )
        throws IOException
    {
        if ( !skip && ( input.available() == 0 || PackingUtils.unpackInt( input) != 42 ) ) 
            return;
        deviceID = PackingUtils.unpackString( input);
        if( input.available() == 0 || PackingUtils.unpackInt( input) != 42)
            return;
        startTime = new Date( PackingUtils.unpackLong( input));
        if( input.available() == 0 || PackingUtils.unpackInt( input) != 42)
            return;
        endTime = new Date( PackingUtils.unpackLong( input));
    }

    @Override
    public void writeData( GruntOutputStream output )
        throws IOException
    {
        // Each field is preceded by a 16 tag, the value innerRead passes to shouldReadNext.
        output.write( 16);
        PackingUtils.packString( output, deviceID);
        output.write( 16);
        PackingUtils.packLong( output, startTime.getTime());
        output.write( 16);
        PackingUtils.packLong( output, endTime.getTime());
    }

    @Override
    public void writeDataV1( GruntOutputStream output )
        throws IOException
    {
        // A packed 42 precedes every field, matching the three marker checks in innerReadV1.
        PackingUtils.packInt( output, 42);
        PackingUtils.packString( output, deviceID);
        PackingUtils.packInt( output, 42);
        PackingUtils.packLong( output, startTime.getTime());
        PackingUtils.packInt( output, 42);
        PackingUtils.packLong( output, endTime.getTime());
    }

    private static final String FULL_NAME = "SaveLoadTime1";
    public String    deviceID;
    public Date        startTime;
    public Date        endTime;
}
