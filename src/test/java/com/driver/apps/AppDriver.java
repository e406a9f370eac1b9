package com.driver.apps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host does: the replacement server, media info for MediaPlayer, the launcher
 * activity, and each activity that an activity starts.
 */
public class AppDriver {

    /** The host's part: the replacement server and the media player's media info. */
    public static void host() throws Exception {
        StubServer.ensureStarted();
        java.util.Locale.setDefault(new java.util.Locale("es", "ES"));
        // the app's statics outlive a test in the same class; a new test is a new install
        for (String field : new String[]{"dbHelper", "db"}) {
            java.lang.reflect.Field f = com.driver.apps.databaseutil.DatabaseHelper.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
        // the app's request queue outlives a test too: Volley delivers no reply of a request cancelled here
        com.driver.apps.volley.APIController.getRequestQueue(org.robolectric.RuntimeEnvironment.getApplication()).cancelAll(request -> true);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Starts SplashActivity and waits out its fade, returning the activity it starts. */
    public static Activity start() throws Exception {
        Activity splash = launch(com.driver.apps.activity.SplashActivity.class, null);
        return follow(splash, 8000);
    }

    /** Waits for activity to start another one, then launches that one with its intent. */
    public static Activity follow(final Activity activity, long timeoutMs) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        }, timeoutMs);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return launch(type, next[0]);
    }

    /** Runs the main looper (server answers arrive there) until condition holds. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for about ms of real time (timers, server calls). */
    public static void settle(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        }, ms + 1000);
    }

    /** Views that a finished fragment transaction removed still show while their exit animation
     *  "runs", and without a real frame clock it never ends. */
    private static void clearDisappearing(View view) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                clearDisappearing(group.getChildAt(i));
            }
        }
    }

    /** Saves a picture of the activity's screen as target/screens/name.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        clearDisappearing(root);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    public static void type(Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast whose text holds part, and returns that text. */
    public static String toast(final String part) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
                return text != null && text.contains(part);
            }
        }, 10000);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Posts form fields to the replacement server (test set-up), returning its JSON answer. */
    public static org.json.JSONObject post(String action, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + StubServer.PORT + "/api/" + action).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new org.json.JSONObject(in.next());
    }

    /** A registered, signed-in user (stored as the sign-in does), its id. */
    public static String signIn(String email, String firstName) throws Exception {
        org.json.JSONObject list = post("registerUser", "email", email, "password", "secreto1", "fName", firstName,
                "lName", "López", "dob", "1995-03-01").getJSONObject("list");
        com.driver.apps.model.AppUser user = new com.driver.apps.model.AppUser();
        user.userId = list.getString("driverId");
        user.emailId = email;
        user.firstName = firstName;
        user.lastName = "López";
        user.userFullName = firstName + " López";
        user.age = "31";
        user.loginType = com.driver.apps.model.AppUser.LOCAL_LOGIN_TYPE;
        user.isLoggedIn = true;
        user.isSignupComplete = true;
        com.driver.apps.model.AppUser.storeAppUser(user);
        return user.userId;
    }

    /** From the start, signed in: chooses the licence in cell (its tests download), reaching the main window. */
    public static Activity mainWindow(String email, int cell) throws Exception {
        signIn(email, "Irene");
        final Activity choice = start();
        final android.widget.GridView grid = (android.widget.GridView) choice.findViewById(R.id.gridViewTestType);
        waitFor(() -> grid.getChildCount() > cell, 10000);
        grid.getChildAt(cell).findViewById(R.id.testTypeLayout).performClick();
        return follow(choice, 15000);
    }

    /** Moves the app's clock on by ms at once (timers, delayed posts). */
    public static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
