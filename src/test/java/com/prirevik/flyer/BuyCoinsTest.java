package com.prirevik.flyer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;
import com.prirevik.flyer.billing.BillingService;
import com.prirevik.flyer.network.messages.AndroidRequestNonce;
import com.prirevik.flyer.network.messages.AndroidRequestVerification;
import com.prirevik.paymentprocessor.messages.GetButtonURL;
import com.prirevik.stubs.GameServerStandIn;
import com.prirevik.stubs.PaymentServerStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A row of the buy-coins dialog asks the payment processor for its page and the Market for the
 * item; the Market's notifications go through the billing receiver to BillingService, which gets a
 * nonce from the game server and has it verify the purchase. Coins come only from that verification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowGLES20.class, ShadowLegacyContextImpl.class, ShadowLoopingMediaPlayer.class }, qualifiers = "w800dp-h480dp-land")
public class BuyCoinsTest {

	/** The Market's billing service as this test binds it: paid only when the test says so. */
	private static class Market extends IMarketBillingService.Stub {
		/**
		 * Every request the billing service sends, in order; the paid test looks them up by name.
		 */
		final List<Bundle> requests = new ArrayList<>();
		boolean paid;

		@Override
		public synchronized Bundle sendBillingRequest(Bundle request) {
			requests.add(request);
			Bundle response = new Bundle();
			response.putInt(BillingService.SYNC_RESPONSE_CODE, paid ? 0 : 3);
			if (paid && BillingService.REQUEST_PURCHASE.equals(request.getString(BillingService.MESSAGE_BILLING_REQUEST_KEY))) {
				response.putParcelable(BillingService.SYNC_RESPONSE_PURCHASE_INTENT, PendingIntent.getActivity(
						RuntimeEnvironment.getApplication(), 0, new Intent("checkout"), PendingIntent.FLAG_IMMUTABLE));
			}
			return response;
		}

		/**
		 * Returns the first recorded request of that name, or null if none has come yet, which is
		 * what the framesUntil conditions poll for. Both methods lock the Market, so a lookup
		 * never walks the list while a request is added.
		 */
		synchronized Bundle request(String name) {
			for (Bundle request : requests) {
				if (name.equals(request.getString(BillingService.MESSAGE_BILLING_REQUEST_KEY))) {
					return request;
				}
			}
			return null;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final Market market = new Market();
	private GameServerStandIn server;
	private PaymentServerStandIn payment;
	private GameHost host;

	@Before
	public void start() throws Exception {
		server = new GameServerStandIn();
		payment = new PaymentServerStandIn();
		System.setProperty(GameActivity.GAME_SERVER, server.getAddress());
		System.setProperty(GameActivity.PAYMENT_SERVER, payment.getAddress());
		app.getSharedPreferences("User", 0).edit().putInt("Coins", 100).commit();
	}

	@After
	public void stop() {
		server.stop();
		payment.stop();
		System.clearProperty(GameActivity.GAME_SERVER);
		System.clearProperty(GameActivity.PAYMENT_SERVER);
	}

	private void buyFirstRow() throws Exception {
		host = new GameHost().loaded();
		// The server's user answer names the user the payment is asked for.
		host.framesUntil(() -> host.activity.sessionID != 0, 2000);
		host.activity.findViewById(R.id.buyCoinsButton).performClick();
		assertTrue(host.activity.dialogs.getBuyCoinsDialog().isShowing());
		host.activity.dialogs.getBuyCoinsDialog().findViewById(R.id.buy1).performClick();
		host.framesUntil(() -> !payment.getRequests().isEmpty(), 2000);
		GetButtonURL request = payment.getRequests().get(0);
		assertEquals("15000", request.productID);
		assertNotEquals("0", request.userID);
	}

	/** The Market broadcasts to the app; the system starts the service that the receiver asks for. */
	private void marketBroadcasts(Intent intent) {
		// Clears earlier starts so that getNextStartedService returns the one asked for by this
		// broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast to the billing receiver.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Builds BillingService with the receiver's intent and runs onStartCommand with start ID
		// 1, since no system does it here.
		Robolectric.buildService(BillingService.class, started).create().startCommand(0, 1);
	}

	private void purchaseStateChanged(long nonce) {
		// The signed data holds the nonce and one order, notification n1 for product 15000 in
		// state 0; the signature travels unchanged to the server's verification request.
		marketBroadcasts(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", "{\"nonce\":" + nonce
						+ ",\"orders\":[{\"notificationId\":\"n1\",\"productId\":\"15000\",\"purchaseState\":0}]}")
				.putExtra("inapp_signature", "signature"));
	}

	@Test
	public void unpaidPurchaseAddsNoCoins() throws Exception {
		buyFirstRow();
		// Billing is unavailable: the Market is never asked for the item.
		assertNull(shadowOf(host.activity).getNextStartedActivity());

		marketBroadcasts(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n1"));
		// The notification ID from IN_APP_NOTIFY reaches the server inside its nonce request.
		assertEquals("n1", server.await(AndroidRequestNonce.class, 10000).notifyIDs.get(0));
		// Nonce 0, since no Market handed one out.
		purchaseStateChanged(0);
		assertEquals("signature", server.await(AndroidRequestVerification.class, 10000).signature);
		// The server was never told to accept purchases, so after 50 frames the coins must still
		// be 100.
		host.frames(50);
		assertEquals(100, GameActivity.getCoins());
		assertEquals("100", host.activity.boostsCoinCount.getText().toString());
	}

	@Test
	public void paidPurchaseAddsCoinsThroughServerVerification() throws Exception {
		market.paid = true;
		server.acceptPurchases();
		// Binding the Market's BIND action now yields this Market object.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND"),
				new ComponentName("com.android.vending", "MarketBillingService"), market);
		buyFirstRow();
		assertEquals("15000", market.request(BillingService.REQUEST_PURCHASE).getString(BillingService.MESSAGE_ITEM_ID_KEY));
		assertEquals("checkout", shadowOf(host.activity).getNextStartedActivity().getAction());

		marketBroadcasts(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n1"));
		// The notification makes BillingService ask the Market for purchase information.
		host.framesUntil(() -> market.request(BillingService.GET_PURCHASE_INFORMATION) != null, 2000);
		Bundle information = market.request(BillingService.GET_PURCHASE_INFORMATION);
		assertArrayEquals(new String[] { "n1" }, information.getStringArray(BillingService.MESSAGE_NOTIFY_IDS_KEY));
		// No coins before the server has verified the purchase.
		assertEquals(100, GameActivity.getCoins());

		// Echoes the nonce that BillingService sent the Market, so the signed data matches the
		// request.
		purchaseStateChanged(information.getLong(BillingService.MESSAGE_NONCE_KEY));
		host.framesUntil(() -> GameActivity.getCoins() == 15100, 2000);
		assertEquals("15100", host.activity.boostsCoinCount.getText().toString());
		assertEquals(15100, app.getSharedPreferences("User", 0).getInt("Coins", 0));
		// The Market is told the notification was handled only after the coins were added; this
		// waits up to 100 frames.
		host.framesUntil(() -> market.request(BillingService.CONFIRM_NOTIFICATIONS) != null, 100);
		assertArrayEquals(new String[] { "n1" },
				market.request(BillingService.CONFIRM_NOTIFICATIONS).getStringArray(BillingService.MESSAGE_NOTIFY_IDS_KEY));
	}
}
