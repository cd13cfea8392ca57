/*
 * Carries a list of Session records and converts it to and from two wire layouts. The tagged
 * layout wraps a count and five columns in an input or output group. After the count, each column
 * holds one field for every session in list order, so two sessions give both device IDs, then both
 * platform ordinals, and so on. The V1 layout writes a 42 and the count, then writes each session
 * whole through Session.writeDataV1 and reads it back through Session.innerReadV1.
 * checkRepeatedSize bounds the count against the remaining input before any list is sized.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Sessions extends GruntMessage
{
    private static final String FULL_NAME = "Sessions1";

    /**
     * A raw list whose elements are cast to Session when written, so adding any other type throws
     * ClassCastException in writeData or writeDataV1.
     */
    public List sessions;

    public Sessions()
    {
        super( FULL_NAME );

        // Starts empty, so a message read from an empty stream, or one that lacks the sessions
        // field, holds no sessions.
        sessions = new ArrayList(0);
    }

    public Sessions(GruntInputStream stream_) throws IOException
    {
        super( FULL_NAME, stream_ );

        sessions = new ArrayList(0);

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
        switch (shouldReadNext( 16, inputStream_ ))
        {
            case READ:
            {
                // Entered before the count is unpacked, matching writeData, which also enters a
                // group before packing the size.
                inputStream_.enterGroup();
                final int repeatedSize = PackingUtils.unpackInt( inputStream_ );
                checkRepeatedSize( repeatedSize, inputStream_ );
                // Every session is created with defaults first, so a column the stream does not
                // supply leaves that field at its default in all sessions.
                sessions = new ArrayList(repeatedSize);
                for (int i = 0; i < repeatedSize; i++)
                {
                    Session session = new Session();
                    sessions.add( session );
                }
                // Each field is stored as a column over all sessions.
                if (inputStream_.available() != 0)
                {
                    switch (shouldReadNext( 16, inputStream_ ))
                    {
                        case READ:
                        {
                            // Reads exactly one value per session in list order; a column carries
                            // no count of its own, so the writer must emit as many entries as the
                            // count says.
                            for (Iterator it = sessions.iterator(); it.hasNext();)
                            {
                                Session session = (Session)it.next();
                                session.deviceID = PackingUtils.unpackString( inputStream_ );
                            }
                            break;
                        }
                        case RETURN:
                        {
                            // RETURN leaves at once, so this column and all later ones keep their
                            // defaults in every session.
                            return;
                        }
                        default:
                    };
                }
                if (inputStream_.available() != 0)
                {
                    switch (shouldReadNext( 16, inputStream_ ))
                    {
                        case READ:
                        {
                            for (Iterator it = sessions.iterator(); it.hasNext();)
                            {
                                Session session = (Session)it.next();
                                int platformOrdinal = PackingUtils.unpackInt( inputStream_ );
                                // An out-of-range ordinal falls back to Platform.DEFAULT, as it
                                // does in Session.
                                session.platform = ((platformOrdinal >= 0) && (platformOrdinal < Platform.values().length)) ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
                            }
                            break;
                        }
                        case RETURN:
                        {
                            return;
                        }
                        default:
                    };
                }
                if (inputStream_.available() != 0)
                {
                    switch (shouldReadNext( 16, inputStream_ ))
                    {
                        case READ:
                        {
                            for (Iterator it = sessions.iterator(); it.hasNext();)
                            {
                                Session session = (Session)it.next();
                                session.startTime = new Date(PackingUtils.unpackLong( inputStream_ ));
                            }
                            break;
                        }
                        case RETURN:
                        {
                            return;
                        }
                        default:
                    };
                }
                if (inputStream_.available() != 0)
                {
                    switch (shouldReadNext( 16, inputStream_ ))
                    {
                        case READ:
                        {
                            for (Iterator it = sessions.iterator(); it.hasNext();)
                            {
                                Session session = (Session)it.next();
                                session.endTime = new Date(PackingUtils.unpackLong( inputStream_ ));
                            }
                            break;
                        }
                        case RETURN:
                        {
                            return;
                        }
                        default:
                    };
                }
                if (inputStream_.available() != 0)
                {
                    switch (shouldReadNext( 16, inputStream_ ))
                    {
                        case READ:
                        {
                            for (Iterator it = sessions.iterator(); it.hasNext();)
                            {
                                Session session = (Session)it.next();
                                session.sessionID = PackingUtils.unpackInt( inputStream_ );
                            }
                            break;
                        }
                        case RETURN:
                        {
                            return;
                        }
                        default:
                    };
                }
                // Closes the group opened by enterGroup before the count.
                inputStream_.exitGroup();
                break;
            }
            default:
        };
    }

    protected void innerReadV1(GruntInputStream inputStream_, boolean alreadyReadHeader) throws IOException
    {
        // With alreadyReadHeader false, the method first consumes a packed int and goes on only if
        // it is 42; otherwise sessions stays empty.
        if (alreadyReadHeader || (inputStream_.available() != 0 && PackingUtils.unpackInt( inputStream_ ) == 42))
        {
            final int repeatedSize = PackingUtils.unpackInt( inputStream_ );
            checkRepeatedSize( repeatedSize, inputStream_ );
            sessions = new ArrayList(repeatedSize);
            for (int i = 0; i < repeatedSize; i++)
            {
                Session session = new Session();
                // false makes each nested session consume its own leading 42, which
                // Session.writeDataV1 writes before its deviceID.
                session.innerReadV1( inputStream_, false );
                sessions.add( session );
            }
        }
    }

    /**
     * Throws IOException for a negative count, or for one larger than the bytes left, such as 10
     * sessions with 6 bytes available. It runs before the ArrayList is built, so a corrupt count
     * never sets that list's capacity.
     */
    private static void checkRepeatedSize(int repeatedSize, GruntInputStream inputStream_) throws IOException
    {
        // Every session takes at least one byte of the remaining input.
        if (repeatedSize < 0 || repeatedSize > inputStream_.available())
        {
            throw new IOException("Invalid sessions count '" + repeatedSize + "'");
        }
    }

    @Override
    public void writeData(GruntOutputStream outputStream_) throws IOException
    {
        // The layout is 16, group start, count, then for each of the five fields a 16 followed by
        // that field for every session, then group end; innerRead reads it back in exactly this
        // order.
        outputStream_.write(16);
        outputStream_.enterGroup();
        PackingUtils.packInt( outputStream_, sessions.size() );
        // An empty list still writes all five tags, each followed by no values.
        outputStream_.write(16);
        for (Iterator it = sessions.iterator(); it.hasNext();)
        {
            Session session = (Session)it.next();
            PackingUtils.packString( outputStream_, session.deviceID );
        }
        outputStream_.write(16);
        for (Iterator it = sessions.iterator(); it.hasNext();)
        {
            Session session = (Session)it.next();
            PackingUtils.packInt( outputStream_, session.platform.ordinal() );
        }
        outputStream_.write(16);
        for (Iterator it = sessions.iterator(); it.hasNext();)
        {
            Session session = (Session)it.next();
            PackingUtils.packLong( outputStream_, session.startTime.getTime() );
        }
        outputStream_.write(16);
        for (Iterator it = sessions.iterator(); it.hasNext();)
        {
            Session session = (Session)it.next();
            PackingUtils.packLong( outputStream_, session.endTime.getTime() );
        }
        outputStream_.write(16);
        for (Iterator it = sessions.iterator(); it.hasNext();)
        {
            Session session = (Session)it.next();
            PackingUtils.packInt( outputStream_, session.sessionID );
        }
        outputStream_.exitGroup();
    }

    @Override
    public void writeDataV1(GruntOutputStream outputStream_) throws IOException
    {
        // This leading 42 is what innerReadV1 checks when it is called with alreadyReadHeader
        // false.
        PackingUtils.packInt( outputStream_, 42 );
        PackingUtils.packInt( outputStream_, sessions.size() );
        for (Iterator it = sessions.iterator(); it.hasNext();)
        {
            Session session = (Session)it.next();
            // Each session writes its own 42 markers, one before each of its fields.
            session.writeDataV1( outputStream_ );
        }
    }
}
