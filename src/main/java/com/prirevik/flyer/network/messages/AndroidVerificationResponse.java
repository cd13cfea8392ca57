/*
 * Carries a list of notification IDs, a coin delta and an ad flag as a response, and converts them
 * to and from bytes. The stream constructor chooses a reader by the first byte: 42 with three
 * following zero bytes selects V1, and 43 selects the tagged layout. Each reader must follow its
 * writer's field order, and a field missing at the end of the stream keeps its default.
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

/** Verification response carrying notification IDs, a coin delta and an ad flag. */
public class AndroidVerificationResponse extends GruntMessage
{

	private static final String FULL_NAME = "AndroidVerificationResponse1";
	
	/**
	 * Raw list. The writers iterate it as List<String>, so a non-String element would fail with a
	 * ClassCastException.
	 */
	public List notifyIds = new ArrayList(0);
	/**
	 * The writers unbox coinDelta and showAds, so neither may be null when the message is written.
	 */
	public Integer coinDelta = 0;
	public Boolean showAds = false;

	public AndroidVerificationResponse()
	{
		super(FULL_NAME);
	}

	public AndroidVerificationResponse( GruntInputStream in) throws IOException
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
			int notifyIdsLen_2 = PackingUtils.unpackInt(in);
			// The capacity is min(count, bytes available), floored at 0. A count of 5 with 200
			// bytes left gives 5, and a count of -1 gives 0 with no iterations.
			this.notifyIds = new ArrayList(Math.max(0, Math.min(notifyIdsLen_2, in.available())));
			for ( int i_3 = 0; i_3 < notifyIdsLen_2; i_3++ )
			{
				String v_4 =  PackingUtils.unpackString(in);
				this.notifyIds.add( v_4 );
			};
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
			this.coinDelta =  PackingUtils.unpackInt(in);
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
			this.showAds =  PackingUtils.unpackBoolean(in);
			break;
		default:
			break;

		}

	}

	protected void innerReadV1( GruntInputStream in, boolean skipStartByte) throws IOException
	{
		// In V1 the list comes first, so with skipStartByte the count is read straight after the
		// consumed opening bytes.
		if (skipStartByte || ( in.available() != 0 && PackingUtils.unpackInt(in) == 42))
		{
			int notifyIdsLen_2 = PackingUtils.unpackInt(in);
			this.notifyIds = new ArrayList(Math.max(0, Math.min(notifyIdsLen_2, in.available())));
			for ( int i_3 = 0; i_3 < notifyIdsLen_2; i_3++ )
			{
				String v_4 =  PackingUtils.unpackString(in);
				this.notifyIds.add( v_4 );
			};
		}
		else return;

		if ( in.available() != 0  && PackingUtils.unpackInt(in) == 42)
		{
			this.coinDelta =  PackingUtils.unpackInt(in);
		}
		else return;

		if ( in.available() != 0  && PackingUtils.unpackInt(in) == 42)
		{
			this.showAds =  PackingUtils.unpackBoolean(in);
		}
		else return;
	}

	@Override
	public void writeData( GruntOutputStream out) throws IOException
	{
		// The count comes before the IDs so the readers know how many strings to unpack.
		out.write(16);
		PackingUtils.packInt( out, this.notifyIds.size());
		for (String v : (List<String>)this.notifyIds)
		{
		PackingUtils.packString( out, v);
		}

		out.write(16);
		PackingUtils.packInt( out, this.coinDelta);

		out.write(16);
		PackingUtils.packBoolean( out, this.showAds);

	}

	@Override
	public void writeDataV1( GruntOutputStream out) throws IOException
	{
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt( out, this.notifyIds.size());
		for (String v : (List<String>)this.notifyIds)
		{
		PackingUtils.packString( out, v);
		}

		PackingUtils.packInt(out, 42);
		PackingUtils.packInt( out, this.coinDelta);

		PackingUtils.packInt(out, 42);
		PackingUtils.packBoolean( out, this.showAds);

	}

}
