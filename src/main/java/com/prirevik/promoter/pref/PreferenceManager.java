/*
 * Wraps the single SharedPreferences file named PREF_NAME with typed getters and setters, keyed
 * either by a PreferenceKey constant or by a raw string. Enum keys are stored under their
 * toString() text, which PreferenceKey leaves as the constant name, so APP_BOOTS and the string
 * "APP_BOOTS" read and write the same entry. Each setter puts one value and commits it at once.
 */
package com.prirevik.promoter.pref;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.logging.Logger;

public class PreferenceManager
{
    
    private static final String PREF_NAME = "PrirevikPromoter";
    private static final Logger LOGGER    = Logger.getLogger("PreferenceManager");

    private SharedPreferences        settings;
    private SharedPreferences.Editor editor;

    public PreferenceManager( Context context )
    {
        // MODE_MULTI_PROCESS makes getSharedPreferences check for changes written by other
        // processes.
        settings = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
        // One editor is shared by every setter; each setter commits straight after its put, so no
        // edit is left pending between calls.
        editor = settings.edit();
    }

    public boolean getBoolean( PreferenceKey key, boolean defaultValue )
    {
        return settings.getBoolean( key.toString(), defaultValue );
    }

    public void setBoolean( PreferenceKey key, boolean value )
    {
        editor.putBoolean( key.toString(), value );
        // commit() writes to storage synchronously on the calling thread before returning.
        editor.commit();
    }

    public boolean getBoolean( String key, boolean defaultValue )
    {
        return settings.getBoolean( key, defaultValue );
    }

    public void setBoolean( String key, boolean value )
    {
        editor.putBoolean( key, value );
        editor.commit();
    }

    public int getInteger( PreferenceKey key, int defaultValue )
    {
        // If the key holds a value of another type, getInt throws ClassCastException rather than
        // returning the default.
        return settings.getInt( key.toString(), defaultValue );
    }

    public int getInteger( String key, int defaultValue )
    {
        return settings.getInt( key, defaultValue );
    }

    public void setInteger( PreferenceKey key, int value )
    {
        LOGGER.info( "setting " + key + " " + value );
        editor.putInt( key.toString(), value );
        editor.commit();
    }
    
    public void setInteger( String key, int value )
    {
        editor.putInt( key, value );
        editor.commit();
    }

    public long getLong( PreferenceKey key, long defaultValue )
    {
        return settings.getLong( key.toString(), defaultValue );
    }

    public void setLong( PreferenceKey key, long value )
    {
        editor.putLong( key.toString(), value );
        editor.commit();
    }

    public String getString( PreferenceKey key, String defaultValue )
    {
        // With a null default, a missing key yields null.
        return settings.getString( key.toString(), defaultValue );
    }

    public String getString( String key, String defaultValue )
    {
        return settings.getString( key, defaultValue );
    }


    public void setString( PreferenceKey key, String value )
    {
        LOGGER.info( "putting string - " + key.toString() + ", " + value );
        editor.putString( key.toString(), value );
        editor.commit();
    }

    public void setString( String key, String value )
    {
        LOGGER.info( "putting string - " + key + ", " + value );
        editor.putString( key, value );
        editor.commit();
    }

}
