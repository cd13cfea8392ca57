/*
 * Lists the connection kinds a network check reports, including none.
 */
package com.prirevik.promoter.network;

public enum NetworkState {
    WIFI, CELL, NONE
};
