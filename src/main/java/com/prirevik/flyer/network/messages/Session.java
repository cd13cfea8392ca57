/*
 * Holds one session record (device ID, platform, start and end times, session ID) and converts it
 * to and from two wire layouts chosen by the first byte in the stream constructor. In the tagged
 * layout each field follows a 16 and is gated by shouldReadNext. In the V1 layout each field
 * follows a packed 42, and the reads nest, so a missing marker stops decoding. Any field not
 * reached keeps the default set in the constructors. Sessions reuses these fields and calls
 * innerReadV1 and writeDataV1 directly for each nested session.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public class Session extends GruntMessage
{
    private static final String FULL_NAME = "Session1";

    public String deviceID;
    /**
     * Sent as its ordinal, so reordering the Platform constants changes the meaning of values
     * already encoded.
     */
    public Platform platform;
    public Date startTime;
    public Date endTime;
    public Integer sessionID;

    public Session()
    {
        super( FULL_NAME );

        deviceID = "";
        platform = Platform.DEFAULT;
        // Both times default to new Date(0L), the epoch, which is what a reader keeps for a time
        // the stream never supplies.
        startTime = new Date(0L);
        endTime = new Date(0L);
        sessionID = Integer.valueOf( 0 );
    }

    public Session(GruntInputStream stream_) throws IOException
    {
        super( FULL_NAME, stream_ );

        deviceID = "";
        platform = Platform.DEFAULT;
        startTime = new Date(0L);
        endTime = new Date(0L);
        sessionID = Integer.valueOf( 0 );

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
                    // true tells innerReadV1 that the leading 42 is already consumed; Sessions
                    // passes false because nested sessions still carry it.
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
        // Each field first needs bytes left and then a READ answer for tag 16. RETURN ends the
        // read and leaves later fields at their defaults; any other answer skips just that field.
        if (inputStream_.available() == 0)
            return;
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                deviceID = PackingUtils.unpackString( inputStream_ );
                break;
            }
            case RETURN:
            {
                return;
            }
            default:
        };
        if (inputStream_.available() == 0)
            return;
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                int platformOrdinal = PackingUtils.unpackInt( inputStream_ );
                // An ordinal outside 0 to values().length-1 maps to Platform.DEFAULT instead of
                // throwing; for example, both -1 and a value equal to the number of constants
                // become DEFAULT.
                platform = ((platformOrdinal >= 0) && (platformOrdinal < Platform.values().length)) ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
                break;
            }
            case RETURN:
            {
                return;
            }
            default:
        };
        if (inputStream_.available() == 0)
            return;
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                // The packed long is epoch milliseconds, the same value that writeData takes from
                // getTime.
                startTime = new Date(PackingUtils.unpackLong( inputStream_ ));
                break;
            }
            case RETURN:
            {
                return;
            }
            default:
        };
        if (inputStream_.available() == 0)
            return;
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                endTime = new Date(PackingUtils.unpackLong( inputStream_ ));
                break;
            }
            case RETURN:
            {
                return;
            }
            default:
        };
        if (inputStream_.available() == 0)
            return;
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                sessionID = PackingUtils.unpackInt( inputStream_ );
                break;
            }
            default:
        };
    }

    protected void innerReadV1(GruntInputStream inputStream_, boolean alreadyReadHeader) throws IOException
    {
        if (alreadyReadHeader || (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42))
        {
            deviceID = PackingUtils.unpackString( inputStream_ );
            // Each condition checks for remaining input and also consumes a packed int. If that
            // int is not 42, it is still consumed, and every later field keeps its default.
            if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
            {
                int platformOrdinal = PackingUtils.unpackInt( inputStream_ );
                platform = ((platformOrdinal >= 0) && (platformOrdinal < Platform.values().length)) ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
                if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                {
                    startTime = new Date(PackingUtils.unpackLong( inputStream_ ));
                    if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                    {
                        endTime = new Date(PackingUtils.unpackLong( inputStream_ ));
                        if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                        {
                            sessionID = PackingUtils.unpackInt( inputStream_ );
                        }
                    }
                }
            }
        }
    }

    @Override
    public void writeData(GruntOutputStream outputStream_) throws IOException
    {
        // The field order here must match innerRead: deviceID, platform, startTime, endTime,
        // sessionID, each after a 16.
        outputStream_.write(16);
        PackingUtils.packString( outputStream_, deviceID );
        outputStream_.write(16);
        // A null platform or null time throws NullPointerException here, because ordinal and
        // getTime are called on the field directly.
        PackingUtils.packInt( outputStream_, platform.ordinal() );
        outputStream_.write(16);
        PackingUtils.packLong( outputStream_, startTime.getTime() );
        outputStream_.write(16);
        PackingUtils.packLong( outputStream_, endTime.getTime() );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, sessionID );
    }

    @Override
    public void writeDataV1(GruntOutputStream outputStream_) throws IOException
    {
        // A nested session within Sessions V1 also begins with this 42. Sessions.innerReadV1 reads
        // it with alreadyReadHeader false, which consumes that marker.
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packString( outputStream_, deviceID );
        // Each later field gets its own 42, matching one nested check in innerReadV1.
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, platform.ordinal() );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packLong( outputStream_, startTime.getTime() );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packLong( outputStream_, endTime.getTime() );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, sessionID );
    }
}
