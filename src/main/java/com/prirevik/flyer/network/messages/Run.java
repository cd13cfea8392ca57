/*
 * Carries the record of one finished run and converts it to and from two wire layouts. writeData
 * puts a single 16 byte before every field, while writeDataV1 puts a packed 42 before each. The
 * stream constructor sets every field to a default, then chooses a reader by the first byte. Both
 * readers stop at the first field the stream lacks, so a shorter message still decodes, with the
 * fields it never reached left at their defaults. A new field has to be added at the same position
 * in both writers and both readers.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

/**
 * Message holding one finished run. The V2 and V1 readers and writers keep the order of Runs:
 * deviceID, platform, sessionID, startTime, endTime, duration, score, xPos, kills, causeOfDeath,
 * coinCount, timesPaused, lifeRingsUsed, then the shotguns, bombs, automatics and shields used.
 */
public class Run extends GruntMessage
{
    /**
     * The name handed to GruntMessage for this message type. Both constructors pass it, so a
     * message built here and one decoded from a stream carry the same name.
     */
    private static final String FULL_NAME = "Run1";

    public String deviceID;
    public Platform platform;
    public Integer sessionID;
    /**
     * Both timestamps travel as longs from Date.getTime(), which are milliseconds since the epoch,
     * and are rebuilt with new Date(long) on read.
     */
    public Date startTime;
    public Date endTime;
    /**
     * Unlike the two timestamps, duration is sent as a bare packed long and stays a Long here;
     * nothing in this class checks it against endTime minus startTime.
     */
    public Long duration;
    public Integer score;
    public Integer xPos;
    public Integer kills;
    public String causeOfDeath;
    public Integer coinCount;
    public Integer timesPaused;
    public Integer lifeRingsUsed;
    public Integer numShotgunsUsed;
    public Integer numBombsUsed;
    public Integer numAutomaticsUsed;
    public Integer numShieldsUsed;

    /**
     * Builds an empty run for sending. Every field gets a non-null default, so both writers can
     * run on an instance where the caller set only some fields.
     */
    public Run()
    {
        super( FULL_NAME );

        deviceID = "";
        platform = Platform.DEFAULT;
        sessionID = Integer.valueOf( 0 );
        startTime = new Date(0L);
        endTime = new Date(0L);
        duration = Long.valueOf( 0L );
        score = Integer.valueOf( 0 );
        xPos = Integer.valueOf( 0 );
        kills = Integer.valueOf( 0 );
        causeOfDeath = "";
        coinCount = Integer.valueOf( 0 );
        timesPaused = Integer.valueOf( 0 );
        lifeRingsUsed = Integer.valueOf( 0 );
        numShotgunsUsed = Integer.valueOf( 0 );
        numBombsUsed = Integer.valueOf( 0 );
        numAutomaticsUsed = Integer.valueOf( 0 );
        numShieldsUsed = Integer.valueOf( 0 );
    }

