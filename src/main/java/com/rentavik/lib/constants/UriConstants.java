package com.rentavik.lib.constants;

import org.apache.http.HttpHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Hosts and paths of the Rentavik servers. Each value is read, where it is used, from the Java
 * system property named after its constant (e.g.
 * {@code com.rentavik.lib.constants.UriConstants.HOST}), defaulting to the value given here. Hosts
 * are written {@code host} or {@code host:port}.
 * <p>
 * The instance is also the host provider of the requests: the primary host first, then the hosts
 * of the last downloaded server list.
 */
public final class UriConstants {
    /** The primary host: configuration, ads, server list, install and event tracking. */
    public static final String HOST = "ads.rentavik.example";

    /** Path of the configuration request. */
    public static final String CONFIGURATION_URI = setting("CONFIGURATION_URI", "/config");

    /** Path of the install tracking request. */
    public static final String TRACK_DOWNLOAD_URI = setting("TRACK_DOWNLOAD_URI", "/track/install");

    /**
     * Created during static initialisation, after the constants above.
     */
    private static final UriConstants INSTANCE = new UriConstants();

    /**
     * Replaced whole, never changed in place. Through volatile, getHosts sees either the old list
     * or the new one.
     */
    private volatile List mServerList = new ArrayList();

    public static UriConstants getInstance() {
        return INSTANCE;
    }

    public String getPrimaryHost() {
        // Read on each call, so a system property set at run time applies to the next request.
        return setting("HOST", HOST);
    }

    /**
     * @return the hosts to try in turn: the primary host, then those of the server list
     */
    public List getHosts() {
        List hosts = new ArrayList();
        hosts.add(getPrimaryHost());
        hosts.addAll(mServerList);
        return hosts;
    }

    /** Replaces the server list by the hosts given. */
    public void setServerList(String[] hosts) {
        // The array is copied, so later changes to the caller's array leave the hosts alone. A
        // null array throws NullPointerException.
        mServerList = new ArrayList(Arrays.asList(hosts));
    }

    /** An HTTP host from {@code host} or {@code host:port}. */
    public static HttpHost toHttpHost(String host) {
        // The port is what follows the last colon, e.g. "a.example:8080" gives host "a.example"
        // and port 8080. A non-numeric port throws NumberFormatException.
        int colon = host.lastIndexOf(':');
        return colon < 0 ? new HttpHost(host)
                : new HttpHost(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
    }

    private static String setting(String name, String defaultValue) {
        return System.getProperty(UriConstants.class.getName() + "." + name, defaultValue);
    }
}
