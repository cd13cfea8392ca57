/*
 * Holds four ID strings and a list of ZongPricePoint entries, and converts them to and from Grunt
 * streams in two layouts. The stream constructor reads a leading version byte and hands off to
 * innerReadV1 or innerRead. writeDataV1 and writeData produce the matching layouts, and each
 * reader must consume fields in exactly the order its writer emits them. In the V1 layout each
 * price point reads and writes itself. The newer layout stores the list column by column inside a
 * group: all URLs, then all keys, amounts, quantities, descriptions and labels.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetZongPricePointsResponse extends GruntMessage {
	private static final String FULL_NAME = "GetZongPricePointsResponse1";
	/**
	 * Every field starts non-null, so any field a reader skips or never reaches can still be
	 * written back out as-is.
	 */
	public String gameID = "";
	public String productID = "";
	public String userID = "";
	public String transactionID = "";
	/**
	 * This is a raw list holding ZongPricePoint objects, and both readers and writers cast each
	 * element to that type.
	 */
	public List /*ZongPricePoint*/ pricePoints = new ArrayList(0);

	public GetZongPricePointsResponse() {
		super(FULL_NAME);
	}

	public GetZongPricePointsResponse(GruntInputStream in) throws IOException {
		super(FULL_NAME, in);
		if (in.available() == 0) {
			setVersion(GruntVersion.V1);
		} else {
			int version = in.read();
			// Byte 42 followed by three zero bytes selects the V1 layout, and innerReadV1 is told
			// to skip its first marker check because those bytes are already consumed. Byte 43
			// selects the tagged layout, and any other byte throws an unchecked exception.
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
	 * Fields are read in writeData's order, and each one is guarded by shouldReadNext with tag 16.
	 * READ unpacks the value, RETURN stops and leaves all later fields at their defaults, and any
	 * other result skips only that field. Once the stream reports nothing available, every
	 * remaining field is skipped.
	 */
	protected void innerRead(GruntInputStream in) throws IOException {
		if (in.available() != 0) {
			switch (shouldReadNext(16, in)) {
				case RETURN:
					return;

				default:
					break;

				case READ:
					gameID = PackingUtils.unpackString(in);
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
					// The list is read inside a group, mirroring enterGroup/exitGroup in
					// writeData. The count comes first, then empty entries are created so each
					// later column can fill the same positions.
					in.enterGroup();
					int pricePointsSize = checkPricePointsSize(PackingUtils.unpackInt(in), in);
					pricePoints = new ArrayList(pricePointsSize);
					for (int i = 0; i < pricePointsSize; i++) {
						ZongPricePoint pricePoint = new ZongPricePoint();
						pricePoints.add(pricePoint);
					}

					// Each column assigns one value per existing entry, in list order, and the
					// work happens in the for-loop update clause. For example, with 2 entries the
					// URL column unpacks two strings, and the first one goes to entry 0.
					if (in.available() != 0) {
						switch (shouldReadNext(16, in)) {
							case RETURN:
								return;

							default:
								break;

							case READ:
								for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); ((ZongPricePoint) iterator
										.next()).uRL = PackingUtils.unpackString(in)) {
								}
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
								for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); ((ZongPricePoint) iterator.next()).key = PackingUtils
										.unpackString(in)) {
								}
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
								for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); ((ZongPricePoint) iterator
										.next()).amount = PackingUtils.unpackFloat(in)) {
								}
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
								for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); ((ZongPricePoint) iterator
										.next()).quantity = PackingUtils.unpackInt(in)) {
								}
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
								for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); ((ZongPricePoint) iterator
										.next()).description = PackingUtils.unpackString(in)) {
								}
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
								for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); ((ZongPricePoint) iterator.next()).label = PackingUtils
										.unpackString(in)) {
								}
								break;
						}
					}
					in.exitGroup();
					break;
			}
		}
	}

	/**
	 * In this layout every field is preceded by an int equal to 42. Reading stops at the first
	 * empty stream or mismatching int, leaving that field and all later ones at their defaults,
	 * and the mismatching int has already been consumed. When read is true, gameID is read without
	 * checking its marker.
	 */
	protected void innerReadV1(GruntInputStream in, boolean read) throws IOException {
		if ((read || (in.available() != 0) && PackingUtils.unpackInt(in) == 42)) {
			gameID = PackingUtils.unpackString(in);
			if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
				productID = PackingUtils.unpackString(in);
				if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
					userID = PackingUtils.unpackString(in);
					if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
						transactionID = PackingUtils.unpackString(in);
						if (in.available() != 0 && PackingUtils.unpackInt(in) == 42) {
							// Entries are read one whole entry at a time by
							// ZongPricePoint.innerReadV1, matching the per-entry writeDataV1 calls
							// in writeDataV1.
							int pricePointsSize = checkPricePointsSize(PackingUtils.unpackInt(in), in);
							pricePoints = new ArrayList(pricePointsSize);
							for (int i = 0; i < pricePointsSize; i++) {
								ZongPricePoint pricePoint = new ZongPricePoint();
								pricePoint.innerReadV1(in, false);
								pricePoints.add(pricePoint);
							}

						}
					}
				}
			}
		}
	}

	/**
	 * This rejects negative counts and counts larger than the bytes still available, throwing
	 * IOException before any list is allocated. For example, a count of 500 with 120 bytes left
	 * fails, while 3 with 120 bytes left is returned unchanged.
	 */
	private static int checkPricePointsSize(int size, GruntInputStream in) throws IOException {
		if (size < 0 || size > in.available()) {
			throw new IOException("Invalid price point count '" + size + "'");
		}
		return size;
	}

	@Override
	public void writeData(GruntOutputStream out) throws IOException {
		// Tag 16 precedes each of the four IDs, then a group follows that holds the entry count
		// and six columns. The column order must match innerRead, or every later column lands in
		// the wrong field.
		out.write(16);
		PackingUtils.packString(out, gameID);
		out.write(16);
		PackingUtils.packString(out, productID);
		out.write(16);
		PackingUtils.packString(out, userID);
		out.write(16);
		PackingUtils.packString(out, transactionID);
		out.write(16);
		out.enterGroup();
		PackingUtils.packInt(out, pricePoints.size());
		out.write(16);
		for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); PackingUtils.packString(out,
				((ZongPricePoint) iterator.next()).uRL)) {
		}
		out.write(16);
		for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); PackingUtils.packString(out,
				((ZongPricePoint) iterator.next()).key)) {
		}
		out.write(16);
		for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); PackingUtils.packFloat(out,
				((ZongPricePoint) iterator.next()).amount)) {
		}
		out.write(16);
		for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); PackingUtils.packInt(out,
				((ZongPricePoint) iterator.next()).quantity)) {
		}
		out.write(16);
		for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); PackingUtils.packString(out,
				((ZongPricePoint) iterator.next()).description)) {
		}
		out.write(16);
		for (Iterator iterator = pricePoints.iterator(); iterator.hasNext(); PackingUtils.packString(out,
				((ZongPricePoint) iterator.next()).label)) {
		}
		out.exitGroup();
	}

	@Override
	public void writeDataV1(GruntOutputStream out) throws IOException {
		// A 42 marker precedes each ID and the count, which mirrors the checks in innerReadV1.
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, gameID);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, productID);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, userID);
		PackingUtils.packInt(out, 42);
		PackingUtils.packString(out, transactionID);
		PackingUtils.packInt(out, 42);
		PackingUtils.packInt(out, pricePoints.size());
		for (Iterator iterator = pricePoints.iterator(); iterator.hasNext();) {
			ZongPricePoint pp = (ZongPricePoint) iterator.next();
			pp.writeDataV1(out);
		}

	}
}
