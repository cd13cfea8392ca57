/*
 * Carries a device ID, a signature and the signed data as three strings, and converts them to and
 * from bytes. The stream constructor reads the first byte to choose the V1 reader or the tagged
 * reader, or throws on an unknown value. Each reader fills fields in the same order its writer
 * writes them, and any field past the end of the stream keeps its empty default.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

/** Verification request carrying a device ID, a signature and the signed data. */
public class AndroidRequestVerification extends GruntMessage
{

	private static final String FULL_NAME = "AndroidRequestVerification1";
	
	/**
	 * All three fields start empty. On an empty stream they stay empty and the version becomes V1.
	 */
	public String deviceID = "";
	public String signature = "";
	public String signedData = "";

	public AndroidRequestVerification()
	{
		super(FULL_NAME);
	}

	public AndroidRequestVerification( GruntInputStream in) throws IOException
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
		// When no bytes remain, the method returns before shouldReadNext would consume input.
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
			this.signature =  PackingUtils.unpackString(in);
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
			// The last field lets a RETURN result fall to default, which also ends the method.
			this.signedData =  PackingUtils.unpackString(in);
			break;
		default:
			break;

		}

	}

	/**
	 * The first field follows the bytes the constructor has consumed, so no marker is checked when
	 * skipStartByte is true. Each later string needs a packed 42 before it.
	 */
	protected void innerReadV1( GruntInputStream in, boolean skipStartByte) throws IOException
	{
		if (skipStartByte || ( in.available() != 0 && PackingUtils.unpackInt(in) == 42))
		{
			this.deviceID =  PackingUtils.unpackString(in);
		}
		else return;

		if ( in.available() != 0  && PackingUtils.unpackInt(in) == 42)
		{
			this.signature =  PackingUtils.unpackString(in);
		}
		else return;

		if ( in.available() != 0  && PackingUtils.unpackInt(in) == 42)
		{
			this.signedData =  PackingUtils.unpackString(in);
		}
		else return;
	}

	@Override
	public void writeData( GruntOutputStream out) throws IOException
	{
		// The order is device ID, signature, signed data, and both readers depend on it.
		out.write(16);
		PackingUtils.packString( out, this.deviceID);

		out.write(16);
		PackingUtils.packString( out, this.signature);

		out.write(16);
		PackingUtils.packString( out, this.signedData);

	}

	@Override
	public void writeDataV1( GruntOutputStream out) throws IOException
	{
		PackingUtils.packInt(out, 42);
		PackingUtils.packString( out, this.deviceID);

		PackingUtils.packInt(out, 42);
		PackingUtils.packString( out, this.signature);

		PackingUtils.packInt(out, 42);
		PackingUtils.packString( out, this.signedData);

	}

}
