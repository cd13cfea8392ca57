/*
 * Carries a number of coins awarded to a device, with its platform, and converts it to and from
 * two wire layouts. writeData puts a 16 byte before each field, and writeDataV1 puts a packed 42
 * before each. The stream constructor sets defaults, picks a reader by the first byte and stops at
 * the first field the stream lacks. A message without the coin count therefore still decodes, with
 * numCoinsAwarded at 0.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * Message holding a number of coins awarded to a device: deviceID, platform, numCoinsAwarded.
 */
public class CoinsAwarded extends GruntMessage
{
    private static final String FULL_NAME = "CoinsAwarded1";

    public String deviceID;
    public Platform platform;
    public Integer numCoinsAwarded;

    public CoinsAwarded()
    {
        super( FULL_NAME );

        deviceID = "";
        platform = Platform.DEFAULT;
        numCoinsAwarded = Integer.valueOf( 0 );
    }

    public CoinsAwarded(GruntInputStream stream_) throws IOException
    {
        super( FULL_NAME, stream_ );

        // Defaults are set before reading, so an omitted field holds an empty id, Platform.DEFAULT
        // or 0 rather than null.
        deviceID = "";
        platform = Platform.DEFAULT;
        numCoinsAwarded = Integer.valueOf( 0 );

        if (stream_.available() == 0)
        {
            // Empty input stream --> must be version 1 of protocol
            setVersion(GruntVersion.V1);
        }
        else
        {
            // A 42 followed by three zero bytes chooses V1, 43 chooses the 16-marker layout, and
            // any other first byte throws a RuntimeException. If the three bytes after 42 are not
            // all zero, nothing is read.
            int firstByte = stream_.read();
            if (firstByte == 42)
            {
                if (stream_.read() == 0 && stream_.read() == 0 && stream_.read() == 0)
                {
                    setVersion(GruntVersion.V1);
                    // Passing true tells innerReadV1 that the first marker is already consumed, so
                    // it starts with the device id.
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

    /**
     * For each field, returns if available() reports 0, then asks shouldReadNext about marker 16.
     * READ unpacks the field, RETURN ends the read, and anything else leaves the default and moves
     * on.
     */
    protected void innerRead(GruntInputStream inputStream_) throws IOException
    {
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
                // An ordinal out of range, for example -1, gives Platform.DEFAULT rather than an
                // index exception.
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
        // This last switch has no RETURN case because no field follows it.
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                numCoinsAwarded = PackingUtils.unpackInt( inputStream_ );
                break;
            }
            default:
        };
    }

    protected void innerReadV1(GruntInputStream inputStream_, boolean alreadyReadHeader) throws IOException
    {
        // Each deeper field needs bytes left and a packed 42 before it. For example, a V1 stream
        // that ends after the platform leaves numCoinsAwarded at 0.
        if (alreadyReadHeader || (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42))
        {
            deviceID = PackingUtils.unpackString( inputStream_ );
            if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
            {
                int platformOrdinal = PackingUtils.unpackInt( inputStream_ );
                platform = ((platformOrdinal >= 0) && (platformOrdinal < Platform.values().length)) ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
                if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                {
                    numCoinsAwarded = PackingUtils.unpackInt( inputStream_ );
                }
            }
        }
    }

    @Override
    public void writeData(GruntOutputStream outputStream_) throws IOException
    {
        // The order and markers must match innerRead: device id, platform ordinal, then the coin
        // count.
        outputStream_.write(16);
        PackingUtils.packString( outputStream_, deviceID );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, platform.ordinal() );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, numCoinsAwarded );
    }

    @Override
    public void writeDataV1(GruntOutputStream outputStream_) throws IOException
    {
        // Uses the same order as innerReadV1, with each value after a packed 42.
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packString( outputStream_, deviceID );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, platform.ordinal() );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, numCoinsAwarded );
    }
}
