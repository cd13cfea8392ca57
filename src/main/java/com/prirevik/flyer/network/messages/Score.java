/*
 * Carries a score value, its date, a display name, a numeric user ID and a string ID, encoded in a
 * tagged layout or in a V1 layout with a 42 marker before each field. The stream constructor reads
 * one leading byte to pick the reader. Both readers fill the five fields in the same fixed order
 * and stop early on exhausted input, so unread fields keep the zero, epoch or empty-string
 * defaults set first.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public class Score extends GruntMessage
{

    public Score()
    {
        super( FULL_NAME );
        // Boxed zero defaults keep scoreValue and userID non-null; both writers depend on that
        // because the values are auto-unboxed when packed.
        scoreValue = Integer.valueOf( 0);
        scoreDate = new Date( 0L);
        scoreName = "";
        userID = Long.valueOf( 0L);
        facebookID = "";
    }

    public Score( GruntInputStream input )
        throws IOException
    {
        super( FULL_NAME, input );
        scoreValue = Integer.valueOf( 0);
        scoreDate = new Date( 0L);
        scoreName = "";
        userID = Long.valueOf( 0L);
        facebookID = "";
        // No bytes at all means a V1 message with every field at its default.
        if ( input.available() == 0)
        {
            setVersion( GruntVersion.V1 );
        } else
        {
            // 42 marks the V1 layout, 43 the tagged layout
            int version = input.read();
            if ( version == 42 )
            {
                // Reads stop at the first nonzero byte; in that case the bytes read are consumed,
                // no version is set and no field is read.
                if ( input.read() == 0 && input.read() == 0 && input.read() == 0 )
                {
                    setVersion( GruntVersion.V1 );
                    innerReadV1( input, true );
                }
            } else
            if ( version == 43)
                innerRead( input );
            else
                throw new RuntimeException( "Incompatable grunt version '" + version + "'" );
        }
    }

    /**
     * Each field is read only if bytes remain and shouldReadNext(16, input) returns READ. RETURN
     * stops with the later fields at their defaults, and any other result skips just that field.
     */
    protected void innerRead( GruntInputStream input )
        throws IOException
    {
        if ( input.available() == 0 ) 
            return;
        switch ( shouldReadNext( 16, input ) )
        {
        case READ:
            scoreValue = PackingUtils.unpackInt( input);
            break;
        case RETURN:
            return;
        }
        if ( input.available() == 0 ) 
            return;
        switch ( shouldReadNext( 16, input ) )
        {
        case READ:
            scoreDate = new Date( PackingUtils.unpackLong( input));
            break;
        case RETURN:
            return;
        }
        if ( input.available() == 0 ) 
            return;
        switch ( shouldReadNext( 16, input ) )
        {
        case READ:
            scoreName = PackingUtils.unpackString( input);
            break;
        case RETURN:
            return;
        }
        if ( input.available() == 0 ) 
            return;
        switch ( shouldReadNext( 16, input ) )
        {
        case READ:
            // The packed long is boxed into userID, matching the packLong call in writeData.
            userID = Long.valueOf( PackingUtils.unpackLong( input));
            break;
        case RETURN:
            return;
        }
        if ( input.available() == 0 ) 
            return;
        switch ( shouldReadNext( 16, input ) )
        {
        case READ:
            facebookID = PackingUtils.unpackString( input);
            break;
        }
    }

    /**
     * With firstRead true the constructor has consumed the leading marker, so scoreValue is read
     * at once; otherwise a packed 42 must come first. Each following field also needs a packed 42,
     * and a missing marker or an empty stream returns with that field and all later ones at their
     * defaults. For example, a marker of 7 before scoreName is consumed and leaves scoreName,
     * userID and facebookID unread.
     */
    protected void innerReadV1( GruntInputStream input, boolean firstRead )
        throws IOException
    {
        if ( !firstRead && ( input.available() == 0 || PackingUtils.unpackInt( input) != 42) ) return;
        
        scoreValue = PackingUtils.unpackInt( input);
        if ( input.available() == 0 || PackingUtils.unpackInt( input) != 42 ) return;
        scoreDate = new Date( PackingUtils.unpackLong( input));
        if ( input.available() == 0 || PackingUtils.unpackInt( input) != 42 ) return;
        scoreName = PackingUtils.unpackString( input);
        if ( input.available() == 0 || PackingUtils.unpackInt( input) != 42 ) return;
        userID = Long.valueOf( PackingUtils.unpackLong( input));
        if ( input.available() == 0 || PackingUtils.unpackInt( input) != 42 ) return;
        facebookID = PackingUtils.unpackString( input);
    }

    @Override
    public void writeData( GruntOutputStream output )
        throws IOException
    {
        output.write( 16);
        // scoreValue here and userID below must be non-null when writing, because both are
        // auto-unboxed for packing.
        PackingUtils.packInt( output, scoreValue);
        output.write( 16);
        PackingUtils.packLong( output, scoreDate.getTime());
        output.write( 16);
        PackingUtils.packString( output, scoreName);
        output.write( 16);
        PackingUtils.packLong( output, userID);
        output.write( 16);
        PackingUtils.packString( output, facebookID);
    }

    @Override
    public void writeDataV1( GruntOutputStream output )
        throws IOException
    {
        PackingUtils.packInt( output, 42);
        PackingUtils.packInt( output, scoreValue);
        PackingUtils.packInt( output, 42);
        PackingUtils.packLong( output, scoreDate.getTime());
        PackingUtils.packInt( output, 42);
        PackingUtils.packString( output, scoreName);
        PackingUtils.packInt( output, 42);
        PackingUtils.packLong( output, userID);
        // 0x2A is 42 written in hex, the same marker used before every other field, so innerReadV1
        // accepts it.
        PackingUtils.packInt( output, 0x2A);
        PackingUtils.packString( output, facebookID);
    }

    private static final String FULL_NAME = "Score1";
    public Integer   scoreValue;
    public Date         scoreDate;
    public String     scoreName;
    public Long         userID;
    public String     facebookID;
}
