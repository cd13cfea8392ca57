/*
 * Relays in-app billing traffic between the Market billing service and the game server. The
 * GameActivity constructor stores the activity and its network provider in static fields, looks up
 * startIntentSender, and binds to Market; the remote interface only arrives later in
 * onServiceConnected. Buying goes through requestPurchase, which checks support and then opens the
 * buy page. Intents that Market delivers through onStart are sent on by handleCommand: a
 * notification ID gets a server nonce before GET_PURCHASE_INFORMATION, and signed purchase data
 * goes to the server, whose reply adds coins and confirms the notifications. The statics let an
 * instance Android creates with the no-argument constructor use what the other constructor set up.
 */
package com.prirevik.flyer.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.prirevik.flyer.GameActivity;
import com.prirevik.flyer.network.NetworkProvider;
import com.prirevik.flyer.network.messages.AndroidNonceResponse;
import com.prirevik.flyer.network.messages.AndroidRequestNonce;
import com.prirevik.flyer.network.messages.AndroidRequestVerification;
import com.prirevik.flyer.network.messages.AndroidVerificationResponse;
import com.prirevik.grunt.translate.GruntConnection;
import com.prirevik.grunt.translate.GruntListener;
import com.prirevik.grunt.translate.GruntMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Passes in-app billing requests between the Market billing service and the
 * game server.
 */
public class BillingService extends Service implements ServiceConnection {

    /************************************/
    /*** STATIC VARIABLES             ***/
    /************************************/

    public static final int API_VERSION = 1;

    // Billing request names
    public static final String RESTORE_TRANSACTIONS = "CONFIRM_TRANSACTIONS";
    public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
    public static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";

    public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";

    // These are the keys for the request bundles sent to Market
    public static final String MESSAGE_NONCE_KEY = "NONCE";
    public static final String MESSAGE_NOTIFY_IDS_KEY = "NOTIFY_IDS";
    public static final String MESSAGE_ITEM_ID_KEY = "ITEM_ID";
    public static final String MESSAGE_API_VERSION_KEY = "API_VERSION";
    public static final String MESSAGE_BILLING_REQUEST_KEY = "BILLING_REQUEST";
    public static final String MESSAGE_PACKAGE_NAME_KEY = "PACKAGE_NAME";
    public static final String MESSAGE_DEV_PAYLOAD_KEY = "DEVELOPER_PAYLOAD";

    // These are some of the values sent back by MarketBillingService
    // after a REQUEST_PURCHASE or CHECK_BILLING_SUPPORTED
    public static final String SYNC_RESPONSE_REQUEST_ID = "REQUEST_ID";
    public static final String SYNC_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String SYNC_RESPONSE_CODE = "RESPONSE_CODE";

    // These are the causes for a SYNC_RESPONSE_CODE
    public static final int SYNC_RES_CODE_OK = 0;
    public static final int SYNC_RES_CODE_USER_CANCELED = 1;
    public static final int SYNC_RES_CODE_SERVICE_UNV = 2;
    public static final int SYNC_RES_CODE_BILLING_UNV = 3;
    public static final int SYNC_RES_CODE_ITEM_UNV = 4;
    public static final int SYNC_RES_CODE_DEV_ERR = 5;
    public static final int SYNC_RES_CODE_ERROR = 6;

