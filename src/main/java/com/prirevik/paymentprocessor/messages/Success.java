/*
 * Represents a message with no payload fields. The stream constructor checks the version bytes the
 * same way the other messages do, and the read and write methods do nothing, so no fields follow
 * the version bytes in either layout.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.IOException;

public class Success extends GruntMessage {
	private static final String FULL_NAME = "Success1";

	public Success() {
		super(FULL_NAME);
	}

	public Success(GruntInputStream is) throws IOException {
		super(FULL_NAME, is);
		// An empty stream after super marks V1; otherwise a first byte of 42 or 43 is accepted and
		// any other value throws.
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

	protected void innerRead(GruntInputStream is) {
	}

	protected void innerReadV1(GruntInputStream is, boolean partial) {
	}

	public void writeData(GruntOutputStream os) {
	}

	public void writeDataV1(GruntOutputStream os) {
	}
}
