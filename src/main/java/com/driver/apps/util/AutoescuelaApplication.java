package com.driver.apps.util;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;

/**
 * The application: preferences and Fresco are set up here, before any activity reads them. The
 * static fields hold the state of the test in progress that the fragments share.
 */
public class AutoescuelaApplication extends Application {

    /** Licence index: 0 car, 1 bike, 2 super bike, 3 truck, 4 bus. */
    public static int type = 0;
    public static int lifeCount = 3;
    public static int totalLifesUsed = 0;
    public static ArrayList<Integer> completedTests = new ArrayList<Integer>();

    @Override
    public void onCreate() {
        super.onCreate();
        DriverTestPreferenceManager.initializePreferenceManager(this);
        Fresco.initialize(this);
    }
}
