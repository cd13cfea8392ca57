package com.rentavik.lib.network.request;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.rentavik.lib.downloadtracker.TrackDownloadRequest;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.persistance.ResponseSaver;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for giving access to make ad and web server
 * requests.
 *
 */
public final class RequestManager {

    private static final String TAG = "RequestManager";

    /* **************************** */
    /* internal tools */
    static final LoggerExt LOG = LoggerExt.getInstance();

    /* **************************** */
    /* Watchers. */
    static final List VIEWS = new ArrayList(10);

    /** A static ConnectivityManager object */
    private static ConnectivityManager sConnectivityManager;


    /* **************************** */
    /* non-static fields */
    /**
     * A objcet that has a responsibility to load and save the last response
     * from file when the application was restarted.
     */
    private final ResponseSaver mResponseSaver;

    /**
     * A flag which identifies if cache has been initialized.
     */
    private boolean mCachedLoaded;

    /** A static TelephonyManager object */
    private static TelephonyManager sTelephonyManager;

    /**
     * This receiver is listening for network connection changes.
     */
    private static BroadcastReceiver sNetworkStateReceiver;



    /**
     * A public constructor that prepares the response saver used to manage
     * the web server requests.
     *
     * @param context
     *            A {@link Context} object.
     * @param publisherId
     *            A publisher ID.
     */
    public RequestManager(Context context, String publisherId) {
        mResponseSaver = new ResponseSaver(context.getApplicationContext(), publisherId);
    }

    /**
     * Make an Ad server request that first try to perform a loading from cache
     * before make any real requests to the server.
     *
     * @param requestObject
     *            An {@link RequestDataObject} with request parameters.
     * @return An {@link IAbortableRequest} that may be used to abort the
     *         request.
     */
    public final IAbortableRequest makeAdRequest(RequestDataObject requestObject) {
        IAbortableRequest request = null;
        // The cache is tried only once per instance: the flag is set as soon as the load task
        // starts, so every later call goes straight to the network even if the cached load finds
        // nothing.
        if (!mCachedLoaded && mResponseSaver.isAllowedToLoad()) {
            LoadResponseTask task =
                new LoadResponseTask(requestObject, mResponseSaver, this);
            // The load task itself is returned so that aborting it also aborts the network request
            // it may start later from onPostExecute.
            request = task;
            task.execute(new Void[0]);
            mCachedLoaded = true;
        } else {
            // execute real request
            request = makeAdRequest(requestObject, true);
        }
        return request;
    }


    /**
     * Add a Rentavik View to the watch list.
     *
     * @param view
     */
    public static void addToNetworkStateWatcher(RentavikView view) {
        // Duplicates are rejected by equals, so adding the same view twice keeps a single entry;
        // the list is not synchronized.
        if (!VIEWS.contains(view)) {
            VIEWS.add(view);
        }
    }

    /**
     * Remove a Rentavik View from the watch list.
     *
     * @param view
     */
    public static void removeFromNetworkStateWatcher(RentavikView view) {
        VIEWS.remove(view);
    }

    public static AbortableAsyncTask makeAdRequest(RequestDataObject roi,
            boolean withTimeout) {
        AbortableAsyncTask task = null;
        // With no connectivity manager yet (before initCore or after shutdown) isOnline reports
        // false, so the request is not made and the callback gets onNoConnection instead; the
        // method then returns null.
        if (isOnline()) {
            // http execution
            RentavikRequestTask requestTask =
                new RentavikRequestTask(roi.mObjectToPost, roi.mUri, roi.mTargetClass, roi.mRentavikViewId);
            // The timeout flag becomes the task's abortable setting; the internal path from
            // makeAdRequest(RequestDataObject) always passes true.
            requestTask.setCanBeAborted(withTimeout);
            task = execute(requestTask, roi);
        } else {
            onNoConnection(roi.mCallback);
        }
        return task;
    }

    public static AbortableAsyncTask makeIpListRequest(RequestDataObject roi) {
        AbortableAsyncTask task = null;
        if (isOnline()) {
            RentavikRequestTask requestTask =
                new DownloadServerListTask(roi.mObjectToPost, roi.mUri, roi.mTargetClass, roi.mRentavikViewId);
            // A host provider is applied only when one is given; otherwise the task keeps its
            // default host source.
            if (roi.mHostProvider != null) {
                requestTask.setHostProvider(roi.mHostProvider);
            }
            task = execute(requestTask, roi);
        } else {
            onNoConnection(roi.mCallback);
        }
        return task;
    }

    public static AbortableAsyncTask makeDownloadTrackRequest(Context context,
            String publisher, String applicationId, IRequestCallback callback) {
        AbortableAsyncTask result = null;
        // Called here because download tracking can run before initRquestManager, and isOnline
        // needs the connectivity manager that initCore sets up.
        initCore(context);
        if (isOnline()) {
            TrackDownloadRequest request =
                new TrackDownloadRequest(applicationId, context, publisher);
            request.setCallback(callback);
            request.setCanBeAborted(false);
            // The cast assumes the tracking request's execute returns the task itself, which
            // AsyncTask.execute does.
            result = (AbortableAsyncTask) request.execute(new Void[0]);
        } else {
            onNoConnection(callback);
        }
        return result;
    }

