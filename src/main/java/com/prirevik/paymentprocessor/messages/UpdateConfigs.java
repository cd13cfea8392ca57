/*
 * Carries a game identifier and an XML configuration string, readable and writable in the two
 * Grunt layouts shared by the other messages. The stream constructor chooses innerRead for a
 * leading 43 and innerReadV1 for 42,0,0,0. writeData emits a 16 tag byte before each string, while
 * writeDataV1 emits a packed int 42. Both strings default to empty, so a truncated stream leaves
 * the missing ones empty.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class UpdateConfigs extends GruntMessage {
	private static final String FULL_NAME = "UpdateConfigs1";
	public String gameID = "";
	public String xMLConfig = "";

	public UpdateConfigs() {
		super(FULL_NAME);
	}

	public UpdateConfigs(GruntInputStream is) throws IOException {
		super(FULL_NAME, is);
		if (is.available() == 0)
			setVersion(GruntVersion.V1);
		else {
			int version = is.read();
			if (version == 42) {
				if (is.read() == 0 && is.read() == 0 && is.read() == 0) {
					setVersion(GruntVersion.V1);
					innerReadV1(is, true);
				}
			}
			else if (version == 43)
				innerRead(is);
			else
				throw new RuntimeException("Incompatable grunt version '" + version + "'");
		}
	}

	protected void innerRead(GruntInputStream is) throws IOException {
		if (is.available() != 0) {
			// A RETURN result here skips xMLConfig as well, leaving it empty.
			switch (shouldReadNext(16, is)) {
			case READ:
				gameID = PackingUtils.unpackString(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			switch (shouldReadNext(16, is)) {
			case READ:
				xMLConfig = PackingUtils.unpackString(is);
				break;
			}
		}
	}

	protected void innerReadV1(GruntInputStream is, boolean partial) throws IOException {
		// partial skips the first marker check when the caller has already consumed those bytes;
		// otherwise a missing or non-42 marker leaves both fields empty.
		if (partial || is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
			gameID = PackingUtils.unpackString(is);
			if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
				xMLConfig = PackingUtils.unpackString(is);
			}
		}
	}

	public void writeData(GruntOutputStream os) throws IOException {
		// Tag 16 matches the value innerRead passes to shouldReadNext for each field.
		os.write(16);
		PackingUtils.packString(os, gameID);
		os.write(16);
		PackingUtils.packString(os, xMLConfig);
	}

	public void writeDataV1(GruntOutputStream os) throws IOException {
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, gameID);
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, xMLConfig);
	}
}
