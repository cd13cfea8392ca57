/*
 * Forwards in-app billing broadcasts to BillingService as explicit service intents, copying across
 * only the extras that service needs; response-code broadcasts are only logged.
 */
package com.prirevik.flyer.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Hands the Market's billing broadcasts on to BillingService: a purchase notification becomes a
 * request for its purchase information, and a purchase state change is sent on for verification.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A purchase notification carries only an id, so the service is started under its own
        // action to fetch the purchase information for that notification_id.
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            Intent service = new Intent("com.prirevik.bob.GET_PURCHASE_INFORMATION");
            service.setClass(context, BillingService.class);
            service.putExtra("notification_id", intent.getStringExtra("notification_id"));
            context.startService(service);
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            // The incoming action is kept, and the signed data and its signature are passed on
            // unchanged so the service receives them together.
            Intent service = new Intent(action);
            service.setClass(context, BillingService.class);
            service.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
            service.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
            context.startService(service);
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // Missing extras are logged as -1, the defaults given here.
            Log.i("BillingReceiver", "request " + intent.getLongExtra("request_id", -1) + " answered "
                    + intent.getIntExtra("response_code", -1));
        }
    }
}
