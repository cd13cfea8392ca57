package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An implementation of a connection to a remote host using TCP as the protocol.
 */
class GruntTCPConnection implements GruntConnection
{
	/** The log for writing important progress/error information */
	static final Log						LOG				= LogFactory.getFactory().getInstance(GruntTCPConnection.class);
	
	/** The InputStream for getting data from the server */
	BufferedInputStream						inS;
	
	/** The OutStream for sending data to the server */
	private GruntOutputStream				outS;
	
	/** The socket used to send data to the server */
	private OutputStream					socketOut;
	
	/**
	 * A flag that is true once the receive thread has shutdown, or true if the connection has closed normally.
	 */
	final AtomicBoolean						threadDone		= new AtomicBoolean(false);
	
	/** A flag that is true once the receive thread has started */
	final AtomicBoolean						running			= new AtomicBoolean(false);
	
	/**
	 * The map of message numbers to special callback routers used for synchronous messages
	 */
	// @TODO Probably should expire these messages so we don't clog up memory
	final Map< Integer, MessageRouter >		responseRouters	= new ConcurrentHashMap< Integer, MessageRouter >();
	
	/**
	 * The message number that will be used with the next message sent. Each message sent over a connection needs a unique number so that we know
	 * where to route the response if someone needs a synchronous response from the remote host.
	 */
	private int								nextMessageNumber	= 1;
	
	/**
	 * The executor service that will actually invoke the callback listeners when messages arrive and will call the connect/disconnect listeners
	 * for the connection
	 */
	final Executor							executor;
	
	/** The socket used for sending and receiving TCP messages for this connection */
	final Socket							socket;
	
	/** The router for matching messages with their listeners */
	final MessageRouter						router;
	
	/** The router for matching messages with their listeners */
	private final BasicMessageRouter		connectionRouter;
	
	/** This factory to generate messages when messages are sent to/from the server */
	final GruntMessageFactory				factory;
	
	/** The thread that receives incoming messages and routes them appropriately */
	private final Thread					thread;
	
	/** The timer that closes the socket under a send that takes longer than its send timeout */
	private static final Timer				SEND_TIMER		= new Timer( "Grunt send timeout", true );
	
	/** How long a send may take before the socket is closed and the send fails; 0 means no limit */
	private final int						sendTimeout;
	
	/**
	 * This connection listener will be notified when this connection is disconnected and closed.
	 */
	final GruntConnectionListener			connectionListener;

	/**
	 * Wraps the data written to and read from the connection.
	 */
	final ConnectionWrapper wrapper;
	
	/**
	 * Create a connection to the specified host/ip address and port using the specified factory. The connection must be opened before messages
	 * are sent or received by calling {@link #open()}.
	 * 
	 * @param ip The ip address or host name of the remote server
	 * @param port the port to which the connection will be made
	 * @param factory The message factory which will create messages sent to and received from
	 * @param executor The executor service that will actually invoke the callback listeners when messages arrive and will call the
	 *        connect/disconnect listeners for the connection.
	 * @param connectionListener This connection listener will be notified when this connection is disconnected and closed.
	 * @param connectTimeout How long the socket will wait trying to connect to the remote host before timing out and giving an exception
	 * @param wrapper The class of the connection wrapper to instantiate for this connection
	 * @param sendTimeout How long the socket will wait when sending data before timing out and giving an exception
	 * @param keepAlive true if the connection should be kept alive regardless of any data being sent
	 * @throws GruntException if an error occurs creating the connection
	 */
	public GruntTCPConnection( String ip, int port, GruntMessageFactory factory, Executor executor,
		GruntConnectionListener connectionListener, int connectTimeout, Class wrapper, int sendTimeout, boolean keepAlive ) throws GruntException
	{
		// Only the executor is assigned before the socket work, so a failed connect leaves no
		// receive thread or router behind.
		this.executor = executor;
		
		try
		{
			// The socket is created unconnected so that connectTimeout bounds the connect; a
			// connect timeout of 0 waits without limit.
			socket = new Socket();
			socket.connect( new InetSocketAddress( ip, port ), connectTimeout );
		}
		catch ( UnknownHostException e )
		{
			throw new GruntException( "Can not resolve address " + ip, e );
		}
		catch ( IOException e )
		{
			throw new GruntException( "Problem creating socket ", e );
		}
		// The send timeout bounds each send() and not the socket's reads (SO_TIMEOUT), so an idle
		// connection stays open.
		this.sendTimeout = sendTimeout;
		try
		{
			socket.setKeepAlive( keepAlive );
		}
		catch ( SocketException e )
		{
			throw new GruntException( "Problem seting the keep alive on the socket ", e );
		}
		
		this.factory = factory;
		// Listeners set on this connection live in connectionRouter; for a client connection it is
		// also the whole router.
		this.connectionRouter = new BasicMessageRouter();
		this.router = connectionRouter;
		// The receive thread is built here but started only by open(), so no data is read before
		// the streams exist.
		thread = new GruntTCPConnection$RecieveThread( this );
		this.connectionListener = connectionListener;
		try
		{
			// The wrapper class needs an accessible no-argument constructor; other constructor
			// failures surface as GruntException.
			this.wrapper = (ConnectionWrapper) wrapper.newInstance();
		}
		catch ( InstantiationException e )
		{
			throw new GruntException( "Problem creating an instance of '" + wrapper + "'.", e);
		}
		catch ( IllegalAccessException e )
		{
			throw new GruntException( "Problem creating an instance of '" + wrapper + "'.", e);
		}
	}
	
