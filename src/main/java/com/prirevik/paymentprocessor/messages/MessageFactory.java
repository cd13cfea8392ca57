/*
 * A singleton that turns an incoming stream into a typed message. readMessage unpacks a name
 * string, and messageIndex maps that name to an integer. read then maps the integer to the
 * matching constructor, which parses the rest of the stream. Map keys equal each class's
 * FULL_NAME; for example, "HeartBeat1" maps to 12, which constructs a HeartBeat.
 */
package com.prirevik.paymentprocessor.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntMessageFactory;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MessageFactory implements GruntMessageFactory {
	private static final MessageFactory instance = new MessageFactory();
	private static final Map messageIndex;

	private MessageFactory() {
	}

	public static MessageFactory getInstance() {
		return instance;
	}

	@Override
	public GruntMessage readMessage(GruntInputStream in) throws IOException {
		String name = PackingUtils.unpackString(in, 30);
		Integer index = (Integer) messageIndex.get(name);
		// An unknown name returns null instead of throwing, so callers must handle a null message.
		return index != null ? read(index.intValue(), in) : null;
	}

	/**
	 * Case numbers must match the values in the static map, and an index with no case also yields
	 * null. Adding a message type therefore needs both a map entry and a case here.
	 */
	private GruntMessage read(int index, GruntInputStream in) throws IOException {
		switch (index) {
			case 0:
				return new PurchaseComplete(in);

			case 1:
				return new SubscriptionStatusChange(in);

			case 2:
				return new ApplePurchaseComplete(in);

			case 3:
				return new UpdateConfigs(in);

			case 4:
				return new GetButtonURL(in);

			case 5:
				return new ButtonURL(in);

			case 6:
				return new ApplePurchase(in);

			case 7:
				return new CancelSubscription(in);

			case 8:
				return new ZongPricePoint(in);

			case 9:
				return new GetZongPricePoints(in);

			case 10:
				return new Error(in);

			case 11:
				return new Success(in);

			case 12:
				return new HeartBeat(in);

			case 13:
				return new GetZongPricePointsResponse(in);
		}
		return null;
	}

	static {
		messageIndex = new HashMap();
		messageIndex.put("PurchaseComplete1", Integer.valueOf(0));
		messageIndex.put("SubscriptionStatusChange1", Integer.valueOf(1));
		messageIndex.put("ApplePurchaseComplete1", Integer.valueOf(2));
		messageIndex.put("UpdateConfigs1", Integer.valueOf(3));
		messageIndex.put("GetButtonURL1", Integer.valueOf(4));
		messageIndex.put("ButtonURL1", Integer.valueOf(5));
		messageIndex.put("ApplePurchase1", Integer.valueOf(6));
		messageIndex.put("CancelSubscription1", Integer.valueOf(7));
		messageIndex.put("ZongPricePoint1", Integer.valueOf(8));
		messageIndex.put("GetZongPricePoints1", Integer.valueOf(9));
		messageIndex.put("Error1", Integer.valueOf(10));
		messageIndex.put("Success1", Integer.valueOf(11));
		messageIndex.put("HeartBeat1", Integer.valueOf(12));
		messageIndex.put("GetZongPricePointsResponse1", Integer.valueOf(13));
	}
}
