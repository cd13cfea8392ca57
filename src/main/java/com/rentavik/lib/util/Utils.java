package com.rentavik.lib.util;

import android.content.Context;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import com.google.gson.Gson;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by the library: argument checks, thread priorities, the HTTP client, the device
 * id, JSON and URL conversions.
 */
public final class Utils {
    /** Connection and read timeout of the HTTP client, in ms. */
    private static final int TIMEOUT = 10000;

    /** Characters left as they are by {@link #encodeUrl(String)}, besides letters and digits. */
    private static final String URL_CHARACTERS = ":/?#[]@!$&'()*+,;=%";

    private static Context sAppContext;

    private Utils() {
    }

    /**
     * Keeps the application context that {@link #getDeviceId()} reads from.
     */
    public static void init(Context context) {
        // The application context is kept rather than the caller's, so this static field never
        // holds an activity.
        sAppContext = context.getApplicationContext();
    }

    /**
     * @throws IllegalArgumentException with the given message when the value is null
     */
    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void lowerCurrentThreadPriority() {
        // Sets the calling thread's platform priority, unlike lowerThreadPriority, which sets the
        // Java priority of the given thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    public static void lowerThreadPriority(Thread thread) {
        thread.setPriority(Thread.MIN_PRIORITY);
    }

    /** A new client with the library's timeouts. */
    public static HttpClient getClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        // Every call builds a new client with its own connections.
        return new DefaultHttpClient(params);
    }

    /**
     * @return the device's ANDROID_ID, or null before {@link #init(Context)}
     */
    public static String getDeviceId() {
        return sAppContext == null ? null
                : Settings.Secure.getString(sAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Turns a JSON object into a map of serializable values (maps, lists, strings, numbers and
     * booleans), so that the result can be saved.
     */
    public static Map fromJson(String json) {
        // Gson reads every JSON number as a Double here, so 5 comes back as 5.0.
        return (Map) new Gson().fromJson(json, HashMap.class);
    }

    /**
     * Encodes the characters that may not stand in a URL (spaces, non-ASCII), leaving its
     * structure and any escapes already there. Null stays null.
     */
    public static String encodeUrl(String url) {
        // "%" is among the kept characters, so "a%20b" stays as it is while "a b" becomes "a%20b".
        return url == null ? null : Uri.encode(url, URL_CHARACTERS);
    }

    /**
     * @return the number in the string, or the default for null or a string that is no number
     */
    public static int getIntValue(String value, int defaultValue) {
        try {
            // Trimming lets " 42 " parse as 42; "3000000000", beyond int range, throws and gives
            // the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
