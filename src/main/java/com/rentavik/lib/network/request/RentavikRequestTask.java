/*
 * Runs one HTTP request off the main thread, asking each host from getHosts in order and stopping
 * at the first that answers 200 with a non-null mapped result. The callback hears the outcome
 * twice. First it hears success or failure on the worker thread, then, on success only, it hears
 * the same object on the main thread. Subclasses change the host list through getHosts and
 * post-process answers through parse. An abort stops further hosts and silences both callbacks.
 */
package com.rentavik.lib.network.request;

import com.google.gson.Gson;
import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Sends a request to the hosts of its host provider in turn until one answers with 200, maps the
 * JSON answer onto the target class and reports it to the callback.
 */
public class RentavikRequestTask extends AbortableAsyncTask {
    private static final String TAG = "RentavikRequestTask";
    static final LoggerExt LOG = LoggerExt.getInstance();

    private final Object mObjectToPost;
    private final String mUri;
    private final Class mTargetClass;
    private final String mViewId;
    /**
     * Set any other provider before the task executes, since doInBackground reads it through
     * getHosts.
     */
    private UriConstants mHostProvider = UriConstants.getInstance();
    private IRequestCallback mCallback;

    public RentavikRequestTask(Object objectToPost, String uri, Class targetClass, String viewId) {
        mObjectToPost = objectToPost;
        mUri = uri;
        mTargetClass = targetClass;
        mViewId = viewId;
    }

    public void setHostProvider(UriConstants hostProvider) {
        mHostProvider = hostProvider;
    }

    UriConstants getHostProvider() {
        return mHostProvider;
    }

    public void setCallback(IRequestCallback callback) {
        mCallback = callback;
    }

    @Override
    protected Object doInBackground(Void... params) {
        Utils.lowerCurrentThreadPriority();
        Object result = null;
        // The loop ends at the first non-null result. With hosts [A, B, C], where A throws and B
        // answers 200, C is never asked. A parse that yields null counts as a miss, so the next
        // host is tried.
        for (Iterator it = getHosts().iterator(); result == null && it.hasNext() && !isAborted();) {
            result = request((String) it.next());
        }
        if (!isAborted() && mCallback != null) {
            if (result != null) {
                mCallback.onSuccessInBackground(result);
            } else {
                // Failure is reported with null both when every host missed and when the host list
                // was empty.
                mCallback.onFailInBackground(null);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Only a non-null result reaches the UI callback; failures were reported in the background
        // already.
        if (!isAborted() && result != null && mCallback != null) {
            mCallback.onSuccessUi(result);
        }
    }

    /** @return the hosts to try in turn */
    protected List getHosts() {
        return mHostProvider.getHosts();
    }

    /** @return the mapped answer of the host, or null when it fails */
    private Object request(String host) {
        try {
            HttpUriRequest request = new HttpGet(mUri);
            // A post object turns the request into a POST with a UTF-8 body: a String is sent as
            // it is, anything else as Gson JSON.
            if (mObjectToPost != null) {
                HttpPost post = new HttpPost(mUri);
                post.setEntity(new StringEntity(mObjectToPost instanceof String
                        ? (String) mObjectToPost : new Gson().toJson(mObjectToPost), "UTF-8"));
                request = post;
            }
            // The host string may carry a port, which toHttpHost splits off; the URI is sent
            // relative to that host.
            HttpResponse response = Utils.getClient().execute(UriConstants.toHttpHost(host), request);
            String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            int status = response.getStatusLine().getStatusCode();
            LOG.logDebug(TAG, "{0} {1} for view {2}: {3}", host, mUri, mViewId, Integer.valueOf(status));
            // Any status other than 200 yields null, as does any exception, so the loop moves on
            // to the next host.
            return status == HttpStatus.SC_OK ? parse(body) : null;
        } catch (Exception e) {
            LOG.logWarning(TAG, "{0} {1} failed: {2}", host, mUri, e);
            return null;
        }
    }

    /** @return the body mapped onto the target class, or the body itself without one */
    protected Object parse(String body) {
        // Without a target class the raw body is the result, so even an empty body counts as
        // success.
        return mTargetClass == null ? body : new Gson().fromJson(body, mTargetClass);
    }
}