	/**
	 * Create a connection to the specified socket using the specified factory. The connection must be opened before messages are sent or received
	 * by calling {@link #open()}.
	 * 
	 * @param socket The socket connected to the remote host
	 * @param factory The message factory which will create messages sent to and received from
	 * @param router the router for matching messages with their listeners
	 * @param executor The executor service that will actually invoke the callback listeners when messages arrive and will call the
	 *        connect/disconnect listeners for the connection.
	 * @param connectionListener This connection listener will be notified when this connection is disconnected and closed.
	 * @param wrapper The class of the connection wrapper to instantiate for this connection
	 * @param sendTimeout How long the socket will wait when sending data before timing out and giving an exception
	 * @throws GruntException if an error occurs creating the connection
	 */
	public GruntTCPConnection( Socket socket, GruntMessageFactory factory, MessageRouter router, Executor executor,
		GruntConnectionListener connectionListener, Class wrapper, int sendTimeout ) throws GruntException
	{
		this.executor = executor;
		this.socket = socket;
		this.sendTimeout = sendTimeout;
		this.factory = factory;
		this.connectionRouter = new BasicMessageRouter();
		// Server-side connections consult their own listeners first and fall back to the server's
		// shared router, so per-connection listeners can override server-wide ones.
		this.router = new StackedMessageRouter( connectionRouter, router );
		thread = new GruntTCPConnection$RecieveThread( this );
		this.connectionListener = connectionListener;
		try
		{
			this.wrapper = (ConnectionWrapper) wrapper.newInstance();
		}
		catch ( InstantiationException e )
		{
			throw new GruntException( "Problem creating an instance of '" + wrapper + "'.", e);
		}
		catch ( IllegalAccessException e )
		{
			throw new GruntException( "Problem creating an instance of '" + wrapper + "'.", e);
		}
	}

	/**
	 * @see com.prirevik.grunt.translate.GruntConnection#close()
	 */
	@Override
	public void close()
	{
		// Clearing running first lets the receive thread treat the resulting "socket closed" error
		// as a normal shutdown instead of logging it.
		running.set( false );
		try
		{
			// Shutting down input makes a blocked read in the receive thread return end of stream,
			// so the thread can leave its loop.
			socket.shutdownInput();
		}
		catch ( IOException e )
		{
			LOG.error( "Problem shutting down socket input.", e );
		}
		// inS and outS are only set by open(), so calling close() on a connection that was never
		// opened fails here or below.
		wrapper.closeOut();
		wrapper.closeIn();
		try
		{
			inS.close();
		}
		catch ( IOException e )
		{
			LOG.error( "Problem closing in stream.", e );
		}
		try
		{
			outS.close();
		}
		catch ( IOException e )
		{
			LOG.error( "Problem closing out stream.", e );
		}
		try
		{
			socket.close();
		}
		catch ( IOException e )
		{
			LOG.error( "Problem closing socket.", e );
		}
	}
	
