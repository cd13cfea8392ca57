/*
 * Carries one integer rank and converts it to and from two wire layouts. The stream constructor
 * picks the layout from the first byte: 42 followed by three zero bytes selects the V1 layout read
 * by innerReadV1, 43 selects the tagged layout read by innerRead, and any other byte throws.
 * writeData and writeDataV1 produce these same two layouts, so each writer must stay in step with
 * its reader.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class ScoreSubmitResponse extends GruntMessage
{
    private static final String FULL_NAME = "ScoreSubmitResponse1";

    /**
     * Holds 0 whenever the input ends before the field or the field is not read.
     */
    public Integer rank;

    public ScoreSubmitResponse()
    {
        super( FULL_NAME );

        rank = Integer.valueOf( 0 );
    }

    public ScoreSubmitResponse(GruntInputStream stream_) throws IOException
    {
        super( FULL_NAME, stream_ );

        rank = Integer.valueOf( 0 );

        if (stream_.available() == 0)
        {
            // Empty input stream --> must be version 1 of protocol
            setVersion(GruntVersion.V1);
        }
        else
        {
            // Read the first byte: the V1 marker (42) or the V2 marker (43).
            int firstByte = stream_.read();
            if (firstByte == 42)
            {
                if (stream_.read() == 0 && stream_.read() == 0 && stream_.read() == 0)
                {
                    // Three zero bytes complete the V1 marker.
                    setVersion(GruntVersion.V1);
                    // Passing true skips innerReadV1's check for the leading 42, which the four
                    // header bytes above have already consumed.
                    innerReadV1( stream_, true );
                }
            }
            else if (firstByte == 43)
            {
                innerRead( stream_ );
            }
            else
            {
                throw new RuntimeException("Incompatable grunt version '" + firstByte + "'");
            }
        }
    }

    protected void innerRead(GruntInputStream inputStream_) throws IOException
    {
        if (inputStream_.available() == 0)
            return;
        // Only a READ answer for tag 16 consumes the packed int; any other answer leaves rank at
        // 0.
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                rank = PackingUtils.unpackInt( inputStream_ );
                break;
            }
            default:
        };
    }

    protected void innerReadV1(GruntInputStream inputStream_, boolean alreadyReadHeader) throws IOException
    {
        if (alreadyReadHeader || (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42))
        {
            rank = PackingUtils.unpackInt( inputStream_ );
        }
    }

    @Override
    public void writeData(GruntOutputStream outputStream_) throws IOException
    {
        // This 16 is the tag innerRead hands to shouldReadNext, so changing one side alone breaks
        // decoding.
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, rank );
    }

    @Override
    public void writeDataV1(GruntOutputStream outputStream_) throws IOException
    {
        // This leading 42 is what innerReadV1 checks when it is called with alreadyReadHeader
        // false.
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, rank );
    }
}
