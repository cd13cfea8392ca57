/*
 * Carries eight user-state values (coins, user ID, email, high score, session ID, server time,
 * pending competitions and an ads flag) and converts them to and from two wire layouts chosen by
 * the first byte in the stream constructor. The tagged layout puts a 16 before each field and
 * reads it through shouldReadNext. The V1 layout puts a packed 42 before each field and reads
 * through nested checks. Both readers take the fields strictly in declaration order and stop early
 * at end of input, so fields not reached keep the constructor defaults, and a field inserted
 * anywhere but the end would shift every later one.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class UserInfoUpdate extends GruntMessage
{
    private static final String FULL_NAME = "UserInfoUpdate1";

    /**
     * Both constructors assign a value to every field before any read, so no field is left unset
     * when a read stops early.
     */
    public Integer coinCount;
    /**
     * Read with unpackLong and written with packLong, unlike the int counters, so its type and
     * both calls must change together.
     */
    public Long userID;
    public String userEmail;
    public Integer highScore;
    public Integer sessionID;
    /**
     * A plain Long rather than a Date, so unlike Session's times it is packed as is, with no
     * getTime conversion.
     */
    public Long serverTime;
    public Integer pendingCompetitions;
    public Boolean showAds;

    public UserInfoUpdate()
    {
        super( FULL_NAME );

        // These defaults are what a reader keeps for any field that the stream ends before or
        // skips.
        coinCount = Integer.valueOf( 0 );
        userID = Long.valueOf( 0L );
        userEmail = "";
        highScore = Integer.valueOf( 0 );
        sessionID = Integer.valueOf( 0 );
        serverTime = Long.valueOf( 0L );
        pendingCompetitions = Integer.valueOf( 0 );
        showAds = Boolean.valueOf( false );
    }

    public UserInfoUpdate(GruntInputStream stream_) throws IOException
    {
        super( FULL_NAME, stream_ );

        coinCount = Integer.valueOf( 0 );
        userID = Long.valueOf( 0L );
        userEmail = "";
        highScore = Integer.valueOf( 0 );
        sessionID = Integer.valueOf( 0 );
        serverTime = Long.valueOf( 0L );
        pendingCompetitions = Integer.valueOf( 0 );
        showAds = Boolean.valueOf( false );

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
                    // true skips innerReadV1's check for the leading 42, which the header bytes
                    // have already consumed.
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
        // Each block first needs bytes left and then a READ answer for tag 16. RETURN stops
        // reading and leaves later fields at their defaults; any other answer skips only that
        // field and moves on to the next.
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
                userID = PackingUtils.unpackLong( inputStream_ );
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
                userEmail = PackingUtils.unpackString( inputStream_ );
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
                highScore = PackingUtils.unpackInt( inputStream_ );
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
                serverTime = PackingUtils.unpackLong( inputStream_ );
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
                pendingCompetitions = PackingUtils.unpackInt( inputStream_ );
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
        // The last field needs no RETURN case, because nothing is read after it.
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                showAds = PackingUtils.unpackBoolean( inputStream_ );
                break;
            }
            default:
        };
    }

    /**
     * With alreadyReadHeader false, a leading packed 42 is required first. Each later field is
     * read only when the next packed int is 42, and a mismatch consumes that int and leaves the
     * rest at their defaults. For example, if a 7 arrives after coinCount instead of 42, userID
     * through showAds stay at 0, "" and false.
     */
    protected void innerReadV1(GruntInputStream inputStream_, boolean alreadyReadHeader) throws IOException
    {
        if (alreadyReadHeader || (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42))
        {
            coinCount = PackingUtils.unpackInt( inputStream_ );
            if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
            {
                userID = PackingUtils.unpackLong( inputStream_ );
                if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                {
                    userEmail = PackingUtils.unpackString( inputStream_ );
                    if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                    {
                        highScore = PackingUtils.unpackInt( inputStream_ );
                        if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                        {
                            sessionID = PackingUtils.unpackInt( inputStream_ );
                            if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                            {
                                serverTime = PackingUtils.unpackLong( inputStream_ );
                                if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                {
                                    pendingCompetitions = PackingUtils.unpackInt( inputStream_ );
                                    if (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42)
                                    {
                                        showAds = PackingUtils.unpackBoolean( inputStream_ );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void writeData(GruntOutputStream outputStream_) throws IOException
    {
        // The order must match innerRead exactly: coinCount, userID, userEmail, highScore,
        // sessionID, serverTime, pendingCompetitions, showAds, each after a 16.
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, coinCount );
        outputStream_.write(16);
        PackingUtils.packLong( outputStream_, userID );
        outputStream_.write(16);
        PackingUtils.packString( outputStream_, userEmail );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, highScore );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, sessionID );
        outputStream_.write(16);
        PackingUtils.packLong( outputStream_, serverTime );
        outputStream_.write(16);
        PackingUtils.packInt( outputStream_, pendingCompetitions );
        outputStream_.write(16);
        PackingUtils.packBoolean( outputStream_, showAds );
    }

    @Override
    public void writeDataV1(GruntOutputStream outputStream_) throws IOException
    {
        // Each 42 precedes one field and matches one check in innerReadV1; this first one matches
        // the check made when alreadyReadHeader is false.
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, coinCount );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packLong( outputStream_, userID );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packString( outputStream_, userEmail );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, highScore );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, sessionID );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packLong( outputStream_, serverTime );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, pendingCompetitions );
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packBoolean( outputStream_, showAds );
    }
}
