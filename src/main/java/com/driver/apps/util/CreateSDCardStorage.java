package com.driver.apps.util;

import android.os.Environment;

import java.io.File;

/**
 * Makes the app's folder on the external storage, where its files are kept.
 */
public class CreateSDCardStorage {

    public static final String APP_FOLDER = "Autoescuela";

    public CreateSDCardStorage() {
        File folder = new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            AppLogger.printLog("Can't create " + folder);
        }
    }
}
