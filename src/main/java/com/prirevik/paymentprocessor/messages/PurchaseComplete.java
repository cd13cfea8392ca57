/*
 * Holds nine string fields and an integer quantity, and converts them to and from Grunt streams in
 * the V1 and newer tagged layouts. The stream constructor checks the version byte and hands off to
 * innerReadV1 or innerRead. Those readers must consume fields in exactly the order writeDataV1 and
 * writeData emit them. Subclasses reuse all of this through the protected constructors by passing
 * their own name.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;

public class PurchaseComplete extends GruntMessage {
	private static final String FULL_NAME = "PurchaseComplete1";
	public String userID = "";
	public String userEmail = "";
	public String userName = "";
	public String userLanguage = "";
	public String productID = "";
	public String transactionID = "";
	public String source = "";
	/**
	 * cost and takeHome travel as strings, so any numeric parsing or formatting happens outside
	 * this class.
	 */
	public String cost = "";
	public String takeHome = "";
	/**
	 * Both writers call quantity.intValue(), so this field must not be null when writing.
	 */
	public Integer quantity = Integer.valueOf(0);

	public PurchaseComplete() {
		super(FULL_NAME);
	}

	public PurchaseComplete(GruntInputStream in) throws IOException {
		this(FULL_NAME, in);
	}

	/**
	 * For messages that carry the same fields under another name.
	 */
	protected PurchaseComplete(String fullName) {
		super(fullName);
	}

	protected PurchaseComplete(String fullName, GruntInputStream in) throws IOException {
		super(fullName, in);
		// An empty body means V1 with all defaults. Byte 42 plus three zero bytes reads V1 with
		// the first marker check skipped, 43 reads the tagged layout, and any other byte throws.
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

	/**
	 * Each field is read only when shouldReadNext with tag 16 returns READ. RETURN ends reading
	 * and leaves later fields at their defaults, while other results skip only that field. For
	 * example, RETURN at cost leaves cost, takeHome and quantity at "", "" and 0.
	 */
	protected void innerRead(GruntInputStream in) throws IOException {
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					userID = PackingUtils.unpackString(in);
					break;
			}
		}
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					userEmail = PackingUtils.unpackString(in);
					break;
			}
		}
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					userName = PackingUtils.unpackString(in);
					break;
			}
		}
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					userLanguage = PackingUtils.unpackString(in);
					break;
			}
		}
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					productID = PackingUtils.unpackString(in);
					break;
			}
		}
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					transactionID = PackingUtils.unpackString(in);
					break;
			}
		}
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					source = PackingUtils.unpackString(in);
					break;
			}
		}
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					cost = PackingUtils.unpackString(in);
					break;
			}
		}
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					takeHome = PackingUtils.unpackString(in);
					break;
			}
		}
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					quantity = Integer.valueOf(PackingUtils.unpackInt(in));
					break;
			}
		}
	}

	/**
	 * Each field needs a preceding int equal to 42, and the first mismatch or empty stream stops
	 * reading, with the mismatching int already consumed. For example, a body that ends after
	 * source leaves cost, takeHome and quantity at their defaults. When read is true, userID is
	 * read without a marker check.
	 */
	protected void innerReadV1(GruntInputStream in, boolean read) throws IOException {
		if ((read || (in.available() != 0) && PackingUtils.unpackInt(in) == 42)) {
			userID = PackingUtils.unpackString(in);
			if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
				userEmail = PackingUtils.unpackString(in);
				if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
					userName = PackingUtils.unpackString(in);
					if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
						userLanguage = PackingUtils.unpackString(in);
						if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
							productID = PackingUtils.unpackString(in);
							if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
								transactionID = PackingUtils.unpackString(in);
								if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
									source = PackingUtils.unpackString(in);
									if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
										cost = PackingUtils.unpackString(in);
										if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
											takeHome = PackingUtils.unpackString(in);
											if (in.available() != 0 && PackingUtils.unpackInt(in) == 42)
												quantity = Integer.valueOf(PackingUtils.unpackInt(in));
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void writeData(GruntOutputStream out) throws IOException {
		// Tag 16 precedes each value, in the same order innerRead consumes them; reordering either
		// side shifts every later field.
		out.write(16);
		PackingUtils.packString(out, userID);
		out.write(16);
		PackingUtils.packString(out, userEmail);
		out.write(16);
		PackingUtils.packString(out, userName);
		out.write(16);
		PackingUtils.packString(out, userLanguage);
		out.write(16);
		PackingUtils.packString(out, productID);
		out.write(16);
		PackingUtils.packString(out, transactionID);
		out.write(16);
		PackingUtils.packString(out, source);
		out.write(16);
		PackingUtils.packString(out, cost);
		out.write(16);
		PackingUtils.packString(out, takeHome);
		out.write(16);
		PackingUtils.packInt(out, quantity.intValue());
	}

	@Override
	public void writeDataV1(GruntOutputStream out) throws IOException {
		// This mirrors innerReadV1, with a 42 marker before each of the ten fields in the same
		// order.
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, userID);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, userEmail);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, userName);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, userLanguage);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, productID);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, transactionID);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, source);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, cost);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, takeHome);
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, quantity.intValue());
	}
}
