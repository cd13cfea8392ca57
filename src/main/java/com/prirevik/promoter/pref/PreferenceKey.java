package com.prirevik.promoter.pref;

/**
 * Enum of preferences the promoter app stores..
 */
public enum PreferenceKey
{
    /**
     * Stored under its enum name, as PreferenceManager uses key.toString().
     */
    APP_BOOTS
}
