/*
 * Reads and writes boolean values by key in the app's default shared preferences through one
 * shared instance, which keeps a single editor for all writes.
 */
package com.melrenix.g3normalmode.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Manager for editing shared preferences.
 */
public class PreferencesEditor {

    /**
     * Built by the first getInstance call; later calls ignore their context.
     */
    private static PreferencesEditor sInstance;

    private final SharedPreferences mDefaultSharedPreferences;

    private final SharedPreferences.Editor mEditor;

    private PreferencesEditor (Context context) {
        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mDefaultSharedPreferences.edit();
    }

    public static PreferencesEditor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesEditor(context);
        }

        return sInstance;
    }

    public void putBoolean(String key, boolean value) {
        // commit writes to storage on the calling thread before returning, so a following
        // getBoolean sees the new value.
        mEditor.putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mDefaultSharedPreferences.getBoolean(key, defValue);
    }
}
