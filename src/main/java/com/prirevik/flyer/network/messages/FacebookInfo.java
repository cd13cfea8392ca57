/*
 * Holds one device and user profile record (device ID, platform, name parts, user name, an
 * external account ID, email, birthday and gender) and converts it to and from the grunt byte
 * stream in two layouts. The stream constructor reads a version header and then passes the rest of
 * the stream to innerRead or innerReadV1. writeData and writeDataV1 emit those same two layouts.
 * Both layouts keep the ten fields in one fixed order, so a reader and its writer must change
 * together. Fields missing from the end of a message keep the defaults set below.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public class FacebookInfo extends GruntMessage {
	/**
	 * Passed to the superclass constructors, and MessageFactory maps this exact string to index 2,
	 * so renaming it here alone would stop the factory from building this type.
	 */
	private static final String FULL_NAME = "FacebookInfo1";
	public String deviceID = "";
	public Platform platform = Platform.DEFAULT;
	public String name = "";
	public String firstName = "";
	public String lastName = "";
	public String userName = "";
	public String facebookID = "";
	public String email = "";
	/**
	 * Starts at epoch millisecond 0 rather than null because both writers call getTime on it,
	 * which would throw a NullPointerException on a null Date.
	 */
	public Date birthday = new Date(0L);
	public String gender = "";
	
	/**
	 * Builds a message with every field at its default, ready to be filled in and written.
	 */
	public FacebookInfo() {
		super(FULL_NAME);
	}
	
	/**
	 * An empty stream gives a V1 message with all fields at their defaults. A first byte of 43
	 * continues to innerRead. A first byte of 42 followed by three zero bytes goes to innerReadV1.
	 */
	public FacebookInfo(GruntInputStream stream) throws IOException {
		super(FULL_NAME, stream);
		
		// Version header: 42 followed by three zero bytes marks V1, 43 marks the current format
		if (stream.available() == 0) {
			setVersion(GruntVersion.V1);
			return;
		} else {
			int version = stream.read();
			if (version == 42) {
				// If any of the three bytes after 42 is nonzero, the constructor returns at once,
				// leaving every field at its default and the version unchanged.
				if (stream.read() != 0) { return; }
				if (stream.read() != 0) { return; }
				if (stream.read() != 0) { return; }
				setVersion(GruntVersion.V1);
				// true lets innerReadV1 read deviceID without first checking for a 42 marker,
				// since the header bytes have just been consumed.
				this.innerReadV1(stream, true);
				return;
			} else if (version == 43) {
				// pass through
			} else {
				// Any other first byte, for example 44, ends in an unchecked exception rather than
				// IOException, so a caller catching only IOException will not handle it.
				throw new RuntimeException("Incompatable grunt version '" + version + "'");
			}
		}
		
		innerRead(stream);
	}
	
	/**
	 * Reads the tagged layout. Before each field, shouldReadNext is asked about tag 16. READ
	 * unpacks the field, RETURN stops with all later fields at their defaults, and any other
	 * answer skips to the next field. The available() check before each field lets a message that
	 * ends early still decode.
	 */
	protected void innerRead(GruntInputStream stream) throws IOException {
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				this.deviceID = PackingUtils.unpackString(stream);
				break;
			case RETURN:
				return;
			default:
				break;
			}
		}
		
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				int platformEnumOrdinal = PackingUtils.unpackInt(stream);
				// An out-of-range ordinal, for example -1 or values().length, falls back to
				// DEFAULT instead of throwing an ArrayIndexOutOfBoundsException.
				this.platform = platformEnumOrdinal < 0 || platformEnumOrdinal >= Platform.values().length ? Platform.DEFAULT : Platform.values()[platformEnumOrdinal];
				break;
			case RETURN:
				return;
			default:
				break;
			}
		}
		
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				this.name = PackingUtils.unpackString(stream);
				break;
			case RETURN:
				return;
			default:
				break;
			}
		}
		
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				this.firstName = PackingUtils.unpackString(stream);
				break;
			case RETURN:
				return;
			default:
				break;
			}
		}
		
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				this.lastName = PackingUtils.unpackString(stream);
				break;
			case RETURN:
				return;
			default:
				break;
			}
		}
		
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				this.userName = PackingUtils.unpackString(stream);
				break;
			case RETURN:
				return;
			default:
				break;
			}
		}
		
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				this.facebookID = PackingUtils.unpackString(stream);
				break;
			case RETURN:
				return;
			default:
				break;
			}
		}
		
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				this.email = PackingUtils.unpackString(stream);
				break;
			case RETURN:
				return;
			default:
				break;
			}
		}
		
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				// Birthday travels as epoch milliseconds and is rebuilt into a Date here.
				this.birthday = new Date(PackingUtils.unpackLong(stream));
				break;
			case RETURN:
				return;
			default:
				break;
			}
		}
		
		// The last field needs no RETURN case because nothing follows it.
		if (stream.available() != 0) {
			switch (shouldReadNext(16, stream)) {
			case READ:
				this.gender = PackingUtils.unpackString(stream);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Reads the V1 layout, where each field follows an int that must equal 42. The first marker
	 * that differs, or an empty stream, ends the read and leaves that field and every later one at
	 * its default. The mismatched marker has already been consumed by then.
	 */
	protected void innerReadV1(GruntInputStream stream, boolean skipPrefix) throws IOException {
		if (skipPrefix || ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42))) {
			this.deviceID = PackingUtils.unpackString(stream);
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			int platformEnumOrdinal = PackingUtils.unpackInt(stream);
			this.platform = platformEnumOrdinal < 0 || platformEnumOrdinal >= Platform.values().length ? Platform.DEFAULT : Platform.values()[platformEnumOrdinal];
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			this.name = PackingUtils.unpackString(stream);
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			this.firstName = PackingUtils.unpackString(stream);
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			this.lastName = PackingUtils.unpackString(stream);
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			this.userName = PackingUtils.unpackString(stream);
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			this.facebookID = PackingUtils.unpackString(stream);
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			this.email = PackingUtils.unpackString(stream);
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			this.birthday = new Date(PackingUtils.unpackLong(stream));
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			this.gender = PackingUtils.unpackString(stream);
		} else { return; }
	}
	
	@Override
	public void writeData(GruntOutputStream stream) throws IOException {
		stream.write(16);
		PackingUtils.packString(stream, this.deviceID);
		stream.write(16);
		// Platform is written by ordinal, so reordering the enum's constants changes how existing
		// data decodes.
		PackingUtils.packInt(stream, this.platform.ordinal());
		stream.write(16);
		PackingUtils.packString(stream, this.name);
		stream.write(16);
		PackingUtils.packString(stream, this.firstName);
		stream.write(16);
		PackingUtils.packString(stream, this.lastName);
		stream.write(16);
		PackingUtils.packString(stream, this.userName);
		stream.write(16);
		PackingUtils.packString(stream, this.facebookID);
		stream.write(16);
		PackingUtils.packString(stream, this.email);
		stream.write(16);
		PackingUtils.packLong(stream, this.birthday.getTime());
		stream.write(16);
		PackingUtils.packString(stream, this.gender);
	}
	
	@Override
	public void writeDataV1(GruntOutputStream stream) throws IOException {
		PackingUtils.packInt(stream, 42);
		PackingUtils.packString(stream, this.deviceID);
		PackingUtils.packInt(stream, 42);
		PackingUtils.packInt(stream, this.platform.ordinal());
		PackingUtils.packInt(stream, 42);
		PackingUtils.packString(stream, this.name);
		PackingUtils.packInt(stream, 42);
		PackingUtils.packString(stream, this.firstName);
		PackingUtils.packInt(stream, 42);
		PackingUtils.packString(stream, this.lastName);
		PackingUtils.packInt(stream, 42);
		PackingUtils.packString(stream, this.userName);
		PackingUtils.packInt(stream, 42);
		PackingUtils.packString(stream, this.facebookID);
		PackingUtils.packInt(stream, 42);
		PackingUtils.packString(stream, this.email);
		PackingUtils.packInt(stream, 42);
		PackingUtils.packLong(stream, this.birthday.getTime());
		PackingUtils.packInt(stream, 42);
		PackingUtils.packString(stream, this.gender);
	}
}
