/*
 * Carries a nonce, a list of notification IDs, a coin count and an ad flag, and converts them to
 * and from bytes in two layouts. The stream constructor picks the layout from the first byte: 42
 * followed by three zero bytes selects the V1 reader, and 43 selects the tagged reader. Each
 * reader fills fields in the order its writer emits them and stops early when the stream ends.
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

/** Response carrying a nonce, notification IDs, a coin count and an ad flag. */
public class AndroidNonceResponse extends GruntMessage
{

	private static final String FULL_NAME = "AndroidNonceResponse1";
	
	/**
	 * These boxed fields are unboxed when they are written, so nonce, coins and showAds must not
	 * be null before writeData or writeDataV1 is called.
	 */
	public Long nonce = 0L;
	/**
	 * A raw list. The writers cast it to List<String>, so every element must be a String.
	 */
	public List notifyIDs = new ArrayList(0);
	public Integer coins = 0;
	public Boolean showAds = false;

	public AndroidNonceResponse()
	{
		super(FULL_NAME);
	}

	public AndroidNonceResponse( GruntInputStream in) throws IOException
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
			this.nonce =  PackingUtils.unpackLong(in);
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
			// The list is a count followed by that many packed strings.
			int notifyIDsLen_2 = PackingUtils.unpackInt(in);
			// The initial capacity is capped by the bytes still available and floored at zero. A
			// count of 1,000,000 with 20 bytes left gives capacity 20. A count of -3 gives
			// capacity 0 and the loop runs zero times, so no negative capacity reaches ArrayList.
			this.notifyIDs = new ArrayList(Math.max(0, Math.min(notifyIDsLen_2, in.available())));
			// The loop trusts the count and not the capacity, so the list can still grow past the
			// cap.
			for ( int i_3 = 0; i_3 < notifyIDsLen_2; i_3++ )
			{
				String v_4 =  PackingUtils.unpackString(in);
				this.notifyIDs.add( v_4 );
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
			this.coins =  PackingUtils.unpackInt(in);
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
		// As the last field it needs no RETURN case, because leaving the switch already ends the
		// method.
		default:
			break;

		}

	}

	protected void innerReadV1( GruntInputStream in, boolean skipStartByte) throws IOException
	{
		if (skipStartByte || ( in.available() != 0 && PackingUtils.unpackInt(in) == 42))
		{
			this.nonce =  PackingUtils.unpackLong(in);
		}
		else return;

		if ( in.available() != 0  && PackingUtils.unpackInt(in) == 42)
		{
			int notifyIDsLen_2 = PackingUtils.unpackInt(in);
			// Same count-prefixed list and capacity cap as in innerRead.
			this.notifyIDs = new ArrayList(Math.max(0, Math.min(notifyIDsLen_2, in.available())));
			for ( int i_3 = 0; i_3 < notifyIDsLen_2; i_3++ )
			{
				String v_4 =  PackingUtils.unpackString(in);
				this.notifyIDs.add( v_4 );
			};
		}
		else return;

		if ( in.available() != 0  && PackingUtils.unpackInt(in) == 42)
		{
			this.coins =  PackingUtils.unpackInt(in);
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
		out.write(16);
		PackingUtils.packLong( out, this.nonce);

		out.write(16);
		// Writes the count first and then each ID, which matches the loop the readers run.
		PackingUtils.packInt( out, this.notifyIDs.size());
		for (String v : (List<String>)this.notifyIDs)
		{
		PackingUtils.packString( out, v);
		}

		out.write(16);
		PackingUtils.packInt( out, this.coins);

		out.write(16);
		PackingUtils.packBoolean( out, this.showAds);

	}

	@Override
	public void writeDataV1( GruntOutputStream out) throws IOException
	{
		PackingUtils.packInt(out, 42);
		PackingUtils.packLong( out, this.nonce);

		PackingUtils.packInt(out, 42);
		PackingUtils.packInt( out, this.notifyIDs.size());
		for (String v : (List<String>)this.notifyIDs)
		{
		PackingUtils.packString( out, v);
		}

		PackingUtils.packInt(out, 42);
		PackingUtils.packInt( out, this.coins);

		PackingUtils.packInt(out, 42);
		PackingUtils.packBoolean( out, this.showAds);

	}

}
