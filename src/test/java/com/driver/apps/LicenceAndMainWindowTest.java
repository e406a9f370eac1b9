/*
 * Covers licence choice and the download of its tests, the main window with its drawer, profile
 * pages and offline info message, and the camera avatar upload. Downloads are checked in the app's
 * SQLite database through count and lockStates. Every test begins after AppDriver.host in setUp,
 * and each one signs in or opens the main window through AppDriver helpers.
 */
package com.driver.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.apps.activity.MainActivity;
import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.fragment.CalendarFragment;
import com.driver.apps.fragment.EditProfileFragment;
import com.driver.apps.fragment.ExamineListFragment;
import com.driver.apps.fragment.ExaminemetroFragment;
import com.driver.apps.fragment.FragmentVideo;
import com.driver.apps.fragment.MainMenuFragment1;
import com.driver.apps.fragment.SocialSettingFragment;
import com.driver.apps.fragment.TestTabFragment;
import com.driver.apps.model.AppUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.driver.apps.AppDriver.click;
import static com.driver.apps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8-J10: choosing a licence and downloading its tests, the main window, the profile photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenceAndMainWindowTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.host();
    }

    /**
     * Runs a query that returns one value and reads the first column of the first row. The result
     * of moveToFirst is not checked, so a query with no rows fails at getInt. The cursor is closed
     * before returning.
     */
    private static int count(String sql) {
        Cursor c = DatabaseHelper.getSqliteDatabase().rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void choosingALicenceDownloadsItsTestsAndOpensTheMainWindow() throws Exception {
        AppDriver.signIn("licencia@example.com", "Irene");
        Activity choice = AppDriver.start();
        // The info button shows a dialog. It is dismissed so the grid underneath can be used.
        click(choice, R.id.infoButton);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        final android.widget.GridView grid = (android.widget.GridView) choice.findViewById(R.id.gridViewTestType);
        // The grid and tbl_test_type must both hold three licence types once the download
        // completes.
        waitFor(() -> grid.getChildCount() == 3, 10000);
        assertEquals(3, count("select count(*) from tbl_test_type"));
        // Waits for the third card's picture, the last one expected to load, before taking the
        // screenshot.
        waitFor(() -> ((android.widget.ImageView) grid.getChildAt(2).findViewById(R.id.img_car)).getDrawable() != null, 10000);
        AppDriver.screenshot(choice, "licence_choice");
        // Card 1 is the licence whose typeId is "2". Choosing it leads into the main window.
        grid.getChildAt(1).findViewById(R.id.testTypeLayout).performClick();
        Activity main = AppDriver.follow(choice, 15000);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals("2", AppUser.getAppUser().eTestType.typeId);
        // The type's 90 questions are downloaded after the main window opens, so the count is
        // polled.
        waitFor(() -> count("select count(*) from DrivingTestQuestion where TestTypeId = '2'") == 90, 10000);
        // After the download the first two tests are unlocked and the third is locked, in
        // TestNumber order.
        assertEquals("N,N,Y", lockStates("2"));
        assertEquals("Y", AppUser.getAppUser().eTestType.typeIsDownloaded);
    }

    /**
     * Joins IsTestLocked in TestNumber order with commas, such as "N,N,Y". A type with no tests
     * gives an empty string.
     */
    private static String lockStates(String typeId) {
        Cursor c = DatabaseHelper.getSqliteDatabase().rawQuery(
                "select IsTestLocked from DrivingTest where TestTypeId = ? order by TestNumber", new String[]{typeId});
        StringBuilder states = new StringBuilder();
        while (c.moveToNext()) {
            states.append(states.length() == 0 ? "" : ",").append(c.getString(0));
        }
        c.close();
        return states.toString();
    }

    @Test
    public void theMainWindowShowsTheUserAndItsDrawerGoesWhereEachRowSays() throws Exception {
        MainActivity main = (MainActivity) AppDriver.mainWindow("ventana@example.com", 0);
        final TextView info = (TextView) main.findViewById(R.id.info);
        // The info line is filled from the server, so the test waits for it.
        waitFor(() -> info.getText().toString().contains("constancia"), 10000);
        assertEquals("Irene López", ((TextView) main.findViewById(R.id.userName)).getText().toString());
        AppDriver.screenshot(main, "main_window");

        LinearLayout rows = (LinearLayout) main.findViewById(R.id.menuList);
        // The first six rows open fragments in the order of the array. After each one the header
        // must bring back MainMenuFragment1.
        assertEquals(10, rows.getChildCount());
        int[] fragments = {TestTabFragment.MainWnd_Fragment_ID, ExamineListFragment.MainWnd_Fragment_ID,
                FragmentVideo.MainWnd_Fragment_ID, ExaminemetroFragment.MainWnd_Fragment_ID, CalendarFragment.MainWnd_Fragment_ID,
                SocialSettingFragment.MainWnd_Fragment_ID};
        for (int i = 0; i < fragments.length; i++) {
            rows.getChildAt(i).performClick();
            AppDriver.settle(300);
            assertEquals(fragments[i], MainActivity.mCurrentFragmentID);
            main.findViewById(R.id.header).performClick();
            AppDriver.settle(100);
            assertEquals(MainMenuFragment1.MainWnd_Fragment_ID, MainActivity.mCurrentFragmentID);
        }
        // Row 6 opens an outside ACTION_VIEW intent. Row 7 is not clicked, and row 8 opens profile
        // editing.
        rows.getChildAt(6).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        rows.getChildAt(8).performClick();
        AppDriver.settle(300);
        assertEquals(EditProfileFragment.MainWnd_Fragment_ID, MainActivity.mCurrentFragmentID);
        main.onBackPressed();

        // the toolbar's test button, then Back returns to the home page
        click(main, R.id.testButton);
        AppDriver.settle(300);
        main.onBackPressed();
        AppDriver.settle(300);
        assertEquals(MainMenuFragment1.MainWnd_Fragment_ID, MainActivity.mCurrentFragmentID);

        // the four profile pages loop with the arrows
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Four forward clicks bring back the same page modulo 4. For example, page 0 becomes 4,
        // and 4 % 4 is 0, so the pages loop instead of stopping at the last one.
        int first = pager.getCurrentItem();
        for (int i = 0; i < 4; i++) {
            click(main, R.id.buttonForward);
        }
        assertEquals(first % 4, pager.getCurrentItem() % 4);
        // the home page, left and shown again above, leaves no old profile pages behind in the window
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof com.driver.apps.fragment.ProfileFragment1);
        }

        // Row 9 finishes the activity.
        rows.getChildAt(9).performClick();
        assertTrue(main.isFinishing());

        // offline, a new main window shows the last info message
        String message = info.getText().toString();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity offline = AppDriver.launch(MainActivity.class, null);
        AppDriver.settle(200);
        assertEquals(message, ((TextView) offline.findViewById(R.id.info)).getText().toString());
    }

    @Test
    public void theAvatarTakesAPictureAndUploadsIt() throws Exception {
        MainActivity main = (MainActivity) AppDriver.mainWindow("foto@example.com", 0);
        AppDriver.settle(500);
        click(main, R.id.userImage);
        // Clicking the avatar starts the camera for a result, with an EXTRA_OUTPUT uri that says
        // where the picture should be written.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the host's camera writes its picture where the intent says
        File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E9E44);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // The upload finishes when avatarUrl points at an /images/user_ path.
        waitFor(() -> AppUser.getAppUser().avatarUrl != null && AppUser.getAppUser().avatarUrl.contains("/images/user_"), 10000);
        // The uploaded image is fetched over HTTP to confirm the server actually serves it.
        java.net.HttpURLConnection image = (java.net.HttpURLConnection) new java.net.URL(AppUser.getAppUser().avatarUrl).openConnection();
        assertEquals(200, image.getResponseCode());
    }
}