    public static AbortableAsyncTask makeTrackEventRequest(String uri, String logData) {
        AbortableAsyncTask trackEventTask = null;
        // A null uri is ignored without any callback or warning, and null is returned.
        if (uri != null) {
            if (isOnline()) {
                trackEventTask = new SingleHostRequest(uri, logData);
                trackEventTask.setCanBeAborted(false);
                trackEventTask = (AbortableAsyncTask) trackEventTask.execute(new Void[0]);
            } else {
                // No callback exists for tracking events, so this only logs the warning.
                onNoConnection(null);
            }
        }
        return trackEventTask;
    }

    static private AbortableAsyncTask execute(
        RentavikRequestTask requestTask, RequestDataObject roi) {
        // The callback must be set before execute so the background work can report to it.
        requestTask.setCallback(roi.mCallback);
        requestTask.execute(new Void[0]);
        return requestTask;
    }

    static private void onNoConnection(IRequestCallback callback) {
            LOG.logWarning(TAG, "No network connection available. Can not call for ads.");
            if (null != callback) {
                callback.onNoConnection();
            }
    }

    /**
     * Initialize network state reciever that is required for network
     * connection state detection.
     *
     * @param context
     *            An Application context.
     */
    public static synchronized void initRquestManager(Context context) {
        // initCore runs on every call, but each manager is fetched only while its field is still
        // null.
        initCore(context);
        Context appContext = context.getApplicationContext();
        // The receiver is registered at most once; later calls while it exists do not register a
        // second one.
        if (RequestManager.sNetworkStateReceiver == null) {
            RequestManager.sNetworkStateReceiver =
                new NetworkStateReceiver();
            IntentFilter filter =
                new IntentFilter(
                    ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the application context so it outlives any single Activity; shutdown
            // must unregister it through the same context.
            appContext.registerReceiver(RequestManager.sNetworkStateReceiver,
                filter);
        }
    }

    /**
     * Not synchronized itself; it is reached both from the synchronized initRquestManager and from
     * makeDownloadTrackRequest.
     */
    static private void initCore(Context context) {
        Context appContext = context.getApplicationContext();
        if (RequestManager.sConnectivityManager == null) {
            RequestManager.sConnectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (RequestManager.sTelephonyManager == null) {
            RequestManager.sTelephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
    }

    public static synchronized void shutdown(Context context) {
        if (RequestManager.sNetworkStateReceiver != null) {
            LOG.logInfo(TAG, "Unregistering network reciever...");
            context.getApplicationContext().unregisterReceiver(
                RequestManager.sNetworkStateReceiver);
        }
        // Clearing the connectivity manager makes isOnline return false, and getConnectionInfo
        // return the unknown value, until initCore runs again. The telephony manager is left as it
        // is.
        RequestManager.sNetworkStateReceiver = null;
        RequestManager.sConnectivityManager = null;
    }

    /**
     * @return <code>true</code> if there are active network connection full or
     *         in progress; return <code>false</code> if there is no connection.
     */
    public static boolean isOnline() {
        boolean isOnline = false;
        if (sConnectivityManager != null) {
            NetworkInfo netInfo = sConnectivityManager.getActiveNetworkInfo();
            if (netInfo != null) {
                // A network that is still connecting counts as online.
                isOnline = netInfo.isConnectedOrConnecting();
            }
        }
        return isOnline;
    }

    /**
     * Return an network connection information available on a time when
     * executed.
     *
     * @return An ConnectionInfo object that contains the network connection
     *         information. It can not be <code>null</code>.
     */
    public static ConnectionInfo getConnectionInfo() {
        // Default result for no manager, no active network, or a network that is neither Wi-Fi nor
        // mobile, so callers never get null.
        ConnectionInfo connectionInfo = new ConnectionInfo("", "unknown",
            ConnectionInfo.UNKNOWN_TYPE);
            if (sConnectivityManager != null) {
                NetworkInfo activeNetworkInfo = sConnectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    final int type = activeNetworkInfo.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        connectionInfo = new ConnectionInfo(activeNetworkInfo.getTypeName(),
                            activeNetworkInfo.getSubtypeName(), ConnectionInfo.WIFI_TYPE);
                    } else if (type == ConnectivityManager.TYPE_MOBILE) {
                        connectionInfo = new ConnectionInfo(activeNetworkInfo.getTypeName(),
                            activeNetworkInfo.getSubtypeName(), ConnectionInfo.MOBILE_TYPE);
                    }
                }
            }
        return connectionInfo;
    }

    /**
     * @return the saver used to load and store the last response.
     */
    public final ResponseSaver getResponseSaver() {
        return mResponseSaver;
    }

    /**
     * A single entity that hold a current network connection information.
     *
     */
    public static class ConnectionInfo {

        /**
         * Constant that identify that connection is Wi-Fi network.
         */
        public static final int WIFI_TYPE = 2;

        /**
         * A constant that indicate that connections should be Mobile
         */
        public static final int MOBILE_TYPE = 1;

        /**
         * A constant that indicate that data connection information is unavailable.
         */
        public static final int UNKNOWN_TYPE = 0;

        /**
         * This field holds a text representation of network type as specified by
         * {@link NetworkInfo#getTypeName()}.
         */
        private final String mTypeName;

        /**
         * This field holds a text representation of sub-type of the network as
         * specified by {@link NetworkInfo#getSubtypeName()}.
         */
        private final String mSubtipeName;

        /**
         * This field is holding a numeric Connection Type.
         */
        private final int mCode;


        /**
         * code is expected to be one of WIFI_TYPE, MOBILE_TYPE or UNKNOWN_TYPE.
         */
        public ConnectionInfo(String typeName, String subtipeName, int code) {
            this.mTypeName = typeName;
            this.mSubtipeName = subtipeName;
            this.mCode = code;
        }

        /**
         * @return the connection type name.
         */
        public String getTypeName() {
            return mTypeName;
        }

        /**
         * @return the connection subtype name
         */
        public String getSubtipeName() {
            return mSubtipeName;
        }

        /**
         * @return the numeric code that represents a connection type. Can be: {
         *         <ul>
         *         <li>{@link #WIFI_TYPE} - indicate that this is a WiFi
         *         connection.</li>
         *         <li>{@link #MOBILE_TYPE} - indicate that this is a mobile
         *         connection.</li>
         *         <li>{@link #UNKNOWN_TYPE} - indicate that there is no active
         *         network or its type is neither WiFi nor mobile.</li>
         *         </ul>
         *         }
         */
        public int getCode() {
            return mCode;
        }

        /*
         * (non-Javadoc)
         *
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return MessageFormat.format("ConnectionInfo [mCode={0}, mSubtipeName={1}, mTypeName={2}]"
                , mCode, mSubtipeName, mTypeName);
        }
    }

    /**
     * Task that is accessing Application persistence storage in an attempt to load
     * stored data response. If this task was completed successfully (i.e. user have
     * some data in storage) {@link IRequestCallback} will receive
     * {@link ResponseBean} object from it
     * {@link IRequestCallback#onSuccessUi(Object) onSuccessUi} callback. If
     * no any response saved in persistence storage {@link IRequestCallback} will
     * receive {@link IRequestCallback#onFailInBackground onFailInBackground} and
     * an additional request will be performed to get the configuration from the
     * server.
     *
     *
     */
    static class LoadResponseTask extends AsyncTask<Void, Void, ResponseBean> implements
        IAbortableRequest {

        private final RequestDataObject mRequestObject;
        private final ResponseSaver mResponseSaver;
        private final IRequestCallback mCallback;
        private final RequestManager mRequestManager;
        /**
         * Volatile because abortRequest is called from another thread than the background work
         * that reads it.
         */
        private volatile boolean mAborted;

        private IAbortableRequest mRequest;

        /**
         * Create a new task implementation in an attempt to load saved response
         * from file.
         *
         * @param requestObject
         * @param responseSaver
         * @param requestManager
         */
        LoadResponseTask(RequestDataObject requestObject,
            ResponseSaver responseSaver, RequestManager requestManager) {
            super();
            mResponseSaver = responseSaver;
            mRequestObject = requestObject;
            mCallback = requestObject.mCallback;
            mRequestManager = requestManager;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected ResponseBean doInBackground(Void... params) {
            // Reading the saved response is background work and should not compete with the UI
            // thread.
            Utils.lowerCurrentThreadPriority();
            ResponseBean bean = (ResponseBean) mResponseSaver.loadLastResponse();
            // After an abort the background callbacks are skipped, but the bean is still returned;
            // onPostExecute checks the flag again.
            if (!mAborted) {
                if (bean != null) {
                    bean.setIsLoadedFromCache(true);
                    // A cached bean goes to the background callback here and to onSuccessUi later,
                    // on the UI thread.
                    mCallback.onSuccessInBackground(bean);
                } else {
                    mCallback.onFailInBackground(null);
                }
            }
            return bean;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(ResponseBean bean) {
            // check if request is aborted and avoid calling callback methods
            if (!mAborted) {
                if (bean != null) {
                    mCallback.onSuccessUi(bean);
                } else {
                    // if appropriate data hadn't found it could be saved data
                    // was
                    // corrupted or it was first start of the application. So
                    // without waiting start request for show.
                    mRequest = mRequestManager.makeAdRequest(mRequestObject);
                }
            }
        }

        /*
         * (non-Javadoc)
         *
         * @see com.rentavik.lib.network.request.IAbortableRequest#abortRequest()
         */
        @Override
        public void abortRequest() {
            // Setting the flag first stops onPostExecute from starting a request after an abort
            // that lands before it runs.
            mAborted = true;
            if (mRequest != null) {
                mRequest.abortRequest();
            }
        }
    }
}
