package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's session class (the sign-in service can't be reached here). Nobody
 * is signed in unless a test's own call to signIn names a user and friends; authorizing then
 * succeeds, and dialogs complete (or cancel when nobody is signed in).
 */
public class Facebook {

	private static JSONObject user;
	private static JSONArray friends = new JSONArray();
	private static String lastDialog;
	private static Bundle lastDialogParameters;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	/** Test call only: the user (as the graph's "me" answers) and friends the service knows. */
	public static void signIn(JSONObject signedInUser, JSONArray userFriends) {
		user = signedInUser;
		friends = userFriends;
	}

	public static void signOut() {
		user = null;
		friends = new JSONArray();
		lastDialog = null;
		lastDialogParameters = null;
	}

	static JSONObject getUser() {
		return user;
	}

	static JSONArray getFriends() {
		return friends;
	}

	public static String getLastDialog() {
		return lastDialog;
	}

	public static Bundle getLastDialogParameters() {
		return lastDialogParameters;
	}

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	/** A session is valid while its token names the signed-in user and has not expired. */
	public boolean isSessionValid() {
		// The SDK checks only token and expiry; here the token must also match the signed-in user.
		return user != null && accessToken != null && accessToken.equals(tokenFor(user))
				&& (accessExpires == 0 || accessExpires > System.currentTimeMillis());
	}

	public boolean extendAccessToken(Context context, ServiceListener listener) {
		if (!isSessionValid()) {
			return false;
		}
		accessExpires = System.currentTimeMillis() + 60L * 60L * 1000L;
		return true;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		if (user == null) {
			listener.onCancel();
			return;
		}
		accessToken = tokenFor(user);
		accessExpires = System.currentTimeMillis() + 60L * 60L * 1000L;
		listener.onComplete(new Bundle());
	}

	/**
	 * Does nothing here; the SDK finishes single sign-on from this result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!isSessionValid()) {
			listener.onCancel();
			return;
		}
		lastDialog = action;
		lastDialogParameters = parameters;
		Bundle values = new Bundle();
		values.putString("post_id", user.optString("id") + "_" + System.currentTimeMillis());
		listener.onComplete(values);
	}

	private String tokenFor(JSONObject signedIn) {
		return appId + ":" + signedIn.optString("id");
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener {
	}
}
