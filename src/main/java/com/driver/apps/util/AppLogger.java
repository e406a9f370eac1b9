/*
 * Writes debug messages under a single tag; String.valueOf turns a null message into "null".
 */
package com.driver.apps.util;

import android.util.Log;

/**
 * The app's debug log.
 */
public class AppLogger {

    private static final String TAG = "DriverApp";

    public static void printLog(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
