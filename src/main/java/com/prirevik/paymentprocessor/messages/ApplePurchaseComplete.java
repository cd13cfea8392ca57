package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.util.GruntInputStream;

import java.io.IOException;

/**
 * Record of a finished Apple purchase, with the fields of PurchaseComplete in the same wire order.
 */
public class ApplePurchaseComplete extends PurchaseComplete {
	private static final String FULL_NAME = "ApplePurchaseComplete1";

	public ApplePurchaseComplete() {
		super(FULL_NAME);
	}

	/**
	 * Parsing is done entirely by PurchaseComplete; only FULL_NAME tells the two messages apart.
	 */
	public ApplePurchaseComplete(GruntInputStream in) throws IOException {
		super(FULL_NAME, in);
	}
}
