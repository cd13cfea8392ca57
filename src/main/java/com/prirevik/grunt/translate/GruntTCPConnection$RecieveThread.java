package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.util.Arrays;

/**
 * A class that runs in a separate thread waiting for messages to recieve from the remote host.
 */
class GruntTCPConnection$RecieveThread extends Thread
{
    final GruntTCPConnection connection;

    /** The initial number of bytes reserved for an incoming message; the buffer grows as more data arrives */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * Create the thread to listen for data from the server.
     */
    GruntTCPConnection$RecieveThread(final GruntTCPConnection connection)
    {
        super();
        this.connection = connection;
    }
    
    /**
     * The body of the thread. Listen for data form the remote host and create new messages as they come.
     */
    @Override
    public void run()
    {
        try
        {
            while ( connection.running.get() )
            {
                final int messageSize;
                final byte[] messageBytes;

                try
                {
                	// The frame length comes first; an end of stream here falls between frames, so
                	// it counts as a clean shutdown.
                	messageSize = PackingUtils.unpackInt( connection.inS );
                }
                catch ( EOFException e )
                {
                	GruntTCPConnection.LOG.trace( "End of Stream reacehd in expected location." );
                	connection.running.set( false );
                	return;
                }
                // A negative length cannot be a valid frame and ends the connection.
                if ( messageSize < 0 )
                {
                    throw new IOException( "Invalid message size " + messageSize );
                }
                // Read in all the bytes that represent the message
                byte[] buffer = new byte[Math.min( messageSize, READ_CHUNK_SIZE )];
                // The buffer starts at no more than 8192 bytes and doubles as data arrives, so a
                // large claimed size does not reserve memory until the bytes actually arrive; e.g.
                // 20000 bytes grows 8192, 16384, 20000.
                int bytesRead = 0;
                while ( bytesRead < messageSize )
                {
                    if ( bytesRead == buffer.length )
                    {
                        // The long arithmetic keeps the doubling from overflowing int before it is
                        // capped at messageSize.
                        buffer = Arrays.copyOf( buffer, (int) Math.min( (long) messageSize, 2L * buffer.length ) );
                    }
                    int thisBytesRead = connection.inS.read( buffer, bytesRead, buffer.length - bytesRead );
                    // An end of stream inside a frame ends the connection; the partial frame is
                    // not passed on.
                    if ( thisBytesRead < 0 )
                    {
                        // We hit the end of the stream. We may want to wait, but for now, bail
                        throw new EOFException( "End of stream in the middle of a message" );
                    }
                    bytesRead += thisBytesRead;
                }
                // The frame is trimmed only when it came up short, so a complete frame avoids a
                // copy.
                messageBytes = bytesRead == buffer.length ? buffer : Arrays.copyOf( buffer, bytesRead );
                // Create the message using the factory based on that message type

                byte[] bytes = connection.wrapper.wrapIn( messageBytes );

                final GruntMessage message = connection.factory.readMessage( new GruntInputStream( bytes ) );
                // If we got a valid message, spawn a thread runnable that will call the listeners we are supposed to call
                if ( message != null )
                {

                    // A response number of 0 marks an unsolicited message; any other value is the
                    // number of the request it answers.
                    final int responseMessageNumber = message.getResponseMessageNumber();
                    // The message is a normal message, try to route it using the connection router. We do this in a runnable with the
                    // executor so that any listeners that block by waiting for a response or
                    // simply waiting for a long time don't hold up the receive thread loop.
                    if ( responseMessageNumber == 0 )
                    {
                        connection.executor.execute( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    connection.router.route( connection, message );
                                }
                                catch ( Exception e )
                                {
                                    GruntTCPConnection.LOG.error( "Exception when routing a message of type " + message.getFullName(), e );
                                }
                            }
                        } );
                    }
                    // The message is a response to a synchronous request. We depend on every response to a synchronous request maintaining
                    // the message number of the message for which it is the response. It is possible other
                    // messages come in before the response and will also get routed using the same method so they can cancel the synchronous
                    // request without having to send the message and pass along the listener that the
                    // response router uses.
                    else
                    {
                        // The lookup runs on this thread, but the routing is done on the executor.
                        final MessageRouter responseRouter = connection.responseRouters.get( responseMessageNumber );
                        // We do the actual routing in a runnable in case there is some lag on one listener. If a synchronous request is sent
                        // synchronized with other messages incoming, we don't want an artificial lock-up on
                        // the receive thread.
                        connection.executor.execute( new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // First try the response router.
                                boolean routed = false;
                                // An unknown or unregistered response number leaves the router
                                // null, so the message goes to the normal router.
                                if ( responseRouter != null )
                                {
                                    try
                                    {
                                        routed = responseRouter.route( connection, message );
                                    }
                                    catch ( Exception e )
                                    {
                                        GruntTCPConnection.LOG.error( "Exception when routing a message of type " + message.getFullName(), e );
                                    }
                                }
                                // If the message didn't route with the response or something else is waiting for the response, just send
                                // it on
                                // as a normal message.
                                if ( !routed )
                                {
                                    try
                                    {
                                        connection.router.route( connection, message );
                                    }
                                    catch ( Exception e )
                                    {
                                        GruntTCPConnection.LOG.error( "Exception when routing a message of type " + message.getFullName(), e );
                                    }
                                }
                            }
                        } );
                    }
                }
            }
        }
        // Ignore errors caused by the socket being closed and note the thread being done. Log all other errors
        catch ( SocketException e )
        {
            // Only a close started locally is silent; the same error while still running is
            // logged.
            if ( !connection.running.get() && e.getMessage().equalsIgnoreCase( "socket closed" ) )
            {
                return;
            }
            GruntTCPConnection.LOG.error( "Problem in recieve thread.", e );
        }
        catch ( IOException e )
        {
            GruntTCPConnection.LOG.error( "Problem in recieve thread.", e );
        }
        finally
        {
        	// This cleanup runs on every exit path, so onClose fires once per receive thread, even
        	// after a clean end of stream.
        	connection.wrapper.closeOut();
        	connection.wrapper.closeIn();
            try
            {
                connection.socket.close();
            }
            catch ( IOException e )
            {
                GruntTCPConnection.LOG.error( "Problem closing socket.", e );
            }
            connection.executor.execute( new Runnable()
            {
                @Override
                public void run()
                {
                    connection.connectionListener.onClose( connection );
                }
            } );
            // threadDone is set last, so send() can fail on a connection whose onClose has been
            // queued but not yet run.
            connection.threadDone.set( true );
        }
    }
}
