/*
 * Keeps the app's settings in one private SharedPreferences file behind static helpers.
 * initializePreferenceManager must run first, as AutoescuelaApplication.onCreate does; until then
 * every getter and setter finds preferences null. Each setter writes with commit, so the value is
 * on disk when the call returns. Lists go through saveArray and loadArray as JSON text under a
 * single string key.
 */
package com.driver.apps.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The app's settings and small stored values, in one SharedPreferences file.
 */
public class DriverTestPreferenceManager {

    private static final String PREFERENCES_NAME = "driver_test_preferences";
    /**
     * Holds the application context's preferences, so no activity is kept alive by it.
     */
    private static SharedPreferences preferences;

    public static void initializePreferenceManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void setString(String key, String value) {
        // commit writes synchronously; its boolean success result is ignored.
        preferences.edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /** Adds value to the stored int, which starts at 0. */
    public static void addInt(String key, int value) {
        // A missing key counts as 0: stored 5 plus 2 gives 7, and an absent key plus 2 gives 2.
        setInt(key, getInt(key, 0) + value);
    }

    public static void setLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * Stored as a JSON array, so empty entries and entries holding commas come back as they were.
     */
    public static void saveArray(String key, ArrayList<String> list) {
        setString(key, new JSONArray(list).toString());
    }

    public static ArrayList<String> loadArray(String key) {
        ArrayList<String> list = new ArrayList<String>();
        try {
            // A missing key reads as "[]" and so gives an empty list; text that fails to parse is
            // logged, and the empty list is returned.
            JSONArray array = new JSONArray(getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
