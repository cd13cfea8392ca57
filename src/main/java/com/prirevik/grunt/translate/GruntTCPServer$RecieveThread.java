package com.prirevik.grunt.translate;

import java.io.IOException;
import java.net.Socket;

/**
 * A class that runs in a separate thread waiting for connections from remote hosts.
 */
class GruntTCPServer$RecieveThread extends Thread
{
	final GruntTCPServer server;
    
    /**
     * Create the thread to listen for acceptable connections to the server and create connections out of them if they are
     */
    GruntTCPServer$RecieveThread(final GruntTCPServer server)
    {
        super();
        this.server = server;
    }
    
    /**
     * The body of the thread. Listen for connections to the server and create GruntConnections when a connection is made
     */
    @Override
    public void run()
    {
        while ( server.running.get() )
        {
            try
            {
            	Socket socket = server.serverSocket.accept();
    			// Keep-alive is set on each accepted socket because the server-side connection
    			// constructor does not set it; the send timeout goes to the connection, which bounds
    			// its sends with it.
    			socket.setKeepAlive( server.keepAlive );
    			// The connection is not kept here; after open() its receive thread and listeners
    			// own it.
    			GruntConnection connection = new GruntTCPConnection( socket, server.factory, server.router, server.executor, server.connectionListener, server.wrapperClass, server.sendTimeout );
            	connection.open();
            }
            catch ( GruntException e )
            {
                // A failure with one client is logged and the loop goes on accepting.
                GruntTCPServer.LOG.error( "Problem accepting a connection to the server", e );
            }
            catch ( IOException e )
            {
                // stop() closes the server socket, so an error after it is the normal end.
                if ( server.running.get() )
                {
                    GruntTCPServer.LOG.error( "Problem accepting a connection to the server", e );
                }
            }
        }
    }
}
