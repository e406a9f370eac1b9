/*
 * Drives four features of the app with Robolectric, each starting from a freshly signed-in main
 * window: the video list and its player, the exam calendar with its reminders, the settings page,
 * and profile editing. open builds that window for a new e-mail address and then calls drawerRow,
 * which always goes back to the home page through the drawer's header before clicking a row.
 * Because of this, row numbers always refer to the drawer as it looks from home. Results are read
 * from Robolectric shadows (toasts, dialogs, alarms, notifications, started intents), from local
 * preferences and from the server through AppDriver.post.
 */
package com.driver.apps;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.driver.apps.activity.MainActivity;
import com.driver.apps.activity.PageSlideActivity;
import com.driver.apps.activity.PlayerActivity;
import com.driver.apps.model.AppUser;
import com.driver.apps.util.AlaramReceiver;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static com.driver.apps.AppDriver.click;
import static com.driver.apps.AppDriver.settle;
import static com.driver.apps.AppDriver.toast;
import static com.driver.apps.AppDriver.type;
import static com.driver.apps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16-J19: videos, calendar and reminders, settings, edit profile, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeaturesTest {

    /**
     * The window under test. open sets it, and drawerRow and every assertion after it read it, so
     * open must run first in each test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test's open and server calls rely on whatever
        // AppDriver.host prepares.
        AppDriver.host();
    }

    /** From the start, signed in with a licence; opens drawer row. */
    private void open(int row) throws Exception {
        // System.nanoTime makes the address different on every call, so each test signs in with an
        // address no earlier run has used.
        main = (MainActivity) AppDriver.mainWindow("f" + System.nanoTime() + "@example.com", 0);
        drawerRow(row);
    }

    /** Back to the home page by the drawer's header, then drawer row. */
    private void drawerRow(int row) throws Exception {
        // Clicking the header first resets to the home page. This lets the calendar test call
        // drawerRow(4) again while the calendar is already open and still land on a freshly opened
        // calendar.
        main.findViewById(R.id.header).performClick();
        settle(300);
        ((ViewGroup) main.findViewById(R.id.menuList)).getChildAt(row).performClick();
        settle(500);
    }

    @Test
    public void aVideoFromTheListPlaysAndCountsItsView() throws Exception {
        // Row 2 of the drawer is the video list.
        open(2);
        final ListView videos = (ListView) main.findViewById(R.id.listView);
        // Waits until the list has drawn all three videos from the server.
        waitFor(() -> videos.getChildCount() == 3, 5000);
        assertEquals("Cómo circular en una glorieta", ((TextView) videos.getChildAt(0).findViewById(R.id.text1)).getText().toString());
        AppDriver.screenshot(main, "videos");
        // The server's count is read before the click, so the later wait can require exactly one
        // more view, not merely some change.
        int before = views("1");
        videos.getChildAt(0).performClick();
        // Clicking a row does not play the video in place. It starts PlayerActivity with the
        // video's id in the "ID" extra, and this line captures that intent.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("aaaaaaaaaa1", play.getStringExtra("ID"));
        // The view is counted on the server by the list click itself, before the player is
        // launched here.
        waitFor(() -> views("1") == before + 1, 5000);
        PlayerActivity player = AppDriver.launch(PlayerActivity.class, play);
        // The player loads EMBED_URL followed by the id and "?autoplay=1" into its WebView. The
        // shadow records the last URL loaded.
        assertEquals(PlayerActivity.EMBED_URL + "aaaaaaaaaa1?autoplay=1",
                shadowOf((WebView) player.findViewById(R.id.player)).getLastLoadedUrl());
    }

    /**
     * Posts getVideoList and scans the returned list for the entry whose videoId matches.
     * totalViews arrives as a string and is parsed, so a non-numeric value throws
     * NumberFormatException. An id that is absent fails the test with an AssertionError naming it.
     */
    private static int views(String videoId) throws Exception {
        JSONArray list = AppDriver.post("getVideoList").getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("videoId").equals(videoId)) {
                return Integer.parseInt(list.getJSONObject(i).getString("totalViews"));
            }
        }
        throw new AssertionError("no video " + videoId);
    }

    @Test
    public void theCalendarAddsRemindsEditsAndDeletesExamDates() throws Exception {
        // Row 4 is the calendar. On a first visit its help overlay is visible.
        open(4);
        // the help overlay, not shown again once ticked
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.layout_help).getVisibility());
        // Ticking chk_show_again before closing is what stores help_show as false. Closing alone
        // would leave it at its default.
        click(main, R.id.chk_show_again);
        click(main, R.id.btn_close);
        assertFalse(DriverTestPreferenceManager.getBoolean("help_show", true));

        CaldroidFragment calendar = (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar);
        // The loop adds a day before it checks, so today is never chosen. On a Saturday it lands 7
        // days ahead; on a Thursday, 2 days ahead.
        Calendar day = Calendar.getInstance();
        do {
            day.add(Calendar.DAY_OF_MONTH, 1);
        } while (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY);
        calendar.setCalendarDate(day.getTime());
        // The listener is called directly with a null view, as a long press on that date would. It
        // opens the dialog that lists the kinds of event.
        calendar.getCaldroidListener().onLongClickDate(day.getTime(), null);
        AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the kinds dialog gives the event later shown as "Examen teórico".
        shadowOf(kinds).clickOnItem(0);
        waitFor(() -> ((ListView) main.findViewById(R.id.listAlarmEvent)).getChildCount() == 1, 5000);
        // opened again, the calendar lists the month's events from the server
        drawerRow(4);
        ((CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar)).setCalendarDate(day.getTime());
        final ListView events = (ListView) main.findViewById(R.id.listAlarmEvent);
        waitFor(() -> events.getChildCount() == 1, 5000);
        assertEquals("Examen teórico", ((TextView) events.getChildAt(0).findViewById(R.id.txtEventName)).getText().toString());
        // txtTime shows the weekday of the chosen date, which the loop above made a Saturday.
        assertEquals("Sábado", ((TextView) events.getChildAt(0).findViewById(R.id.txtTime)).getText().toString());
        AppDriver.screenshot(main, "calendar");

        // the daily reminder is scheduled at the next 9:59, and posts its notification
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // Setting the event schedules the daily reminder. Its trigger must lie in the future.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The intent saved in the alarm's PendingIntent is handed straight to AlaramReceiver, so
        // the test need not wait for the alarm to fire.
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        new AlaramReceiver().onReceive(main, reminder);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // With preference_notification set to "N", the same reminder must post nothing. cancelAll
        // empties the first notification, so the count below reflects only the second delivery.
        DriverTestPreferenceManager.setString("preference_notification", "N");
        notifications.cancelAll();
        new AlaramReceiver().onReceive(main, reminder);
        assertEquals(0, shadowOf(notifications).size());

        // editing the alarm
        events.getChildAt(0).findViewById(R.id.btnAlarm).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        // Lets the edit dialog fill its fields before they are overwritten.
        settle(100);
        ((TextView) edit.findViewById(R.id.editContent)).setText("Examen de la DGT");
        ((TextView) edit.findViewById(R.id.editHour)).setText("10");
        ((TextView) edit.findViewById(R.id.editMinutes)).setText("0");
        edit.findViewById(R.id.btnOk).performClick();
        settle(100);
        // After OK, the existing row shows the new name without the list being reloaded.
        assertEquals("Examen de la DGT", ((TextView) events.getChildAt(0).findViewById(R.id.txtEventName)).getText().toString());
        // opened again, the saved 10:00 shows as it is
        events.getChildAt(0).findViewById(R.id.btnAlarm).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        settle(100);
        // The hour and minute read back exactly as they were saved, "10" and "0", with no zero
        // padding.
        assertEquals("10", ((TextView) again.findViewById(R.id.editHour)).getText().toString());
        assertEquals("0", ((TextView) again.findViewById(R.id.editMinutes)).getText().toString());
        again.findViewById(R.id.btnCancel).performClick();

        // deleting it
        events.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        waitFor(() -> events.getChildCount() == 0, 5000);

        // offline, neither another month nor a new exam leaves the loading dialog up
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The calendar is fetched again because drawerRow above replaced the instance held in
        // calendar.
        CaldroidFragment shown = (CaldroidFragment) main.getSupportFragmentManager().findFragmentById(R.id.calendar);
        // Two months ahead forces the calendar to load a month it has not fetched yet. Offline,
        // the loading dialog must still be dismissed.
        day.add(Calendar.MONTH, 2);
        shown.setCalendarDate(day.getTime());
        settle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Adding an exam offline must also close its loading dialog.
        shown.getCaldroidListener().onLongClickDate(day.getTime(), null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void settingsAreSavedSentAndTheSessionCleared() throws Exception {
        // Row 5 is the settings page. Each toggle stores "N" locally and reports the server's
        // reply as a toast.
        open(5);
        click(main, R.id.toggleSound);
        assertEquals("N", DriverTestPreferenceManager.getString("preference_sound", null));
        toast("Settings updated successfully");
        click(main, R.id.toggleVibrationNotification);
        assertEquals("N", DriverTestPreferenceManager.getString("preference_vibration_notification", null));
        AppDriver.screenshot(main, "settings");
        // the reply to a change made just before leaving still shows
        ShadowToast.reset();
        main.findViewById(R.id.toggleSound).performClick();
        main.findViewById(R.id.header).performClick();
        toast("Settings updated successfully");
        // a user the server doesn't know
        AppUser user = AppUser.getAppUser();
        user.userId = "999999";
        AppUser.storeAppUser(user);
        drawerRow(5);
        click(main, R.id.toggleEmail);
        toast("Error updating user settings");

        // The FAQ button opens an ACTION_VIEW intent rather than a page inside the app.
        click(main, R.id.faqButton);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        click(main, R.id.buttonClearSession);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // No keeps the session. A second clear answered Yes logs the user out and starts
        // PageSlideActivity.
        confirm.findViewById(R.id.btnNo).performClick();
        assertTrue(AppUser.getAppUser().isLoggedIn);
        click(main, R.id.buttonClearSession);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(PageSlideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppUser.getAppUser().isLoggedIn);
    }

    @Test
    public void editingTheProfileValidatesAndSaves() throws Exception {
        // Row 8 is profile editing. The name field starts filled with the account's first name.
        open(8);
        assertEquals("Irene", ((TextView) main.findViewById(R.id.editTextName)).getText().toString());
        // Each failing save fixes only the field that was just checked, so the next click reaches
        // the next rule: empty name, bad e-mail, a password too short ("abc"), then passwords that
        // differ.
        type(main, R.id.editTextName, "");
        click(main, R.id.buttonEdit);
        assertEquals(main.getString(R.string.validate_name), toast(""));
        type(main, R.id.editTextName, "Inés");
        type(main, R.id.editTextEmail, "no-es-correo");
        click(main, R.id.buttonEdit);
        assertEquals(main.getString(R.string.validate_email), toast(""));
        // A unique address, so the save does not clash with an address already registered.
        type(main, R.id.editTextEmail, "ines" + System.nanoTime() + "@example.com");
        type(main, R.id.editTextPassword, "abc");
        click(main, R.id.buttonEdit);
        assertEquals(main.getString(R.string.validate_password_length), toast(""));
        type(main, R.id.editTextPassword, "nueva123");
        type(main, R.id.editTextRepeatPassword, "nueva124");
        click(main, R.id.buttonEdit);
        assertEquals(main.getString(R.string.validate_password_confirmpassword), toast(""));
        type(main, R.id.editTextRepeatPassword, "nueva123");
        click(main, R.id.buttonEdit);
        toast(main.getString(R.string.user_profile_update_successful));
        // The header shows the new first name with the surname unchanged.
        assertEquals("Inés López", ((TextView) main.findViewById(R.id.userName)).getText().toString());
        // Logging in on the server with the new password confirms that it was saved there, not
        // only in the app.
        assertEquals("success", AppDriver.post("loginUser", "email", AppUser.getAppUser().emailId, "password", "nueva123").getString("status"));
        // the reply to a save made just before leaving still shows
        ShadowToast.reset();
        main.findViewById(R.id.buttonEdit).performClick();
        main.findViewById(R.id.header).performClick();
        toast(main.getString(R.string.user_profile_update_successful));
    }
}
