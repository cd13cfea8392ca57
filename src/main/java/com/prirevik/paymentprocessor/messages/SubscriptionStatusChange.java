/*
 * Carries a subscription status update for one user and product, and converts it to and from a
 * Grunt byte stream in two layouts. The stream constructor picks the layout from a leading version
 * byte. A 43 routes to innerRead, which expects each field behind a 16 tag byte as writeData
 * writes it. A 42 followed by three zero bytes routes to innerReadV1, which expects each field
 * behind a packed int 42 as writeDataV1 writes it. Field order is the same in all four methods and
 * must stay so.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.Date;

public class SubscriptionStatusChange extends GruntMessage {
	private static final String FULL_NAME = "SubscriptionStatusChange1";
	public String userID = "";
	public String userEmail = "";
	public String userName = "";
	public String userLanguage = "";
	public String productID = "";
	/**
	 * Status travels as its enum ordinal, so reordering or inserting SubscriptionStatus constants
	 * changes the meaning of messages already written.
	 */
	public SubscriptionStatus status = SubscriptionStatus.ACTIVE;
	/**
	 * Defaults to epoch millisecond 0, so a message whose stream ends before this field reads back
	 * with that date rather than null.
	 */
	public Date expirationDate = new Date(0l);

	public SubscriptionStatusChange() {
		super(FULL_NAME);
	}

	public SubscriptionStatusChange(GruntInputStream is) throws IOException {
		super(FULL_NAME, is);
		// An empty body after the base-class read is taken as a V1 message with every field at its
		// default.
		if (is.available() == 0)
			setVersion(GruntVersion.V1);
		else {
			int version = is.read();
			if (version == 42) {
				// Only the exact bytes 42,0,0,0 select V1; the zero checks short-circuit, so a
				// nonzero byte stops the reads there and all fields keep their defaults.
				if (is.read() == 0 && is.read() == 0 && is.read() == 0) {
					setVersion(GruntVersion.V1);
					// partial is true because the constructor has already consumed the bytes that
					// stand where innerReadV1 would otherwise read its first marker.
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
			// Each field is guarded by available(), so a shorter stream ends the read early and
			// leaves later fields at their defaults; a RETURN result stops all further reads.
			switch (shouldReadNext(16, is)) {
			case READ:
				userID = PackingUtils.unpackString(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			switch (shouldReadNext(16, is)) {
			case READ:
				userEmail = PackingUtils.unpackString(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			switch (shouldReadNext(16, is)) {
			case READ:
				userName = PackingUtils.unpackString(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			switch (shouldReadNext(16, is)) {
			case READ:
				userLanguage = PackingUtils.unpackString(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			switch (shouldReadNext(16, is)) {
			case READ:
				productID = PackingUtils.unpackString(is);
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			switch (shouldReadNext(16, is)) {
			case READ:
				final int tempstatus = PackingUtils.unpackInt(is);
				// Ordinals outside the enum range become null; for example the -1 that the writers
				// emit for a null status reads back as null.
				status = tempstatus >= 0 && tempstatus < SubscriptionStatus.values().length ? SubscriptionStatus.values()[tempstatus] : null;
				break;
			case RETURN:
				return;
			}
		}
		if (is.available() != 0) {
			// The final field has no RETURN case because no later field remains to skip.
			switch (shouldReadNext(16, is)) {
			case READ:
				expirationDate = new Date(PackingUtils.unpackLong(is));
				break;
			}
		}
	}

	protected void innerReadV1(GruntInputStream is, boolean partial) throws IOException {
		// Each marker int is consumed before it is compared, so a value other than 42 is lost and
		// reading stops at that field.
		if (partial || is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
			userID = PackingUtils.unpackString(is);
			if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
				userEmail = PackingUtils.unpackString(is);
				if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
					userName = PackingUtils.unpackString(is);
					if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
						userLanguage = PackingUtils.unpackString(is);
						if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
							productID = PackingUtils.unpackString(is);
							if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
								final int tempstatus = PackingUtils.unpackInt(is);
								status = tempstatus >= 0 && tempstatus < SubscriptionStatus.values().length ? SubscriptionStatus.values()[tempstatus] : null;
								if (is.available() != 0 && PackingUtils.unpackInt(is) == 42) {
									expirationDate = new Date(PackingUtils.unpackLong(is));
								}
							}
						}
					}
				}
			}
		}
	}

	public void writeData(GruntOutputStream os) throws IOException {
		os.write(16);
		PackingUtils.packString(os, userID);
		os.write(16);
		PackingUtils.packString(os, userEmail);
		os.write(16);
		PackingUtils.packString(os, userName);
		os.write(16);
		PackingUtils.packString(os, userLanguage);
		os.write(16);
		PackingUtils.packString(os, productID);
		os.write(16);
		// A null status is written as -1, which both readers map back to null.
		PackingUtils.packInt(os, status == null ? -1 : status.ordinal());
		os.write(16);
		// expirationDate must be non-null here, since getTime is called on it.
		PackingUtils.packLong(os, expirationDate.getTime());
	}

	public void writeDataV1(GruntOutputStream os) throws IOException {
		// Layout mirrors innerReadV1: a packed int 42 before each field, in the same order.
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, userID);
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, userEmail);
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, userName);
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, userLanguage);
		PackingUtils.packInt(os, 42);
		PackingUtils.packString(os, productID);
		PackingUtils.packInt(os, 42);
		PackingUtils.packInt(os, status == null ? -1 : status.ordinal());
		PackingUtils.packInt(os, 42);
		PackingUtils.packLong(os, expirationDate.getTime());
	}
}
