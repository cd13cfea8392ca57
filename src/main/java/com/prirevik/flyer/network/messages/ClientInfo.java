/*
 * Carries a client's device id and platform, converting them to and from two wire layouts.
 * writeData puts a 16 byte before each field, and writeDataV1 puts a packed 42 before each. The
 * stream constructor chooses the reader by the first byte, and fields the stream does not reach
 * keep their defaults.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/**
 * Message a client sends when it starts, naming its device and platform.
 */
public class ClientInfo extends GruntMessage
{
    private static final String FULL_NAME = "ClientInfo1";

    public String deviceID;
    public Platform platform;

    public ClientInfo()
    {
        super( FULL_NAME );

        deviceID = "";
        platform = Platform.DEFAULT;
    }

    public ClientInfo(GruntInputStream stream_) throws IOException
    {
        super( FULL_NAME, stream_ );

        // Set before reading, so an omitted field holds an empty id or Platform.DEFAULT rather
        // than being left null.
        deviceID = "";
        platform = Platform.DEFAULT;

        if (stream_.available() == 0)
        {
            // Empty input stream --> must be version 1 of protocol
            setVersion(GruntVersion.V1);
        }
        else
        {
            // A 42 followed by three zero bytes selects V1, and 43 selects the 16-marker layout;
            // any other byte throws. If a byte after 42 is non-zero, the reads stop there,
            // setVersion is skipped and the defaults remain.
            int firstByte = stream_.read();
            if (firstByte == 42)
            {
                if (stream_.read() == 0 && stream_.read() == 0 && stream_.read() == 0)
                {
                    setVersion(GruntVersion.V1);
                    // Passing true tells innerReadV1 that those bytes already served as its first
                    // marker, so it reads the device id at once.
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
        // READ from shouldReadNext unpacks the field, RETURN ends the read, and any other answer
        // keeps the default and moves on to the platform.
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
                // An out-of-range ordinal, for example -1, falls back to Platform.DEFAULT instead
                // of throwing ArrayIndexOutOfBoundsException.
                platform = ((platformOrdinal >= 0) && (platformOrdinal < Platform.values().length)) ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
                break;
            }
            default:
        };
    }

    protected void innerReadV1(GruntInputStream inputStream_, boolean alreadyReadHeader) throws IOException
    {
        // With alreadyReadHeader false, the first packed int must be 42 before the id is read. The
        // platform then needs bytes left and another 42, or it stays at its default.
        if (alreadyReadHeader || (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42))
        {
            deviceID = PackingUtils.unpackString( inputStream_ );
            if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
            {
                int platformOrdinal = PackingUtils.unpackInt( inputStream_ );
                platform = ((platformOrdinal >= 0) && (platformOrdinal < Platform.values().length)) ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
            }
        }
    }

    @Override
    public void writeData(GruntOutputStream outputStream_) throws IOException
    {
        // The order must match innerRead: a 16 byte, then the device id, then a 16 byte, then the
        // platform ordinal.
        outputStream_.write(16);
        PackingUtils.packString( outputStream_, deviceID );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, platform.ordinal() );
    }

    @Override
    public void writeDataV1(GruntOutputStream outputStream_) throws IOException
    {
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packString( outputStream_, deviceID );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, platform.ordinal() );
    }
}
