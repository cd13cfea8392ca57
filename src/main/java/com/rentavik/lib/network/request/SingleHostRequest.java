package com.rentavik.lib.network.request;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * Posts tracking data to a path of the primary host, once: no other host is tried and nobody is
 * called back.
 */
public class SingleHostRequest extends AbortableAsyncTask {
    private static final String TAG = "SingleHostRequest";
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private final String mUri;
    private final String mLogData;

    public SingleHostRequest(String uri, String logData) {
        mUri = uri;
        mLogData = logData;
    }

    @Override
    protected Object doInBackground(Void... params) {
        Utils.lowerCurrentThreadPriority();
        try {
            HttpPost post = new HttpPost(mUri);
            post.setEntity(new StringEntity(mLogData == null ? "" : mLogData, "UTF-8"));
            HttpResponse response = Utils.getClient().execute(
                    UriConstants.toHttpHost(UriConstants.getInstance().getPrimaryHost()), post);
            LOG.logDebug(TAG, "{0}: {1}", mUri, response.getStatusLine());
            return response.getStatusLine();
        } catch (Exception e) {
            LOG.logWarning(TAG, "{0} failed: {1}", mUri, e);
            return null;
        }
    }
}
