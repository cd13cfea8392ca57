package com.rentavik.lib.network.request;

/**
 * Downloads the server list, a JSON array of hosts (target class {@code String[]}), into the host
 * provider, whose hosts later requests try after the primary one.
 */
public class DownloadServerListTask extends RentavikRequestTask {

    public DownloadServerListTask(Object objectToPost, String uri, Class targetClass, String viewId) {
        super(objectToPost, uri, targetClass, viewId);
    }

    @Override
    protected Object parse(String body) {
        String[] hosts = (String[]) super.parse(body);
        // Only a 200 answer reaches parse, so a failed download leaves the previous server list in
        // place.
        getHostProvider().setServerList(hosts);
        return hosts;
    }
}
