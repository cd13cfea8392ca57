/*
 * Carries one ad click (device ID, platform, click time and network name) and converts it to and
 * from bytes in two layouts. The stream constructor looks at the first byte and hands off to
 * innerReadV1 or innerRead, and writeDataV1 and writeData write the matching bytes. Both readers
 * stop at the first field that is absent, so any later field keeps its default.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

/** Message for an ad click event. */
public class AdClick extends GruntMessage
{

	private static final String FULL_NAME = "AdClick1";
	
	public String deviceID = "";
	public Platform platform = Platform.DEFAULT;
	/**
	 * Defaults to the epoch (0 ms). The time is sent as the long from getTime, so a round trip
	 * keeps only millisecond precision.
	 */
	public Date clickTime = new Date( 0 );
	public String network = "";

	public AdClick()
	{
		super(FULL_NAME);
	}

	public AdClick( GruntInputStream in) throws IOException
	{
		super(FULL_NAME, in);
		// An empty body marks the message V1 and leaves every field at its default.
		if ( in.available() == 0 )
		{
			this.setVersion(GruntVersion.V1);
		}
		else
		{
			int firstByte = in.read();
			if ( firstByte == 42 )
			{
				// If the three bytes after 42 are not all zero, no field is read and the version
				// is not set here.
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
		// On READ the field follows. On RETURN reading ends. Any other result leaves this field at
		// its default and moves on to the next one.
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
			int platformOrdinal = PackingUtils.unpackInt(in);
			// An ordinal outside 0 to values().length - 1, such as -1 or values().length, maps to
			// DEFAULT instead of throwing.
			this.platform = platformOrdinal < 0 || platformOrdinal >= Platform.values().length ? Platform.DEFAULT : Platform.values()[platformOrdinal];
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
			this.clickTime =  new Date( PackingUtils.unpackLong(in) );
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
			this.network =  PackingUtils.unpackString(in);
			break;
		default:
			break;

		}

	}

	/**
	 * When skipStartByte is true the constructor has already consumed the opening bytes, so the
	 * first field is read at once. Each later field is read only if a packed 42 comes before it.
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
			int platformOrdinal = PackingUtils.unpackInt(in);
			this.platform = platformOrdinal < 0 || platformOrdinal >= Platform.values().length ? Platform.DEFAULT : Platform.values()[platformOrdinal];
		}
		else return;

		if ( in.available() != 0  && PackingUtils.unpackInt(in) == 42)
		{
			this.clickTime =  new Date( PackingUtils.unpackLong(in) );
		}
		else return;

		if ( in.available() != 0  && PackingUtils.unpackInt(in) == 42)
		{
			this.network =  PackingUtils.unpackString(in);
		}
		else return;
	}

	@Override
	public void writeData( GruntOutputStream out) throws IOException
	{
		// Each field is preceded by the byte 16 that innerRead checks through shouldReadNext. Keep
		// this order in step with innerRead.
		out.write(16);
		PackingUtils.packString( out, this.deviceID);

		out.write(16);
		PackingUtils.packInt( out, this.platform.ordinal());

		out.write(16);
		PackingUtils.packLong( out, this.clickTime.getTime());

		out.write(16);
		PackingUtils.packString( out, this.network);

	}

	@Override
	public void writeDataV1( GruntOutputStream out) throws IOException
	{
		// Same field order as writeData, with a packed 42 in front of each field, which is what
		// innerReadV1 tests.
		PackingUtils.packInt(out, 42);
		PackingUtils.packString( out, this.deviceID);

		PackingUtils.packInt(out, 42);
		PackingUtils.packInt( out, this.platform.ordinal());

		PackingUtils.packInt(out, 42);
		PackingUtils.packLong( out, this.clickTime.getTime());

		PackingUtils.packInt(out, 42);
		PackingUtils.packString( out, this.network);

	}

}
