package com.driver.apps.util;

import android.content.Context;

import java.security.MessageDigest;

/**
 * Values shared by the server calls.
 */
public class AppConstants {

    /** The "key" field of each call: the MD5 hex digest of the app's package name. */
    public static String getMD5Key(Context context) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder key = new StringBuilder();
            for (byte b : md.digest(context.getPackageName().getBytes("UTF-8"))) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
