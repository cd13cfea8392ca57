package com.rentavik.lib.network.request;

import com.rentavik.lib.constants.UriConstants;

import java.util.Collections;
import java.util.List;

/**
 * Posts tracking data to a path of the primary host, once: no other host is tried and nobody is
 * called back.
 */
public class SingleHostRequest extends RentavikRequestTask {

    public SingleHostRequest(String uri, String logData) {
        // Null log data becomes an empty body, so the request is still a POST.
        super(logData == null ? "" : logData, uri, null, null);
    }

    @Override
    protected List getHosts() {
        // Only the primary host, read at call time; the server list is never tried.
        return Collections.singletonList(UriConstants.getInstance().getPrimaryHost());
    }
}
