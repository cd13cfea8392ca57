/*
 * Carries a device ID and a list of notification IDs as a request, and converts them to and from
 * bytes. An empty stream gives a V1 message with empty fields. Otherwise the first byte selects
 * innerReadV1 (42 followed by three zero bytes) or innerRead (43), and any other first byte
 * throws. writeData and writeDataV1 emit the two fields in the order those readers expect.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Nonce request carrying a device ID and notification IDs. */
public class AndroidRequestNonce extends GruntMessage
{

	private static final String FULL_NAME = "AndroidRequestNonce1";
	
	public String deviceID = "";
	/**
	 * Raw list of IDs. Both writers cast it to List<String>, so it must hold only Strings.
	 */
	public List notifyIDs = new ArrayList(0);

	public AndroidRequestNonce()
	{
		super(FULL_NAME);
	}

	public AndroidRequestNonce( GruntInputStream in) throws IOException
	{
		super(FULL_NAME, in);
		if ( in.available() == 0 )
		{
			this.setVersion(GruntVersion.V1);
		}
		else
		{
			int firstByte = in.read();
			if ( firstByte == 42 )
			{
				if ( in.read() == 0 && in.read() == 0 && in.read() == 0 )
				{
					setVersion(GruntVersion.V1);
					innerReadV1(in, true);
				}
			}
			else if ( firstByte == 43 )
			{
				innerRead(in);
			}
			else
			{
				throw new RuntimeException("Incompatable grunt version '"+firstByte+"'");
			}
		}
	}

	protected void innerRead( GruntInputStream in) throws IOException
	{
		if (in.available() == 0) return;
		switch ( shouldReadNext( 16, in) )
		{
		case READ:
			this.deviceID =  PackingUtils.unpackString(in);
			break;
		case RETURN:
			return;
		default:
			break;

		}


		if (in.available() == 0) return;
		switch ( shouldReadNext( 16, in) )
		{
		case READ:
			int notifyIDsLen_2 = PackingUtils.unpackInt(in);
			// The capacity is the count capped by the remaining bytes and never below zero. A
			// count of 50 with 10 bytes left starts at capacity 10, and the loop still reads 50
			// strings.
			this.notifyIDs = new ArrayList(Math.max(0, Math.min(notifyIDsLen_2, in.available())));
			for ( int i_3 = 0; i_3 < notifyIDsLen_2; i_3++ )
			{
				String v_4 =  PackingUtils.unpackString(in);
				this.notifyIDs.add( v_4 );
			};
			break;
		// Being the final field, a RETURN result needs no case of its own.
		default:
			break;

		}

	}

	protected void innerReadV1( GruntInputStream in, boolean skipStartByte) throws IOException
	{
		if (skipStartByte || ( in.available() != 0 && PackingUtils.unpackInt(in) == 42))
		{
			this.deviceID =  PackingUtils.unpackString(in);
		}
		else return;

		// If the packed int is not 42, or the stream is empty, the list stays as it was and
		// reading ends.
		if ( in.available() != 0  && PackingUtils.unpackInt(in) == 42)
		{
			int notifyIDsLen_2 = PackingUtils.unpackInt(in);
			this.notifyIDs = new ArrayList(Math.max(0, Math.min(notifyIDsLen_2, in.available())));
			for ( int i_3 = 0; i_3 < notifyIDsLen_2; i_3++ )
			{
				String v_4 =  PackingUtils.unpackString(in);
				this.notifyIDs.add( v_4 );
			};
		}
		else return;
	}

	@Override
	public void writeData( GruntOutputStream out) throws IOException
	{
		// The byte 16 before each field is what shouldReadNext checks during innerRead.
		out.write(16);
		PackingUtils.packString( out, this.deviceID);

		out.write(16);
		PackingUtils.packInt( out, this.notifyIDs.size());
		for (String v : (List<String>)this.notifyIDs)
		{
		PackingUtils.packString( out, v);
		}

	}

	@Override
	public void writeDataV1( GruntOutputStream out) throws IOException
	{
		PackingUtils.packInt(out, 42);
		PackingUtils.packString( out, this.deviceID);

		PackingUtils.packInt(out, 42);
		PackingUtils.packInt( out, this.notifyIDs.size());
		for (String v : (List<String>)this.notifyIDs)
		{
		PackingUtils.packString( out, v);
		}

	}

}
