/*
 * Checks where the splash screen leads. A new user reaches the intro, and a signed-in user reaches
 * the main window once licence types are available. A splash destroyed before its delay ends
 * starts nothing afterwards.
 */
package com.driver.apps;

import android.app.Activity;

import com.driver.apps.activity.MainActivity;
import com.driver.apps.activity.PageSlideActivity;
import com.driver.apps.model.AppUser;
import com.driver.apps.util.DriverTestPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** J1: the splash routes a new user to the intro. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.host();
    }

    @Test
    public void newUserReachesTheIntro() throws Exception {
        Activity next = AppDriver.start();
        assertEquals(PageSlideActivity.class, next.getClass());
        AppDriver.screenshot(next, "intro");
    }

    @Test
    public void leavingDuringTheSplashOpensNothingLater() throws Exception {
        org.robolectric.android.controller.ActivityController<com.driver.apps.activity.SplashActivity> splash =
                org.robolectric.Robolectric.buildActivity(com.driver.apps.activity.SplashActivity.class).setup();
        // The splash is destroyed at once, then time moves past its delay, 5500 ms. Any start
        // still pending would show up as the next started activity.
        splash.pause().stop().destroy();
        AppDriver.settle(5500);
        assertNull(org.robolectric.Shadows.shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void signedInUserWithLicenceTypesReachesTheMainWindow() throws Exception {
        Activity choice = AppDriver.launch(com.driver.apps.activity.SelectPermissionActivity.class, null);
        // Licence types are fetched through the choice screen first, so the splash later finds
        // them already available.
        AppDriver.waitFor(() -> com.driver.apps.model.ETestType.isTestTypeAvailable(choice), 10000);
        // The user is built by hand and stored: a local login, signed in, with signup complete.
        // This is the state the splash sends to the main window.
        AppUser user = new AppUser();
        user.userId = "1";
        user.userFullName = "Ana Pérez";
        user.loginType = AppUser.LOCAL_LOGIN_TYPE;
        user.isLoggedIn = true;
        user.isSignupComplete = true;
        AppUser.storeAppUser(user);
        Activity next = AppDriver.start();
        assertEquals(MainActivity.class, next.getClass());
        AppDriver.screenshot(next, "main");
    }
}
