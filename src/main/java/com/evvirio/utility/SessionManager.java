package com.evvirio.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * to save a small piece from data in session or remove from(delete) them
 */
public class SessionManager {

    private String componentName;
    private SharedPreferences sharedPreferences;
    private Context context;

    /**
     * Must be called before any other method. Until then context is null and every call throws
     * NullPointerException.
     */
    public void setSharedPreferences(Context myContext, String componentStateName) {
        this.context = myContext;
        this.componentName = componentStateName;
    }

    /**
     * Save string value in the Shared preference.
     *
     * @param key   The name of the preference to modify.
     * @param value The String value in the shared preference.
     *              <p>
     *              This is saved to shared preference.
     */
    public void saveStringData(String key, String value) {
        // Looks the file up by componentName on every call, in private mode, so only this app can
        // read it.
        sharedPreferences = context.getSharedPreferences(componentName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply writes to disk in the background: later reads in this process see the value at
        // once, but no success result is returned.
        editor.apply();
    }

    /**
     * Retrieve string value from the shared preference.
     *
     * @param key The name of the preference to retrieve.
     *              <p>
     *              This is saved to shared preference.
     */
    public String getStringData(String key) {
        sharedPreferences = context.getSharedPreferences(componentName, Context.MODE_PRIVATE);
        // Returns null when the key was never saved.
        return sharedPreferences.getString(key, null);
    }

    /**
     * Save boolean value in the Shared preference.
     *
     * @param key   The name of the preference to modify.
     * @param value The boolean value in the shared preference.
     *              <p>
     *              This is saved to shared preference.
     */
    public void saveBooleanData(String key, boolean value) {
        sharedPreferences = context.getSharedPreferences(componentName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Retrieve boolean value from the shared preference.
     *
     * @param key The name of the boolean value to retrieve.
     *              <p>
     *              This is saved to shared preference.
     */
    public boolean getBooleanData(String key) {
        sharedPreferences = context.getSharedPreferences(componentName, Context.MODE_PRIVATE);
        // Returns false when the key is missing, so a stored false and a missing key look the
        // same.
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Clear all values from the shared preference.
     */
    public void clearSharedPreferences() {
        sharedPreferences = context.getSharedPreferences(componentName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = sharedPreferences.edit();
        // Removes every key in this one preferences file only. Other files are untouched.
        editor.clear();
        editor.apply();
    }
}
