package com.rentavik.lib.network.request;

/**
 * Outcome of a request. The background callbacks run on the request's thread, the UI one on the
 * main thread after it.
 */
public interface IRequestCallback {

    /** No network connection: the request was not made. */
    public void onNoConnection();

    /** @param result the response, mapped onto the requested class */
    public void onSuccessInBackground(Object result);

    /** @param result null */
    public void onFailInBackground(Object result);

    /** @param result the same response as given to {@link #onSuccessInBackground(Object)} */
    public void onSuccessUi(Object result);
}
