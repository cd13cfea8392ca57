package com.rentavik.lib.network.request;

import com.rentavik.lib.constants.UriConstants;

/**
 * Parameters of one request made through {@link RequestManager}.
 */
public class RequestDataObject {
    /** Sent as the body (a String as it is, anything else as JSON); null for a GET. */
    final Object mObjectToPost;
    final String mUri;
    /** The class the JSON answer is mapped onto; null keeps the body as a String. */
    final Class mTargetClass;
    final String mRentavikViewId;
    final IRequestCallback mCallback;
    /** Hosts to ask; null for the default, {@link UriConstants#getInstance()}. */
    final UriConstants mHostProvider;

    /**
     * Fields are final, so a request's parameters never change after construction.
     */
    public RequestDataObject(Object objectToPost, String uri, Class targetClass, String rentavikViewId,
            IRequestCallback callback, UriConstants hostProvider) {
        mObjectToPost = objectToPost;
        mUri = uri;
        mTargetClass = targetClass;
        mRentavikViewId = rentavikViewId;
        mCallback = callback;
        mHostProvider = hostProvider;
    }
}
