/*
 * Holds one price point, made of a URL, a key, a float amount, an integer quantity, a description
 * and a label, and converts it to and from the two Grunt stream layouts. The stream constructor
 * reads a version byte and dispatches to innerRead for 43 or innerReadV1 for 42,0,0,0, throwing on
 * any other value. writeData and innerRead pair up using a 16 tag byte before each field;
 * writeDataV1 and innerReadV1 pair up using a packed int 42 marker. The field order uRL, key,
 * amount, quantity, description, label is fixed across all four methods, and reading stops at the
 * first field the stream lacks.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class ZongPricePoint extends GruntMessage {
	private static final String FULL_NAME = "ZongPricePoint1";
	public String uRL = "";
	public String key = "";
	/**
	 * These boxed fields start non-null and the writers unbox them, so they must be non-null when
	 * a write happens.
	 */
	public Float amount = Float.valueOf(0.0f);
	public Integer quantity = Integer.valueOf(0);
	public String description = "";
	public String label = "";

	public ZongPricePoint() {
		super(FULL_NAME);
	}

	public ZongPricePoint(GruntInputStream is) throws IOException {
		super(FULL_NAME, is);
		// An empty remainder is treated as V1 with every field at its default.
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
			// Each guard checks remaining bytes first; for example, on a stream that ends after
			// key, amount through label keep their defaults.
			switch (shouldReadNext(16, is)) {
			case READ:
				uRL = PackingUtils.unpackString(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			switch (shouldReadNext(16, is)) {
			case READ:
				key = PackingUtils.unpackString(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			switch (shouldReadNext(16, is)) {
			case READ:
				amount = PackingUtils.unpackFloat(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			switch (shouldReadNext(16, is)) {
			case READ:
				quantity = PackingUtils.unpackInt(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			switch (shouldReadNext(16, is)) {
			case READ:
				description = PackingUtils.unpackString(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			// The final field has no RETURN case since no later field could be skipped.
			switch (shouldReadNext(16, is)) {
			case READ:
				label = PackingUtils.unpackString(is);
				break;
			}
		}
	}

	protected void innerReadV1(GruntInputStream is, boolean partial) throws IOException {
		// The nested ifs make each field depend on the marker before it: a non-42 marker read
		// before quantity leaves quantity, description and label at their defaults.
		if (partial || is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
			uRL = PackingUtils.unpackString(is);
			if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
				key = PackingUtils.unpackString(is);
				if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
					amount = PackingUtils.unpackFloat(is);
					if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
						quantity = PackingUtils.unpackInt(is);
						if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
							description = PackingUtils.unpackString(is);
							if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
								label = PackingUtils.unpackString(is);
							}
						}
					}
				}
			}
		}
	}

	public void writeData(GruntOutputStream os) throws IOException {
		os.write(16);
		PackingUtils.packString(os, uRL);
		os.write(16);
		PackingUtils.packString(os, key);
		os.write(16);
		PackingUtils.packFloat(os, amount);
		os.write(16);
		PackingUtils.packInt(os, quantity);
		os.write(16);
		PackingUtils.packString(os, description);
		os.write(16);
		PackingUtils.packString(os, label);
	}

	public void writeDataV1(GruntOutputStream os) throws IOException {
		// Must keep the same order as innerReadV1, with one packed 42 before every field.
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, uRL);
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, key);
		PackingUtils.packInt(os, 42);
		PackingUtils.packFloat(os, amount);
		PackingUtils.packInt(os, 42);
		PackingUtils.packInt(os, quantity);
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, description);
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, label);
	}
}