	/**
	 * @see com.prirevik.grunt.translate.GruntConnection#open()
	 */
	@Override
	public void open() throws GruntException
	{
		try
		{
			// A one-byte buffer keeps the stream from reading ahead past the current frame.
			inS = new BufferedInputStream( socket.getInputStream(), 1 );
		}
		catch ( IOException e1 )
		{
			throw new GruntException( "Problem getting InputStream from TCP Socket", e1 );
		}
		try
		{
			socketOut = socket.getOutputStream();
		}
		catch ( IOException e1 )
		{
			throw new GruntException( "Problem getting OutputStream from TCP Socket", e1 );
		}
		
		outS = new GruntOutputStream();
		// onOpen runs on the executor and may run before or after the receive thread starts.
		executor.execute( new Runnable()
		{
			
			@Override
			public void run()
			{
				connectionListener.onOpen( GruntTCPConnection.this );
			}
		} );
		// running must be true before the thread starts, or its loop exits at once and the
		// connection is reported closed.
		running.set( true );
		thread.start();
	}
	
	/**
	 * @see com.prirevik.grunt.translate.GruntConnection#send(com.prirevik.grunt.translate.GruntMessage)
	 */
	// @TODO Do we need to do more here like set the 'From IP'?
	@Override
	public synchronized void send( GruntMessage message ) throws GruntException
	{
		// Make sure the network connection is valid
		if ( outS == null )
		{
			// outS is null until open() has run, which marks a connection that was never opened.
			throw new GruntException( "The connection is not open." );
		}
		if ( threadDone.get() )
		{
			// threadDone is set when the receive thread ends, which covers both a normal close and
			// a broken stream.
			throw new GruntException( "The conncetion is closed." );
		}
		
		// Set the message number and add the router for the callback to the map
		message.setMessageNumber( nextMessageNumber++ );
		// The callback router is registered before the write so a fast reply cannot arrive before
		// its router is found; entries are never removed here.
		BasicMessageRouter callbackRouter = message.getCallbackRouter();
		if ( callbackRouter != null )
		{
			responseRouters.put( message.getMessageNumber(), callbackRouter );
		}

		// Write the message to the socket. A write still blocked after sendTimeout has its socket
		// closed under it, so it fails below.
		TimerTask timeout = new TimerTask()
		{
			
			@Override
			public void run()
			{
				try
				{
					socket.close();
				}
				catch ( IOException e )
				{
					LOG.error( "Problem closing socket.", e );
				}
			}
		};
		if ( sendTimeout > 0 )
		{
			SEND_TIMER.schedule( timeout, sendTimeout );
		}
		try
		{
			// outS is reused across sends, which is safe only because send is synchronized.
			outS.reset();
			message.writeAll( outS );
			byte[] bytes = outS.toByteArray();
			bytes = wrapper.wrapOut( bytes );
			// Each frame is the packed length of the wrapped bytes followed by those bytes; the
			// length is taken after wrapping because wrapping may change the size.
			PackingUtils.packInt( socketOut, bytes.length );
			socketOut.write( bytes );
		}
		catch ( IOException e )
		{
			// A failed write closes the whole connection, since a partial frame would leave the
			// stream out of step.
			close();
			throw new GruntException( "Problem sending message. The connection has been closed.", e );
		}
		finally
		{
			timeout.cancel();
		}
	}
	
	/**
	 * @see com.prirevik.grunt.translate.GruntConnection#setListener(java.lang.Class,
	 *      com.prirevik.grunt.translate.GruntListener)
	 */
	@Override
	public void setListener( Class c, GruntListener listener )
	{
		connectionRouter.setListener( c, listener );
	}
	
	/**
	 * @see com.prirevik.grunt.translate.GruntConnection#getRemoteSocketAddress()
	 */
	@Override
	public SocketAddress getRemoteSocketAddress()
	{
		return socket.getRemoteSocketAddress();
	}

	/**
	 * @see com.prirevik.grunt.translate.GruntConnection#unsetListener(java.lang.Class)
	 */
	// @TODO Should there be error handling for when the listener is not for the most
	// current callback added? We could probably use a stack...
	@Override
	public void unsetListener( Class c )
	{
		connectionRouter.unsetListener( c );
	}

}
