package com.prirevik.grunt.translate;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An implementation of a server that can create a connections to remote hosts using TCP as the protocol.
 */
class GruntTCPServer implements GruntServer
{
	/** The log for writing important progress/error information */
	static final Log						LOG		= LogFactory.getFactory().getInstance(GruntTCPServer.class);
	
	/** A flag that is true while the server is accepting connections. */
	final AtomicBoolean						running	= new AtomicBoolean(false);
	
	/** The router for matching messages with their listeners */
	final BasicMessageRouter					router	= new BasicMessageRouter();
	
	/**
	 * The executor service that will actually invoke the callback listeners when messages arrive and will call the connect/disconnect listeners
	 * for the connection
	 */
	final Executor							executor;
	
	/** The socket used for listening for and connecting to clients */
	final ServerSocket						serverSocket;
	
	/** This specifies the timeout for sending data on the connections created by the server */
	final int								sendTimeout;
	
	/** This specifies whether or not to keep the connections created with the clients alive */
	final boolean							keepAlive;
	
	/** This factory to generate messages when messages are sent to/from the server */
	final GruntMessageFactory					factory;
	
	/** The thread that receives incoming connection requests from clients and handles them appropriately */
	private final Thread					thread;
	
	/**
	 * This connection listener will be passed to each connection created when a client connected to the server.
	 */
	final GruntConnectionListener			connectionListener;

	/**
	 * This connection wrapper class will be passed to each connection created when a client connected to the server.
	 */
	final Class wrapperClass;
	/**
	 * Create a server on a local port that will listen on that port for connections
	 * 
	 * @param port The port used for the server
	 * @param factory This factory to generate messages when messages are sent to/from the server
	 * @param executor The executor service that will actually invoke the callback listeners when messages arrive and will call the
	 *        connect/disconnect listeners for the connection.
	 * @param connectionListener This connection listener will be passed to each connection created when a client connected to the server.
	 * @param wrapperClass This will be a class that instantiates connection wrappers to wrap the connection in and out streams before data is read/written.
	 * @param sendTimeout This specifies the timeout for sending data on the connections created by the server
	 * @param keepAlive This specifies whether or not to keep the connections created with the clients alive
	 * @throws GruntException if an error occurs creating the connection
	 */
	public GruntTCPServer( int port, GruntMessageFactory factory, Executor executor, GruntConnectionListener connectionListener, Class wrapperClass, int sendTimeout, boolean keepAlive ) throws GruntException
	{
		this.executor = executor;
		try
		{
			// The server socket binds at construction, so the port is held before start() is
			// called.
			this.serverSocket = new ServerSocket( port );
		}
		catch ( IOException e )
		{
			throw new GruntException( "Problem creating TCP Server", e );
		}
		this.sendTimeout = sendTimeout;
		this.keepAlive = keepAlive;
		this.factory = factory;
		// Accepted connections get a stacked router with this server's router below their own, so
		// listeners set here apply to every connection.
		thread = new GruntTCPServer$RecieveThread( this );
		this.connectionListener = connectionListener;
		this.wrapperClass = wrapperClass;
	}
	
	/**
	 * @see com.prirevik.grunt.translate.GruntServer#stop()
	 */
	@Override
	public void stop()
	{
		running.set( false );
		// Interrupting does not wake a thread blocked in accept(); closing the server socket does,
		// and releases the port, so the accept loop ends without taking another client.
		thread.interrupt();
		try
		{
			serverSocket.close();
		}
		catch ( IOException e )
		{
			LOG.error( "Problem closing server socket.", e );
		}
	}
	
	/**
	 * @see com.prirevik.grunt.translate.GruntServer#start()
	 */
	@Override
	public void start()
	{
		running.set( true );
		// running is set before the thread starts so that its loop does not exit at once.
		thread.start();
	}
	
	/**
	 * @see com.prirevik.grunt.translate.GruntServer#setListener(java.lang.Class, com.prirevik.grunt.translate.GruntListener)
	 */
	@Override
	public void setListener( Class c, GruntListener listener )
	{
		router.setListener( c, listener );
	}
	
	
}
