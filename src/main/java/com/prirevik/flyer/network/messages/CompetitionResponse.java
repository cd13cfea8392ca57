/*
 * Holds a leaderboard position and three lists of Challenger records, and converts them to and
 * from bytes in two wire layouts. The stream constructor reads a leading byte and dispatches on
 * it: 42 leads to innerReadV1, where each list is a marker, a count and Challenger records each
 * decoded by Challenger's own V1 reader, while 43 leads to innerRead, where every field is
 * preceded by a tag and each list is stored column by column inside a group. writeData and
 * writeDataV1 emit those two layouts in the same field order their readers consume, so the reader
 * and writer of a layout must change together. Both readers start from the defaults the
 * constructor assigns and stop early when input runs out, when shouldReadNext answers RETURN or
 * when a V1 marker does not match, so fields not reached keep those defaults. readCount checks
 * every list length before a list is allocated.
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

/**
 * All state is in public mutable fields, and both writers read them directly at write time, so
 * whatever values the fields hold when writeData or writeDataV1 runs are what gets encoded.
 */
public class CompetitionResponse extends GruntMessage
{

    private static final String FULL_NAME = "CompetitionResponse1";
    /**
     * Boxed and dereferenced with intValue() in both writers, so setting it to null makes
     * writeData and writeDataV1 throw NullPointerException; both constructors start it at 0.
     */
    public Integer leadboardPosition;
    /**
     * Raw list whose elements both writers cast to Challenger, so any other element type causes
     * ClassCastException on write; in the tagged layout this is the first of three list groups.
     */
    public List yourTurn;
    /**
     * Second list group, read and written with the same column order as yourTurn.
     */
    public List theirTurn;
    /**
     * Third and last list group; nothing follows it in either layout.
     */
    public List runners;

    /**
     * Builds an empty message with position 0 and three empty lists, the same values a partial
     * read leaves in place.
     */
    public CompetitionResponse()
    {
        super( FULL_NAME );
        leadboardPosition = Integer.valueOf( 0 );
        yourTurn = new ArrayList( 0 );
        theirTurn = new ArrayList( 0 );
        runners = new ArrayList( 0 );
    }

    /**
     * Decodes a message from the stream; the defaults are assigned after the super call and before
     * any local read, so anything a layout reader does not reach stays at position 0 and empty
     * lists.
     */
    public CompetitionResponse( GruntInputStream gruntinputstream )
        throws IOException
    {
        // The bytes examined below are whatever remains in the stream after the GruntMessage
        // constructor returns.
        super( FULL_NAME, gruntinputstream );
        leadboardPosition = Integer.valueOf( 0 );
        yourTurn = new ArrayList( 0 );
        theirTurn = new ArrayList( 0 );
        runners = new ArrayList( 0 );
        // With no bytes left the message is taken as V1 holding only the defaults above, and
        // nothing further is read.
        if( gruntinputstream.available() == 0 )
            setVersion( GruntVersion.V1 );
        else
        {
            // 42 marks the old V1 layout, 43 the tagged layout
            int version = gruntinputstream.read();
            if( version == 42 )
            {
                // The && chain stops at the first non-zero byte, so between one and three bytes
                // are consumed after the 42, and the V1 body is decoded only when all three are
                // zero.
                if( gruntinputstream.read() == 0 && gruntinputstream.read() == 0 && gruntinputstream.read() == 0 )
                {
                    setVersion( GruntVersion.V1 );
                    // Passing true tells innerReadV1 that the leading marker is already consumed,
                    // so it starts directly with leadboardPosition.
                    innerReadV1( gruntinputstream, true );
                }
            } else
            if( version == 43 )
                innerRead( gruntinputstream );
            else
                throw new RuntimeException( "Incompatable grunt version '" + version + "'" );
        }
    }

