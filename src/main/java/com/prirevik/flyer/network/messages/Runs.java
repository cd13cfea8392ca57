/*
 * Encodes and decodes a message carrying a list of Run records in two wire layouts. The stream
 * constructor reads one leading byte and picks a reader: 42 followed by three zero bytes goes to
 * innerReadV1, which reads a count and lets each Run decode itself in turn. 43 goes to innerRead,
 * which reads a count inside a group and then fills the runs column by column, one tagged column
 * per field. writeData and writeDataV1 produce the bodies those readers consume, so their field
 * order and markers must stay in step, and every read replaces the shared runs list.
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
 * Holds its payload in the public runs list; both read paths swap in a new list rather than adding
 * to the old one, so Run references taken before a read are not in the new list.
 */
public class Runs extends GruntMessage
{

    /**
     * Builds an outgoing message with an empty runs list; callers add Run objects before writeData
     * or writeDataV1, which both walk the list in order.
     */
    public Runs()
    {
        super( FULL_NAME );
        this.runs = new ArrayList( 0 );
    }

    /**
     * Decodes a message from the stream, leaving runs empty whenever no body is read. An empty
     * stream is treated as a V1 message with zero runs, and a first byte other than 42 or 43
     * raises a RuntimeException naming that byte, for example a first byte of 7 gives
     * 'Incompatable grunt version '7''.
     */
    public Runs( GruntInputStream inputStream )
        throws IOException
    {
        super( FULL_NAME, inputStream );
        this.runs = new ArrayList( 0 );
        if ( inputStream.available() == 0 )
        {
            setVersion( GruntVersion.V1 );
        } else
        {
            // 42 marks the V1 layout, 43 the grouped layout
            int version = inputStream.read();
            if ( version == 42 )
            {
                // The three reads short-circuit, so they stop at the first nonzero byte; then the
                // bytes read so far are consumed, no version is set and runs stays empty. For
                // example 42, 0, 5 consumes three bytes and reads no body.
                if ( inputStream.read() == 0 && inputStream.read() == 0 && inputStream.read() == 0 )
                {
                    setVersion( GruntVersion.V1 );
                    // Passes true because the leading marker has just been consumed as raw bytes,
                    // so innerReadV1 starts directly at the run count.
                    innerReadV1( inputStream, true );
                }
            } else
            if ( version == 43 )
                innerRead( inputStream );
            else
                throw new RuntimeException( "Incompatable grunt version '" + version + "'" );
        }
    }