    /**
     * Parameter types of Activity.startIntentSender(IntentSender, Intent, flagsMask, flagsValues,
     * extraFlags), used to find that method by reflection.
     */
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
        IntentSender.class, Intent.class, int.class, int.class,
        int.class
    };

    /** The service connection to the remote MarketBillingService. */
    private static IMarketBillingService service;
    /**
     * Static so that an instance Android starts through the no-argument constructor can still
     * reach the activity. It stays null until the GameActivity constructor has run.
     */
    static GameActivity gameActivity;

    /**
     * Set only by initCompatibilityLayer in the GameActivity constructor, so it stays null in an
     * instance created with the no-argument constructor.
     */
    private Method mStartIntentSender;
    /**
     * One argument array is kept and refilled on every buy-page launch, instead of being allocated
     * per call.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];
    
    /**
     * Null until the GameActivity constructor runs. While it is null, requestPurchase returns
     * false and requestPurchaseInformation sends nothing.
     */
    private static NetworkProvider networkProvider;

    
    /************************************/
    /*** STARTUP LOGIC                ***/
    /************************************/
    
    // required to let the service be created
    public BillingService() {
        
    }
    
    // custom constructor
    public BillingService(GameActivity game) {
        // Has to be assigned first, because the provider lookup, the reflection lookup and the
        // bind all go through the activity.
        gameActivity = game;
        networkProvider = gameActivity.getNetworkProvider();
        
        initCompatibilityLayer();
        
        // The result is discarded. `service` stays null until Android calls onServiceConnected, so
        // billing requests made before then reach no remote interface.
        bindToMarketBillingService();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("InAppBillService onStart", intent.getAction());
        handleCommand(intent, startId);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Binds through the activity's context, with this object as the connection callback. Returns
     * true only when bindService reports success and no SecurityException is thrown.
     */
    private boolean bindToMarketBillingService() {
        boolean result = true;
        try {          
            Intent billingIntent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
            boolean bindResult = gameActivity.bindService(billingIntent, this, Context.BIND_AUTO_CREATE);
            if (bindResult) {
                Log.i("InAppBillService", "Service bind successful.");
            } else {
                Log.e("InAppBillService",  "Could not bind to the MarketBillingService.");
                result = false;
            }
        } catch (SecurityException e) {
            Log.e("InAppBillService", "Security exception: " + e);
            result = false;
        }
        return result;
    }

    /**
     * Every Market request carries the request name, API version 1 and the activity's package
     * name. Callers add their own keys, such as the nonce or the item ID, before sending.
     */
    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString(MESSAGE_BILLING_REQUEST_KEY, method);
        request.putInt(MESSAGE_API_VERSION_KEY, 1);
        request.putString(MESSAGE_PACKAGE_NAME_KEY, gameActivity.getPackageName());
        return request;
    }

    /*
     * In-App Billing commands, initiated from the application.
     */

    public boolean isBillingSupported() {
        boolean result = false;
        Bundle request = makeRequestBundle(CHECK_BILLING_SUPPORTED);
        try {
            // Returns true only when the response code equals SYNC_RES_CODE_OK (0). Because
            // Throwable is caught, a missing connection or a null response also gives false.
            Bundle response = service.sendBillingRequest(request);
            result = response.getInt(SYNC_RESPONSE_CODE) == SYNC_RES_CODE_OK;
        } catch (Throwable e) {
            Log.e("InAppBillService", "remote exception while checking if billing is supported", e);
        }
        return result;
    }

    /**
     * The item bought is the coin amount, as its decimal string.
     */
    public boolean requestPurchase(int coins, String price) {
        // Turns the coin amount into the item ID, e.g. 500 becomes "500". The price argument is
        // not passed on.
        return requestPurchase(String.valueOf(coins));
    }

    /**
     * Returns false when billing is unsupported, the network provider is missing, Market gives no
     * purchase intent, or the remote call fails. Once an intent is obtained, launch errors are
     * only logged and the result stays true.
     */
    public boolean requestPurchase(String itemId) {
        // Make sure billing is supported.
        boolean result = true;
        if (isBillingSupported()) {
        	if (networkProvider == null) {
        		result = false;
        	} else {
	            // Make a purchase request.
	            Bundle request = makeRequestBundle(REQUEST_PURCHASE);
	            request.putString(MESSAGE_ITEM_ID_KEY, itemId);
	            
	            try{
	                Bundle response = service.sendBillingRequest(request);
	                // Market returns the buy page as a PendingIntent; null means Market gave no
	                // page for this item.
	                PendingIntent intent = (PendingIntent) response.getParcelable(SYNC_RESPONSE_PURCHASE_INTENT);
	                if (intent == null) {
	                    Log.e("InAppBillService", "Error while requesting purchase");
	                    result = false;
	                } else {
	                    // Obtain the purchase intent and make a request.
	                    startBuyPageActivity(intent, new Intent());
	                }
	            } catch (RemoteException e) {
	                Log.e("InAppBillService", "remote exception while requesting purchase", e);
	                result = false;
	            }
        	}
        } else {
            Log.e("InAppBillService", "Billing is not supported on this device");
            result = false;
        }

        return result;
    }
    
    /**
     * First of two steps: the server issues a nonce for the given notification IDs. Its reply
     * handler posts the GET_PURCHASE_INFORMATION step to the UI thread and then closes the
     * connection. Nothing is sent when the provider or the activity is null.
     */
    public void requestPurchaseInformation(final String[] notifyIds) {
        AndroidRequestNonce message = new AndroidRequestNonce();
        List<String> notifyIdsList = new ArrayList<String>();
        for (String id : notifyIds) {
            notifyIdsList.add(id);
        }
        message.notifyIDs = notifyIdsList;
        if (networkProvider != null && gameActivity != null) {
            message.deviceID = gameActivity.getDeviceID();
            networkProvider.sendMessage(message, false, new GruntListener() {
                public void onReceive(final GruntConnection conn, final GruntMessage msg) {
                    final AndroidNonceResponse message = (AndroidNonceResponse) msg;
                    Log.d("InAppBillService", "received AndroidRequestNonceResponse messages");
                    gameActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Uses the nonce and the ID list from the server's reply, not the
                            // caller's original array.
                            requestPurchaseInformation(message.nonce, message.notifyIDs);
                        }
                    });
                    // The runnable already holds the reply message, so closing the connection here
                    // does not affect the step it will run on the UI thread.
                    conn.close();
                }
            }, AndroidNonceResponse.class);
        }
    }

    /**
     * Copies the raw list into a String array, casting each element, and sends it with the nonce.
     * The synchronous response to the request is ignored; errors are only logged.
     */
    public void requestPurchaseInformation(long nonce, List notifyIdsList) {
        String[] notifyIds = new String[notifyIdsList.size()];
        for (int i = 0; i < notifyIdsList.size(); ++i) {
            notifyIds[i] = (String) notifyIdsList.get(i);
        }
        Bundle request = makeRequestBundle(GET_PURCHASE_INFORMATION);
        request.putLong(MESSAGE_NONCE_KEY, nonce);
        request.putStringArray(MESSAGE_NOTIFY_IDS_KEY, notifyIds);
        try {
            service.sendBillingRequest(request);
        } catch (RemoteException e) {
            Log.e("InAppBillService", "remote exception requesting purchase info", e);
        }
    }

    /**
     * Sends the signature and the signed data to the server for checking, along with the device
     * ID. Nothing about the purchase is checked on the device.
     */
    public void verifyData(String signature, String signedData) {
        AndroidRequestVerification message = new AndroidRequestVerification();
        message.deviceID = gameActivity.getDeviceID();
        message.signature = signature;
        message.signedData = signedData;
        networkProvider.sendMessage(message, false, new GruntListener() {
            public void onReceive(final GruntConnection conn, final GruntMessage msg) {
                final AndroidVerificationResponse message = (AndroidVerificationResponse) msg;
                // Coins are updated on the UI thread
                gameActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Only a positive delta changes the balance, e.g. 1200 coins with a delta
                        // of 500 calls updateCoins(1700). A zero or negative delta leaves the
                        // coins as they are.
                        if (message.coinDelta > 0) {
                            gameActivity.updateCoins(GameActivity.getCoins() + message.coinDelta);
                        }
                        // Any notification IDs the server returns are confirmed back to Market
                        // from the UI thread.
                        if (message.notifyIds.size() > 0) {
                            Log.d("InAppBillService", "received AndroidConfirmedPurchases messages");
                            confirmNotifications((String[]) message.notifyIds.toArray(new String[message.notifyIds.size()]));
                        }
                    }
                });
                conn.close();
            }
        }, AndroidVerificationResponse.class);
    }
    
    /**
     * Tells Market that these notifications have been handled. The response is not examined, and a
     * RemoteException is only logged.
     */
    public void confirmNotifications(String[] notifyIds) {
        Bundle request = makeRequestBundle(CONFIRM_NOTIFICATIONS);
        request.putStringArray(MESSAGE_NOTIFY_IDS_KEY, notifyIds);
        try {
            service.sendBillingRequest(request);
        } catch (RemoteException e) {
            Log.e("InAppBillService", "remote exception confirming purchases", e);
        }
    }

    /**
     * Chooses the step by intent action; any action that matches none of the three is ignored.
     */
    public void handleCommand(Intent intent, int startId) {
        String action = intent.getAction();
        if (action.equals("com.prirevik.bob.CONFIRM_NOTIFICATION")) {
            String[] notifyIds = intent.getStringArrayExtra("notification_id");
            confirmNotifications(notifyIds);
        } else if (action.equals("com.prirevik.bob.GET_PURCHASE_INFORMATION")) {
            // A single notification ID is wrapped in a one-element array for the nonce request.
            String notifyId = intent.getStringExtra("notification_id");
            requestPurchaseInformation(new String[] {notifyId});
        } else if (action.equals("com.android.vending.billing.PURCHASE_STATE_CHANGED")) {
            String signature = intent.getStringExtra("inapp_signature");
            String signedData = intent.getStringExtra("inapp_signed_data");
            verifyData(signature, signedData);
        }
    }

    /********************************************
     * ServiceConnection methods
     ********************************************/
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder boundService) {
        // Stores the proxy in the static field, where every instance's request methods read it.
        service = IMarketBillingService.Stub.asInterface(boundService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("InAppBillService", "Billing service disconnected");
        // After this, request methods find no remote interface until a new connection is made.
        service = null;
    }

    public void unbind() {
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound;
            // that case is logged and otherwise ignored.
            gameActivity.unbindService(this);
        } catch (IllegalArgumentException e) {
            Log.e("InAppBillService", "error unbinding inAppBillService");
        }
    }
    
    /**                           
     * Looks up startIntentSender by reflection; it stays null where the
     * activity does not offer that method.
     */ 
    private void initCompatibilityLayer() {
        try {
            // getMethod also finds public inherited methods, so the lookup succeeds wherever the
            // activity class has startIntentSender with this signature.
            mStartIntentSender = gameActivity.getClass().getMethod("startIntentSender",
                    START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }

    private void startBuyPageActivity(PendingIntent intent, Intent intentToSend) {
        // The reflection path launches the buy page through the activity's startIntentSender;
        // otherwise the pending intent is sent straight from the activity's context.
        if (mStartIntentSender != null) {
            try {
                mStartIntentSenderArgs[0] = intent.getIntentSender();
                mStartIntentSenderArgs[1] = intentToSend;
                // flagsMask, flagsValues and extraFlags are all 0, so no intent flags are changed.
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                mStartIntentSender.invoke(gameActivity, mStartIntentSenderArgs);
            } catch (Exception e) {
                Log.e("InAppBillService", "error starting activity", e);
            }
        } else {
            // No startIntentSender; send the pending intent directly.
            try {
                intent.send(gameActivity, 0, intentToSend);
            } catch (PendingIntent.CanceledException e) {
                Log.e("InAppBillService", "error starting activity", e);
            }
        }
    }
}