    /**
     * Decodes the tagged layout. Before each field the stream is checked for remaining bytes and
     * shouldReadNext is asked, with the same value 16 that writeData writes before every field,
     * whether to READ it; RETURN ends the whole method at once. A field whose check finds no bytes
     * keeps its default, and every later check sees the same empty stream, so a truncated message
     * fills a prefix of the fields in the order leadboardPosition, yourTurn, theirTurn, runners.
     */
    protected void innerRead( GruntInputStream gruntinputstream )
        throws IOException
    {
        if( gruntinputstream.available() != 0 )
            switch( shouldReadNext( 16, gruntinputstream ) )
            {
            case READ:
                leadboardPosition = Integer.valueOf( PackingUtils.unpackInt( gruntinputstream ) );
                break;

            case RETURN:
                return;
            }
        if( gruntinputstream.available() != 0 )
            switch( shouldReadNext( 16, gruntinputstream ) )
            {
            case READ:
                // Each list is a group: the count first, then one column per Challenger attribute,
                // each column holding that attribute for every element in list order before the
                // next column begins. For two challengers A and B the stream holds name A, name B,
                // then facebookID A, facebookID B, and so on through userID.
                gruntinputstream.enterGroup();
                // The count is checked before the ArrayList is sized, so a corrupt length cannot
                // request a capacity larger than the bytes left in the stream.
                int count = readCount( gruntinputstream );
                yourTurn = new ArrayList( count );
                for( int index = 0; index < count; index++ )
                {
                    // Elements are created empty up front because the columns below fill them one
                    // attribute at a time; if a column is skipped or the read returns, the
                    // remaining attributes keep whatever Challenger's constructor gives them.
                    Challenger challenger = new Challenger();
                    yourTurn.add( challenger );
                }

                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        // Each column loop reads exactly one value per element, so a column
                        // consumes count values and the next tag check falls right after the last
                        // of them.
                        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).name = PackingUtils.unpackString( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).facebookID = PackingUtils.unpackString( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).highScore = PackingUtils.unpackInt( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        // The long is passed straight to Date, so it is milliseconds since the
                        // epoch, matching the getTime() value writeData packs.
                        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).lastActionTime = new Date( PackingUtils.unpackLong( gruntinputstream ) ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).yourScore = PackingUtils.unpackInt( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).theirScore = PackingUtils.unpackInt( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext();  )
                        {
                            Challenger challenger = (Challenger)iterator.next();
                            int ordinal = PackingUtils.unpackInt( gruntinputstream );
                            // Ordinals outside 0 to Round.values().length - 1 fall back to
                            // Round.NONE instead of throwing: -1, or a value equal to the number
                            // of Round constants, both yield NONE.
                            if( ordinal >= 0 && ordinal < Round.values().length )
                                challenger.yourRound = Round.values()[ordinal];
                            else
                                challenger.yourRound = Round.NONE;
                        }

                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        // userID is the eighth and last column of the group, after which the group
                        // is closed.
                        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).userID = PackingUtils.unpackLong( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                // Pairs with the enterGroup call at the start of this list, so the next tag check
                // belongs to the following list.
                gruntinputstream.exitGroup();
                break;

            case RETURN:
                return;
            }
        if( gruntinputstream.available() != 0 )
            switch( shouldReadNext( 16, gruntinputstream ) )
            {
            case READ:
                // theirTurn uses the same count check and the same eight columns in the same order
                // as yourTurn; only the target list differs.
                gruntinputstream.enterGroup();
                int count = readCount( gruntinputstream );
                theirTurn = new ArrayList( count );
                for( int index = 0; index < count; index++ )
                {
                    Challenger challenger = new Challenger();
                    theirTurn.add( challenger );
                }

                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).name = PackingUtils.unpackString( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).facebookID = PackingUtils.unpackString( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).highScore = PackingUtils.unpackInt( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).lastActionTime = new Date( PackingUtils.unpackLong( gruntinputstream ) ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).yourScore = PackingUtils.unpackInt( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).theirScore = PackingUtils.unpackInt( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext();  )
                        {
                            Challenger challenger = (Challenger)iterator.next();
                            int ordinal = PackingUtils.unpackInt( gruntinputstream );
                            // Same bounds check on the ordinal as for yourTurn, so a stored value
                            // outside the constants of Round never reaches values()[ordinal].
                            if( ordinal >= 0 && ordinal < Round.values().length )
                                challenger.yourRound = Round.values()[ordinal];
                            else
                                challenger.yourRound = Round.NONE;
                        }

                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).userID = PackingUtils.unpackLong( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                gruntinputstream.exitGroup();
                break;

            case RETURN:
                return;
            }
        if( gruntinputstream.available() != 0 )
            switch( shouldReadNext( 16, gruntinputstream ) )
            {
            case READ:
                // runners is the final group, so once it is read innerRead has no further fields
                // and leaves any remaining bytes unread.
                gruntinputstream.enterGroup();
                int count = readCount( gruntinputstream );
                runners = new ArrayList( count );
                for( int index = 0; index < count; index++ )
                {
                    Challenger challenger = new Challenger();
                    runners.add( challenger );
                }

                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = runners.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).name = PackingUtils.unpackString( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = runners.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).facebookID = PackingUtils.unpackString( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = runners.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).highScore = PackingUtils.unpackInt( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = runners.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).lastActionTime = new Date( PackingUtils.unpackLong( gruntinputstream ) ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = runners.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).yourScore = PackingUtils.unpackInt( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = runners.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).theirScore = PackingUtils.unpackInt( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = runners.iterator(); iterator.hasNext();  )
                        {
                            Challenger challenger = (Challenger)iterator.next();
                            int ordinal = PackingUtils.unpackInt( gruntinputstream );
                            if( ordinal >= 0 && ordinal < Round.values().length )
                                challenger.yourRound = Round.values()[ordinal];
                            else
                                challenger.yourRound = Round.NONE;
                        }

                        break;

                    case RETURN:
                        return;
                    }
                if( gruntinputstream.available() != 0 )
                    switch( shouldReadNext( 16, gruntinputstream ) )
                    {
                    case READ:
                        for( Iterator iterator = runners.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).userID = PackingUtils.unpackLong( gruntinputstream ) );
                        break;

                    case RETURN:
                        return;
                    }
                gruntinputstream.exitGroup();
                break;
            }
    }

    /**
     * Decodes the V1 layout: a 42 marker, leadboardPosition, then for each list a 42 marker, a
     * checked count and that many Challengers, each read by Challenger.innerReadV1. markerRead
     * says whether the first marker has already been consumed by the caller.
     */
    protected void innerReadV1( GruntInputStream gruntinputstream, boolean markerRead )
        throws IOException
    {
        // && binds tighter than ||, so with markerRead true no bytes are read for the marker; with
        // it false, an empty stream or a first value other than 42 skips the whole body and leaves
        // every field at its default.
        if( markerRead || gruntinputstream.available() != 0 && PackingUtils.unpackInt( gruntinputstream ) == 42 )
        {
            leadboardPosition = Integer.valueOf( PackingUtils.unpackInt( gruntinputstream ) );
            // Each later section is nested inside the previous one, so a missing or wrong marker
            // stops decoding there: if the value before theirTurn reads 7, theirTurn and runners
            // stay empty. The mismatched value has already been consumed from the stream.
            if( gruntinputstream.available() != 0 && PackingUtils.unpackInt( gruntinputstream ) == 42 )
            {
                int yourTurnCount = readCount( gruntinputstream );
                yourTurn = new ArrayList( yourTurnCount );
                for( int index = 0; index < yourTurnCount; index++ )
                {
                    Challenger challenger = new Challenger();
                    // Unlike the tagged layout, each element is decoded whole, one record after
                    // another, by Challenger's own V1 reader rather than column by column.
                    challenger.innerReadV1( gruntinputstream, false );
                    yourTurn.add( challenger );
                }

                if( gruntinputstream.available() != 0 && PackingUtils.unpackInt( gruntinputstream ) == 42 )
                {
                    int theirTurnCount = readCount( gruntinputstream );
                    theirTurn = new ArrayList( theirTurnCount );
                    for( int index = 0; index < theirTurnCount; index++ )
                    {
                        Challenger challenger = new Challenger();
                        challenger.innerReadV1( gruntinputstream, false );
                        theirTurn.add( challenger );
                    }

                    if( gruntinputstream.available() != 0 && PackingUtils.unpackInt( gruntinputstream ) == 42 )
                    {
                        int runnerCount = readCount( gruntinputstream );
                        runners = new ArrayList( runnerCount );
                        for( int index = 0; index < runnerCount; index++ )
                        {
                            Challenger challenger = new Challenger();
                            challenger.innerReadV1( gruntinputstream, false );
                            runners.add( challenger );
                        }

                    }
                }
            }
        }
    }

    // every element takes at least one byte, so a count can never exceed the bytes left
    private static int readCount( GruntInputStream gruntinputstream )
        throws IOException
    {
        // Example: with 3 bytes left a count of 5 throws IOException with message Invalid element
        // count '5'; a count of 0 is accepted and yields an empty list.
        int count = PackingUtils.unpackInt( gruntinputstream );
        if( count < 0 || count > gruntinputstream.available() )
            throw new IOException( "Invalid element count '" + count + "'" );
        return count;
    }

    /**
     * Writes the tagged layout read by innerRead: the value 16 before leadboardPosition and before
     * each list group, then inside each group the size followed by eight columns, each preceded by
     * 16, in the order name, facebookID, highScore, lastActionTime, yourScore, theirScore,
     * yourRound, userID. Every field is written each time, and the order must match innerRead
     * exactly because the reader assigns values by position.
     */
    @Override
    public void writeData( GruntOutputStream gruntoutputstream )
        throws IOException
    {
        gruntoutputstream.write( 16 );
        PackingUtils.packInt( gruntoutputstream, leadboardPosition.intValue() );
        gruntoutputstream.write( 16 );
        // The tag for a list is written outside its group and the size inside it, mirroring
        // innerRead, which calls shouldReadNext before enterGroup and readCount after it.
        gruntoutputstream.enterGroup();
        PackingUtils.packInt( gruntoutputstream, yourTurn.size() );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); PackingUtils.packString( gruntoutputstream, ( (Challenger)iterator.next() ).name ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); PackingUtils.packString( gruntoutputstream, ( (Challenger)iterator.next() ).facebookID ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).highScore ) );
        gruntoutputstream.write( 16 );
        // getTime() is called on each lastActionTime, so every Challenger needs a non-null Date
        // here or a NullPointerException is thrown partway through the write.
        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); PackingUtils.packLong( gruntoutputstream, ( (Challenger)iterator.next() ).lastActionTime.getTime() ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).yourScore ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).theirScore ) );
        gruntoutputstream.write( 16 );
        // Rounds are written as ordinal() and mapped back through Round.values() on read, so
        // reordering Round's constants changes what stored data decodes to; a null yourRound
        // throws NullPointerException.
        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).yourRound.ordinal() ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); PackingUtils.packLong( gruntoutputstream, ( (Challenger)iterator.next() ).userID ) );
        gruntoutputstream.exitGroup();
        // theirTurn and then runners repeat the yourTurn sequence exactly: tag, group, size, and
        // the same eight tagged columns.
        gruntoutputstream.write( 16 );
        gruntoutputstream.enterGroup();
        PackingUtils.packInt( gruntoutputstream, theirTurn.size() );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); PackingUtils.packString( gruntoutputstream, ( (Challenger)iterator.next() ).name ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); PackingUtils.packString( gruntoutputstream, ( (Challenger)iterator.next() ).facebookID ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).highScore ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); PackingUtils.packLong( gruntoutputstream, ( (Challenger)iterator.next() ).lastActionTime.getTime() ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).yourScore ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).theirScore ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).yourRound.ordinal() ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); PackingUtils.packLong( gruntoutputstream, ( (Challenger)iterator.next() ).userID ) );
        gruntoutputstream.exitGroup();
        gruntoutputstream.write( 16 );
        gruntoutputstream.enterGroup();
        PackingUtils.packInt( gruntoutputstream, runners.size() );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = runners.iterator(); iterator.hasNext(); PackingUtils.packString( gruntoutputstream, ( (Challenger)iterator.next() ).name ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = runners.iterator(); iterator.hasNext(); PackingUtils.packString( gruntoutputstream, ( (Challenger)iterator.next() ).facebookID ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = runners.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).highScore ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = runners.iterator(); iterator.hasNext(); PackingUtils.packLong( gruntoutputstream, ( (Challenger)iterator.next() ).lastActionTime.getTime() ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = runners.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).yourScore ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = runners.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).theirScore ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = runners.iterator(); iterator.hasNext(); PackingUtils.packInt( gruntoutputstream, ( (Challenger)iterator.next() ).yourRound.ordinal() ) );
        gruntoutputstream.write( 16 );
        for( Iterator iterator = runners.iterator(); iterator.hasNext(); PackingUtils.packLong( gruntoutputstream, ( (Challenger)iterator.next() ).userID ) );
        gruntoutputstream.exitGroup();
    }

    /**
     * Writes the V1 layout read by innerReadV1: 42, the position, then for each list 42, its size
     * and each element written by Challenger.writeDataV1, with no per-field tags or groups.
     */
    @Override
    public void writeDataV1( GruntOutputStream gruntoutputstream )
        throws IOException
    {
        // This leading marker is the one innerReadV1 checks itself when markerRead is false.
        PackingUtils.packInt( gruntoutputstream, 42 );
        PackingUtils.packInt( gruntoutputstream, leadboardPosition.intValue() );
        PackingUtils.packInt( gruntoutputstream, 42 );
        // The size written here is what readCount validates on the V1 read side before the list is
        // allocated.
        PackingUtils.packInt( gruntoutputstream, yourTurn.size() );
        for( Iterator iterator = yourTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).writeDataV1( gruntoutputstream ) );
        PackingUtils.packInt( gruntoutputstream, 42 );
        PackingUtils.packInt( gruntoutputstream, theirTurn.size() );
        for( Iterator iterator = theirTurn.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).writeDataV1( gruntoutputstream ) );
        PackingUtils.packInt( gruntoutputstream, 42 );
        PackingUtils.packInt( gruntoutputstream, runners.size() );
        for( Iterator iterator = runners.iterator(); iterator.hasNext(); ( (Challenger)iterator.next() ).writeDataV1( gruntoutputstream ) );
    }
}