    /**
     * Reads the grouped layout. After the count, each field is stored as its own column holding
     * one value per run in list order, so the whole list is built first and each column loop then
     * fills the same Run objects in sequence. Each column is guarded by available(), so a body
     * that ends early leaves the later fields of every run as Run's constructor set them.
     */
    protected void innerRead( GruntInputStream inputStream )
        throws IOException
    {
        // With no bytes left the method returns before any tag check or group, leaving runs
        // unchanged.
        if ( inputStream.available() == 0 ) 
            return;
        // The label lets a RETURN result from any column's check leave the whole outer switch at
        // once, skipping the remaining columns and the exitGroup call at the end.
        label0:
        switch ( shouldReadNext( 16, inputStream ) )
        {
        // At the outer level any result other than READ or RETURN skips the count and every
        // column, so nothing is read and runs keeps its earlier contents.
        default:
            break;

        case RETURN:
            break label0;

        case READ:
            // The group is entered only after the tag check, matching writeData, which writes its
            // first 16 tag before enterGroup.
            inputStream.enterGroup();
            // The count is validated against the remaining bytes before it sizes the list; a count
            // of 0 gives an empty list, and every later column loop then reads nothing.
            int runsCount = checkedCount( PackingUtils.unpackInt( inputStream), inputStream);
            runs = new ArrayList( runsCount);
            // Creates empty placeholders first because each column that follows assigns one field
            // across all runs, not one run at a time.
            for ( int i = 0; i < runsCount; i++ )
            {
                Run run = new Run();
                runs.add( run);
            }

            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                // Inside the group a default result skips just this column, leaving deviceID at
                // Run's default on every run, and moves on to the next guard.
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    // Reads exactly runsCount strings, one per run in list order; the column order
                    // here must match the order writeData emits.
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next()).deviceID = PackingUtils.unpackString( inputStream));
                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext();)
                    {
                        Run run = (Run)iterator.next();
                        // The platform travels as the enum ordinal written by writeData, so -1, or
                        // a value equal to Platform.values().length, takes the fallback below.
                        int platformOrdinal = PackingUtils.unpackInt( inputStream);
                        // Unknown ordinals fall back to the default platform
                        run.platform = platformOrdinal >= 0 && platformOrdinal < Platform.values().length ? Platform.values()[platformOrdinal] : Platform.DEFAULT;
                    }

                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    // sessionID is read as one packed int per run.
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next()).sessionID = PackingUtils.unpackInt( inputStream));
                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    // Start times arrive as millisecond values for new Date(long), so 0 gives the
                    // epoch instant; writeData produces them with getTime().
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next()).startTime = new Date( PackingUtils.unpackLong( inputStream)));
                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    // End times use the same millisecond encoding as startTime.
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next())
                       .endTime = new Date( PackingUtils.unpackLong( inputStream)));

                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    // duration is kept as the raw long, with no Date conversion, unlike the two
                    // columns before it.
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next()).duration = PackingUtils.unpackLong( inputStream));
                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    // The columns from score onward follow the same guard, tag check and per-run
                    // loop as the earlier ones; all are int columns except causeOfDeath.
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next()).score = PackingUtils.unpackInt( inputStream));
                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next()).xPos = PackingUtils.unpackInt( inputStream));
                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next()).kills = PackingUtils.unpackInt( inputStream));
                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    // causeOfDeath is the only string column after deviceID, so it uses
                    // unpackString where its neighbours use unpackInt.
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next())
                       .causeOfDeath = PackingUtils.unpackString( inputStream));
                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next())
                       .coinCount = PackingUtils.unpackInt( inputStream));

                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next())
                       .timesPaused = PackingUtils.unpackInt( inputStream));

                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next())
                       .lifeRingsUsed = PackingUtils.unpackInt( inputStream));

                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next())
                       .numShotgunsUsed = PackingUtils.unpackInt( inputStream));

                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next())
                       .numBombsUsed = PackingUtils.unpackInt( inputStream));

                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next())
                       .numAutomaticsUsed = PackingUtils.unpackInt( inputStream));

                    break;
                }
            }
            if ( inputStream.available() != 0 )
            {
                switch ( shouldReadNext( 16, inputStream ) )
                {
                default:
                    break;

                case RETURN:
                    break label0;

                case READ:
                    // numShieldsUsed is the last column both written and read; a new field needs a
                    // column at the same position in writeData and here.
                    for ( Iterator iterator = runs.iterator(); iterator.hasNext(); ((Run)iterator.next())
                       .numShieldsUsed = PackingUtils.unpackInt( inputStream));

                    break;
                }
            }
            // Reached after the last column, or once available() reports no bytes, since every
            // later guard is then skipped; a RETURN result never gets here.
            inputStream.exitGroup();
            break;
        }
    }

    /**
     * Reads the V1 layout: a run count followed by each run's own V1 encoding back to back. When
     * firstRead is false the body must begin with a packed 42 marker; an empty stream or any other
     * value returns without touching runs, and the marker int is consumed whenever bytes remain.
     */
    protected void innerReadV1( GruntInputStream inputStream, boolean firstRead )
        throws IOException
    {
        if ( !firstRead && ( inputStream.available() == 0 || PackingUtils.unpackInt( inputStream) != 42 ) ) 
            return;
        // A negative count, or one larger than the remaining bytes, throws IOException before any
        // run is built.
        int runsCount = checkedCount( PackingUtils.unpackInt( inputStream), inputStream);
        runs = new ArrayList( runsCount);
        for ( int i = 0; i < runsCount; i++ )
        {
            Run run = new Run();
            // Each run decodes its own fields from the shared stream, so runs are read in the
            // order writeDataV1 wrote them; false is passed here, while the top-level call from
            // the constructor passes true.
            run.innerReadV1( inputStream, false);
            runs.add( run);
        }

    }

    /**
     * Writes the grouped layout that innerRead reads: a 16 tag, the group, the run count, then one
     * 16 tag and one column per field. Every Run must have non-null platform, startTime and
     * endTime, because ordinal() and getTime() are called on them.
     */
    @Override
    public void writeData( GruntOutputStream outputStream )
        throws IOException
    {
        outputStream.write( 16);
        outputStream.enterGroup();
        // The count comes first so the reader can create all Run objects before any column
        // arrives.
        PackingUtils.packInt( outputStream, runs.size());
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packString( outputStream, ((Run)iterator.next()).deviceID));
        outputStream.write( 16);
        // Writes the enum ordinal, so reordering the Platform constants changes what innerRead
        // decodes from data already written.
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).platform.ordinal()));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).sessionID));
        outputStream.write( 16);
        // Dates are written as getTime() milliseconds, the same value innerRead passes back to new
        // Date(long).
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packLong( outputStream, ((Run)iterator.next()).startTime.getTime()));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packLong( outputStream, ((Run)iterator.next()).endTime.getTime()));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packLong( outputStream, ((Run)iterator.next()).duration));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).score));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).xPos));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).kills));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packString( outputStream, ((Run)iterator.next()).causeOfDeath));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).coinCount));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).timesPaused));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).lifeRingsUsed));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).numShotgunsUsed));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).numBombsUsed));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).numAutomaticsUsed));
        outputStream.write( 16);
        for ( Iterator iterator = runs.iterator(); iterator.hasNext(); PackingUtils.packInt( outputStream, ((Run)iterator.next()).numShieldsUsed));
        // Closes the group opened after the first tag; nothing follows it in this message.
        outputStream.exitGroup();
    }

    /**
     * Writes the V1 layout: a packed 42 marker, the run count, then each run's writeDataV1 output
     * in list order, which is the shape innerReadV1 expects when firstRead is false.
     */
    @Override
    public void writeDataV1( GruntOutputStream outputStream )
        throws IOException
    {
        PackingUtils.packInt( outputStream, 42);
        PackingUtils.packInt( outputStream, runs.size());
        for ( Iterator iterator = runs.iterator(); iterator.hasNext();)
        {
            Run run = (Run)iterator.next();
            // Each run writes its own V1 fields, and the reader calls Run.innerReadV1 for runs in
            // the same order.
            run.writeDataV1( outputStream);
        }

    }

    // every encoded run occupies at least one byte of the remaining input
    private static int checkedCount( int count, GruntInputStream inputStream )
        throws IOException
    {
        // A count of 1000 with 200 bytes remaining, or a count of -1, throws IOException; 0 is
        // accepted. Because the returned value sizes the ArrayList in both readers, the check also
        // limits that initial capacity to the bytes actually present.
        if ( count < 0 || count > inputStream.available() )
            throw new IOException( "Invalid run count '" + count + "'" );
        return count;
    }

    /**
     * The message name handed to both GruntMessage constructors.
     */
    private static final String FULL_NAME = "Runs1";
    /**
     * Raw list of Run objects; both readers replace it with a new ArrayList sized to the decoded
     * count, and both writers walk it in order, casting each element to Run.
     */
    public List runs;
}
