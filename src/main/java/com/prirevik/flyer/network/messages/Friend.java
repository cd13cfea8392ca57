/*
 * Holds a friend entry, a display name and an external account ID, and moves it to and from the
 * grunt stream. It supports the tagged layout and the older V1 layout that puts int markers before
 * fields. The stream constructor chooses the layout from the version header, and the two write
 * methods emit matching field orders with the name first.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class Friend extends GruntMessage {
	/**
	 * MessageFactory maps this exact string to index 3.
	 */
	private static final String FULL_NAME = "Friend1";
	public String name = "";
	public String facebookID = "";
	
	public Friend() {
		super(FULL_NAME);
	}
	
	/**
	 * An empty stream yields a V1 message with both fields empty. A first byte other than 42 or 43
	 * throws a RuntimeException.
	 */
	public Friend(GruntInputStream stream) throws IOException {
		super(FULL_NAME, stream);
		
		// Version header: 42 followed by three zero bytes marks V1, 43 marks the current format
		if (stream.available() == 0) {
			setVersion(GruntVersion.V1);
			return;
		} else {
			int version = stream.read();
			if (version == 42) {
				if (stream.read() != 0) { return; }
				if (stream.read() != 0) { return; }
				if (stream.read() != 0) { return; }
				setVersion(GruntVersion.V1);
				this.innerReadV1(stream, true);
				return;
			} else if (version == 43) {
				// pass through
			} else {
				throw new RuntimeException("Incompatable grunt version '" + version + "'");
			}
		}
		
		innerRead(stream);
	}
	
	/**
	 * Each field is read only if bytes remain and shouldReadNext answers READ for tag 16. A RETURN
	 * after the name leaves the ID empty.
	 */
	protected void innerRead(GruntInputStream stream) throws IOException {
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
				this.facebookID = PackingUtils.unpackString(stream);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * With skipPrefix true, the name is read without a marker check. The ID is read only if the
	 * next int equals 42.
	 */
	protected void innerReadV1(GruntInputStream stream, boolean skipPrefix) throws IOException {
		if (skipPrefix || ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42))) {
			this.name = PackingUtils.unpackString(stream);
		} else { return; }
		if ((stream.available() != 0 && PackingUtils.unpackInt(stream) == 42)) {
			this.facebookID = PackingUtils.unpackString(stream);
		} else { return; }
	}
	
	@Override
	public void writeData(GruntOutputStream stream) throws IOException {
		stream.write(16);
		PackingUtils.packString(stream, this.name);
		stream.write(16);
		PackingUtils.packString(stream, this.facebookID);
	}
	
	/**
	 * Writes the marker 42 before each field, matching innerReadV1 when skipPrefix is false.
	 */
	@Override
	public void writeDataV1(GruntOutputStream stream) throws IOException {
		PackingUtils.packInt(stream, 42);
		PackingUtils.packString(stream, this.name);
		PackingUtils.packInt(stream, 42);
		PackingUtils.packString(stream, this.facebookID);
	}
}
