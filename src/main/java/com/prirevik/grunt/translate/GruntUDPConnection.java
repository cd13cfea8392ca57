/*
 * Sends and receives messages as UDP datagrams to one fixed address and port. Each send stamps the
 * next message number and, when the message carries a callback router, registers it under that
 * number in responseRouters. The receive thread, started by open(), reads each datagram into the
 * shared recivePacket and checks responseRouters by the incoming response number. Messages that no
 * response router takes go to connectionRouter on the executor. close() clears running and closes
 * the socket so that thread stops.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class GruntUDPConnection implements GruntConnection
{
	private static final int				MAX_SIZE		= 4096;
	static final Log						LOG				= LogFactory.getFactory().getInstance(GruntUDPConnection.class);
	/**
	 * Used only by the receive thread; a datagram longer than MAX_SIZE bytes is cut to MAX_SIZE by
	 * DatagramSocket.receive.
	 */
	final DatagramPacket					recivePacket	= new DatagramPacket( new byte[MAX_SIZE], 0, MAX_SIZE );
	private final DatagramPacket			sendPacket		= new DatagramPacket( new byte[MAX_SIZE], 0, MAX_SIZE );
	final AtomicBoolean						running			= new AtomicBoolean(false);
	final BasicMessageRouter					connectionRouter	= new BasicMessageRouter();
	final Map< Integer, MessageRouter >	responseRouters	= new ConcurrentHashMap< Integer, MessageRouter >();
	/**
	 * Starts at 1 and is advanced only inside the synchronized send(), so concurrent senders never
	 * share a number.
	 */
	private int								nextMessageNumber	= 1;
	final Executor							executor;
	final DatagramSocket					socket;
	final GruntMessageFactory					factory;
	private final Thread					thread;
	final GruntConnectionListener			connectionListener;
	
	public GruntUDPConnection( String ip, int port, GruntMessageFactory factory, Executor executor, GruntConnectionListener connectionListener ) throws GruntException
	{
		this.executor = executor;
		try
		{
			// The unbound constructor picks an ephemeral local port; the destination stored in
			// sendPacket is set once here and reused by every send.
			this.socket = new DatagramSocket();
			this.sendPacket.setAddress( InetAddress.getByName( ip ) );
			this.sendPacket.setPort( port );
		}
		catch ( IOException e )
		{
			throw new GruntException( "Problem creating TCP Server", e );
		}
		this.factory = factory;
		thread = new GruntUDPConnection$RecieveThread( this );
		this.connectionListener = connectionListener;
	}
	
	@Override
	public void close()
	{
		running.set( false );
		// Interrupting does not unblock DatagramSocket.receive; closing the socket does, so the
		// receive thread stops.
		thread.interrupt();
		socket.close();
	}
	
	@Override
	public void open()
	{
		executor.execute( new Runnable()
		{
			
			@Override
			public void run()
			{
				connectionListener.onOpen( GruntUDPConnection.this );
			}
		} );
		// running must be true before the thread starts, or the receive loop would exit on its
		// first check; onOpen may run before or after this.
		running.set( true );
		thread.start();
	}
	
	@Override
	public void setListener( Class c, GruntListener listener )
	{
		connectionRouter.setListener( c, listener );
	}
	
	// @TODO Do we need to do more here like set the 'From IP'?
	@Override
	public synchronized void send( GruntMessage message ) throws GruntException
	{
		// Make sure the network connection is valid
		if ( !running.get() )
		{
			throw new GruntException( "The connection is not open." );
		}
		

		// Set the message number and add the router for the callback to the map
		message.setMessageNumber( nextMessageNumber++ );
		BasicMessageRouter callbackRouter = message.getCallbackRouter();
		if ( callbackRouter != null )
		{
			// Registered before the datagram is sent, so a fast reply already finds its router.
			responseRouters.put( message.getMessageNumber(), callbackRouter );
		}

		// Write the message to the socket
		GruntOutputStream outS = new GruntOutputStream();
		try
        {
	        message.writeAll( outS );
        }
        catch ( IOException e )
        {
        	throw new GruntException( "Problem writing message " + message + " to stream", e );
        }
		// setData swaps in the serialized bytes as the packet's buffer, so the size of a sent
		// message follows the message, not MAX_SIZE.
		sendPacket.setData( outS.getBytes() );
		sendPacket.setLength( outS.getBytes().length );
		try
        {
	        socket.send( sendPacket );
        }
        catch ( IOException e )
        {
	        throw new GruntException( "Problem sending datagram packet to server", e );
        }
	}
	
	@Override
	public SocketAddress getRemoteSocketAddress()
	{
		// This is the destination fixed in the constructor, not the sender of any received
		// datagram.
		return sendPacket.getSocketAddress();
	}
	
	@Override
	public void unsetListener( Class c )
	{
		connectionRouter.unsetListener( c );
	}
}
