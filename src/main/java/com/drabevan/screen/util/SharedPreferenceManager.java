/*
 * Reads and writes single key-value entries in one private SharedPreferences file named by
 * SharedPreferenceConstants.PREFS_NAME. Every method takes a Context and looks the file up by that
 * name on each call, so the singleton holds no state beyond itself. Getters return a fixed or
 * caller-given default when a key is absent, and writers apply each change with a synchronous
 * commit.
 */
package com.drabevan.screen.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferenceManager {

    public static final String TAG = SharedPreferenceManager.class.getSimpleName();

    private static SharedPreferenceManager _instance;

    private SharedPreferenceManager() {

    }

    /**
     * Synchronized so that two threads making the first call cannot each create a separate
     * instance.
     */
    public static synchronized SharedPreferenceManager getInstance() {
        if (_instance == null) {
            _instance = new SharedPreferenceManager();
        }
        return _instance;
    }

    /**
     * A missing key yields false, so a stored false cannot be told apart from no entry.
     */
    public boolean getBooleanFromSharedPrefs(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * A missing key yields -1, so a stored -1 looks the same as no entry; the overload below lets
     * the caller choose another default.
     */
    public int getIntegerFromSharedPrefs(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, -1);
    }

    public int getIntegerFromSharedPrefs(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public long getLongFromSharedPrefs(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getStringFromSharedPrefs(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * commit() writes to disk before returning on the calling thread, and its boolean success
     * result is dropped, so callers get no signal either way.
     */
    public void putBooleanIntoSharedPrefs(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).commit();
    }

    public void putIntegerIntoSharedPrefs(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).commit();
    }

    public void putLongIntoSharedPrefs(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putLong(key, value).commit();
    }

    public void putStringIntoSharedPrefs(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Removing a key that is not present leaves the file unchanged.
     */
    public void removeSharedPrefs(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove(key).commit();
    }

    /**
     * Returns every entry in the file; under the SharedPreferences contract the returned map must
     * not be modified.
     */
    public Map<String, ?> getAllSharedPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreferenceConstants.PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getAll();
    }
}
