package com.driver.apps;

import android.app.Activity;

import com.driver.apps.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): starts the replacement server and the
 * app's launcher activity under Robolectric, follows each activity that starts, saves a picture of
 * each screen under target/screens/ and prints which screens they were. Not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver.host();
        List<String> screens = new ArrayList<>();
        Activity activity = AppDriver.launch(SplashActivity.class, null);
        AppDriver.settle(2500);
        screens.add(AppDriver.screenshot(activity, "start_1_" + activity.getClass().getSimpleName()).getPath());
        try {
            for (int n = 2; n < 10; n++) {
                activity = AppDriver.follow(activity, 8000);
                AppDriver.settle(1000);
                screens.add(AppDriver.screenshot(activity, "start_" + n + "_" + activity.getClass().getSimpleName()).getPath());
            }
        } catch (AssertionError noMoreActivities) {
            // the last screen waits for the user
        }
        System.out.println("Screens reached:");
        for (String screen : screens) {
            System.out.println("  " + screen);
        }
    }
}
