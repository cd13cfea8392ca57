package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;

import java.io.IOException;

/**
 * A class that runs in a separate thread waiting for messages to recieve from the remote host.
 */
class GruntUDPConnection$RecieveThread extends Thread
{
    final GruntUDPConnection connection;
    /**
     * Create the thread to listen for data from the server.
     */
    GruntUDPConnection$RecieveThread(final GruntUDPConnection connection)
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
            while ( connection.running.get() )
            {

				try
                {
	                // receive blocks, and recivePacket is shared, so only this thread may use it.
	                connection.socket.receive( connection.recivePacket );
					// getData returns the whole buffer rather than just the received length, so
					// bytes past the datagram may be left from earlier packets.
					GruntInputStream input = new GruntInputStream( connection.recivePacket.getData() );
					final GruntMessage message = connection.factory.readMessage( input );
					// Look up the callback router registered for the request this message answers
					MessageRouter responseRouter = message != null ? connection.responseRouters.get( message.getResponseMessageNumber() ) : null;
					// The response router runs on this receive thread and only a message it does
					// not route goes to the executor; a null message, of a name the factory does
					// not know, is dropped.
					if ( message != null && ( responseRouter == null || !responseRouter.route( connection, message ) ) )
					{
						connection.executor.execute( new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									connection.connectionRouter.route( connection, message );
								}
								catch ( Exception e )
								{
									GruntUDPConnection.LOG.error( "Exception when routing a message of type " + message.getFullName(), e );
								}
							}
						} );
					}
                }
                catch ( IOException e )
                {
                    // An error on one datagram is logged and the loop keeps receiving; after
                    // close() the closed socket's error ends the loop unlogged.
                    if ( connection.running.get() )
                    {
                        GruntUDPConnection.LOG.error( "Problem in recieve thread.", e );
                    }
                }
            }
    }
}
