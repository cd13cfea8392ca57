/*
 * A message with no payload, recognised by its name alone; all four read and write hooks do
 * nothing.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.IOException;

public class HeartBeat extends GruntMessage {
	private static final String FULL_NAME = "HeartBeat1";

	public HeartBeat() {
		super(FULL_NAME);
	}

	/**
	 * The constructor still checks the version byte, so a body starting with anything other than
	 * 42 or 43 throws, while an empty body simply marks the message V1.
	 */
	public HeartBeat(GruntInputStream in) throws IOException {
		super(FULL_NAME, in);
		if (in.available() == 0) {
			setVersion(GruntVersion.V1);
		} else {
			int version = in.read();
			if (version == 42) {
				if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
					setVersion(GruntVersion.V1);
					innerReadV1(in, true);
				}
			} else if (version == 43) {
				innerRead(in);
			} else {
				throw new RuntimeException("Incompatable grunt version '" + version + "'");
			}
		}

	}

	protected void innerRead(GruntInputStream in) {
	}

	protected void innerReadV1(GruntInputStream in, boolean read) {
	}

	@Override
	public void writeData(GruntOutputStream out) {
	}

	@Override
	public void writeDataV1(GruntOutputStream out) {
	}
}
