package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.IOException;

/**
 * Message with no fields. Only the version marker is meaningful, and it is still checked on
 * decode.
 */
public class SuccessResponse extends GruntMessage
{
    private static final String FULL_NAME = "SuccessResponse1";

    /**
     * Nothing needs initialising, because the message has no fields.
     */
    public SuccessResponse()
    {
        super( FULL_NAME );
    }

    public SuccessResponse(GruntInputStream stream_) throws IOException
    {
        super( FULL_NAME, stream_ );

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
                // After the three zero bytes there is nothing else to read. innerReadV1 is called
                // only to record that the message is V1.
                if (stream_.read() == 0 && stream_.read() == 0 && stream_.read() == 0)
                {
                    // Three zero bytes complete the V1 marker.
                    setVersion(GruntVersion.V1);
                    innerReadV1( stream_, true );
                }
            }
            else if (firstByte == 43)
            {
                innerRead( stream_ );
            }
            else
            {
                // An unknown first byte is still rejected, even though the message has no content.
                throw new RuntimeException("Incompatable grunt version '" + firstByte + "'");
            }
        }
    }

    protected void innerRead(GruntInputStream inputStream_)
    {
        // No fields, so nothing to read.
    }

    protected void innerReadV1(GruntInputStream inputStream_, boolean alreadyReadHeader)
    {
        // No fields, so nothing to read.
    }

    @Override
    public void writeData(GruntOutputStream outputStream_)
    {
    }

    @Override
    public void writeDataV1(GruntOutputStream outputStream_)
    {
        // No fields, so nothing to write.
    }
}