    public Run(GruntInputStream stream_) throws IOException
    {
        super( FULL_NAME, stream_ );

        // These are the same defaults as the no-argument constructor, set before reading so that
        // any field the stream does not reach holds a value, not null.
        deviceID = "";
        platform = Platform.DEFAULT;
        sessionID = Integer.valueOf( 0 );
        startTime = new Date(0L);
        endTime = new Date(0L);
        duration = Long.valueOf( 0L );
        score = Integer.valueOf( 0 );
        xPos = Integer.valueOf( 0 );
        kills = Integer.valueOf( 0 );
        causeOfDeath = "";
        coinCount = Integer.valueOf( 0 );
        timesPaused = Integer.valueOf( 0 );
        lifeRingsUsed = Integer.valueOf( 0 );
        numShotgunsUsed = Integer.valueOf( 0 );
        numBombsUsed = Integer.valueOf( 0 );
        numAutomaticsUsed = Integer.valueOf( 0 );
        numShieldsUsed = Integer.valueOf( 0 );

        if (stream_.available() == 0)
        {
            // Empty input stream --> must be version 1 of protocol
            setVersion(GruntVersion.V1);
        }
        else
        {
            // The first byte after the superclass header picks the layout. A 42 followed by three
            // zero bytes means V1, 43 means the 16-marker layout, and any other value throws a
            // RuntimeException naming that byte.
            int firstByte = stream_.read();
            if (firstByte == 42)
            {
                // The three reads short-circuit, so a non-zero byte stops reading at once. In that
                // case setVersion is not called and no field is read, leaving every default.
                if (stream_.read() == 0 && stream_.read() == 0 && stream_.read() == 0)
                {
                    setVersion(GruntVersion.V1);
                    // Those four bytes already take the place of V1's first 42 marker, so passing
                    // true makes innerReadV1 read the device id straight away instead of looking
                    // for the marker again.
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
     * Reads fields in the writeData order. Before each one it returns if available() reports 0,
     * then asks shouldReadNext about marker 16. READ unpacks the field, RETURN stops the whole
     * read, and any other answer leaves that field at its default and goes on to the next.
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
                // The ordinal is bounds-checked against Platform.values(), so an out-of-range
                // value such as -1, or one past the last constant, gives Platform.DEFAULT rather
                // than an ArrayIndexOutOfBoundsException.
                platform = ((platformOrdinal >= 0) && (platformOrdinal < Platform.values().length)) ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
                break;
            }
            case RETURN:
            {
                return;
            }
            default:
        };
        // This check between fields lets a stream that ends early still decode. For example, a
        // message holding only deviceID and platform returns here, and sessionID stays 0.
        if (inputStream_.available() == 0)
            return;
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                sessionID = PackingUtils.unpackInt( inputStream_ );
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
                // The long read here is milliseconds since the epoch, the value writeData got from
                // startTime.getTime().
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
                // endTime follows startTime and is decoded the same way. A message ending between
                // them sets startTime but keeps endTime at the epoch.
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
                // Stored as a Long with no conversion, matching packLong in both writers.
                duration = PackingUtils.unpackLong( inputStream_ );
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
                // From here on the fields are mostly counters read with unpackInt, in the order
                // score, xPos, kills, with causeOfDeath the one string among them.
                score = PackingUtils.unpackInt( inputStream_ );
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
                xPos = PackingUtils.unpackInt( inputStream_ );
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
                kills = PackingUtils.unpackInt( inputStream_ );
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
                // The second string field, read with unpackString at the same position where
                // writeData packs it, after kills and before coinCount.
                causeOfDeath = PackingUtils.unpackString( inputStream_ );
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
                coinCount = PackingUtils.unpackInt( inputStream_ );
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
                timesPaused = PackingUtils.unpackInt( inputStream_ );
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
                // For example, a stream ending after lifeRingsUsed returns at the next available()
                // check, leaving all four item counts at 0.
                lifeRingsUsed = PackingUtils.unpackInt( inputStream_ );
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
                // The four item counts (shotguns, bombs, automatics and shields) come last in
                // every layout, so a message that stops early loses them first.
                numShotgunsUsed = PackingUtils.unpackInt( inputStream_ );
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
                numBombsUsed = PackingUtils.unpackInt( inputStream_ );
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
                numAutomaticsUsed = PackingUtils.unpackInt( inputStream_ );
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
        // The last field has no RETURN case, since nothing follows it; either way the method ends
        // here.
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                numShieldsUsed = PackingUtils.unpackInt( inputStream_ );
                break;
            }
            default:
        };
    }

    /**
     * Reads the V1 layout, where every field follows a packed 42. Each level of nesting reads the
     * next marker only while available() is non-zero and the marker equals 42. The first failure
     * ends the read and leaves every later field at its default.
     */
    protected void innerReadV1(GruntInputStream inputStream_, boolean alreadyReadHeader) throws IOException
    {
        // With alreadyReadHeader false, the first marker must be read and checked here. With true,
        // as the stream constructor passes, the device id is read directly.
        if (alreadyReadHeader || (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42))
        {
            deviceID = PackingUtils.unpackString( inputStream_ );
            if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
            {
                int platformOrdinal = PackingUtils.unpackInt( inputStream_ );
                // The same range check as innerRead: an unknown ordinal falls back to
                // Platform.DEFAULT.
                platform = ((platformOrdinal >= 0) && (platformOrdinal < Platform.values().length)) ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
                if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                {
                    sessionID = PackingUtils.unpackInt( inputStream_ );
                    if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                    {
                        // V1 also carries timestamps as epoch milliseconds, so startTime and
                        // endTime decode the same way in both layouts.
                        startTime = new Date(PackingUtils.unpackLong( inputStream_ ));
                        if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                        {
                            endTime = new Date(PackingUtils.unpackLong( inputStream_ ));
                            if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                            {
                                duration = PackingUtils.unpackLong( inputStream_ );
                                if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                {
                                    score = PackingUtils.unpackInt( inputStream_ );
                                    if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                    {
                                        xPos = PackingUtils.unpackInt( inputStream_ );
                                        if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                        {
                                            kills = PackingUtils.unpackInt( inputStream_ );
                                            if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                            {
                                                causeOfDeath = PackingUtils.unpackString( inputStream_ );
                                                // If the marker read here is not 42, the read ends
                                                // after causeOfDeath, and the seven remaining
                                                // counts, coinCount through numShieldsUsed, keep 0.
                                                if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                                {
                                                    coinCount = PackingUtils.unpackInt( inputStream_ );
                                                    if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                                    {
                                                        timesPaused = PackingUtils.unpackInt( inputStream_ );
                                                        if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                                        {
                                                            lifeRingsUsed = PackingUtils.unpackInt( inputStream_ );
                                                            if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                                            {
                                                                numShotgunsUsed = PackingUtils.unpackInt( inputStream_ );
                                                                if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                                                {
                                                                    numBombsUsed = PackingUtils.unpackInt( inputStream_ );
                                                                    if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                                                    {
                                                                        numAutomaticsUsed = PackingUtils.unpackInt( inputStream_ );
                                                                        if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                                                        {
                                                                            // The deepest level: numShieldsUsed is set only if
                                                                            // every earlier marker matched.
                                                                            numShieldsUsed = PackingUtils.unpackInt( inputStream_ );
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * For each field, writes one 16 byte with write() and then the packed value, in the order
     * innerRead expects. Changing the order or dropping a marker here misaligns decoding on the
     * reading side.
     */
    @Override
    public void writeData(GruntOutputStream outputStream_) throws IOException
    {
        outputStream_.write(16);
        PackingUtils.packString( outputStream_, deviceID );
        outputStream_.write(16);
        // The platform is sent as its enum ordinal, so reordering Platform's constants changes
        // what readers decode.
        PackingUtils.packInt( outputStream_, platform.ordinal() );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, sessionID );
        outputStream_.write(16);
        // getTime() gives epoch milliseconds. A null startTime or endTime here throws
        // NullPointerException, which the constructors' defaults avoid.
        PackingUtils.packLong( outputStream_, startTime.getTime() );
        outputStream_.write(16);
        PackingUtils.packLong( outputStream_, endTime.getTime() );
        outputStream_.write(16);
        // duration goes out as a long, the same width that innerRead reads back with unpackLong.
        PackingUtils.packLong( outputStream_, duration );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, score );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, xPos );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, kills );
        outputStream_.write(16);
        PackingUtils.packString( outputStream_, causeOfDeath );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, coinCount );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, timesPaused );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, lifeRingsUsed );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, numShotgunsUsed );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, numBombsUsed );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, numAutomaticsUsed );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, numShieldsUsed );
    }

    /**
     * Writes the V1 layout: a packed 42 via packInt before each field, where writeData would put a
     * 16 marker, in innerReadV1's nesting order.
     */
    @Override
    public void writeDataV1(GruntOutputStream outputStream_) throws IOException
    {
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packString( outputStream_, deviceID );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, platform.ordinal() );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, sessionID );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packLong( outputStream_, startTime.getTime() );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packLong( outputStream_, endTime.getTime() );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packLong( outputStream_, duration );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, score );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, xPos );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, kills );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packString( outputStream_, causeOfDeath );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, coinCount );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, timesPaused );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, lifeRingsUsed );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, numShotgunsUsed );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, numBombsUsed );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, numAutomaticsUsed );
        PackingUtils.packInt( outputStream_, 42 );
        // The last marker and value. With all seventeen fields written, a V1 reader sets every
        // field.
        PackingUtils.packInt( outputStream_, numShieldsUsed );
    }
}
