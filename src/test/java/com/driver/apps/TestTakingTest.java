/*
 * Takes tests as a user would, from the test list through to the results page, the failures
 * register and the Examinometro. openTestList opens a fresh main window, waits for the car
 * licence's 90 questions, and closes the first-time dialog. answerAll then answers the 30
 * questions of the test on screen, picking each answer from the downloaded question table so that
 * chosen indexes come out wrong. query reads the SQLite database after each run, so the screens
 * and the stored results are checked side by side.
 */
package com.driver.apps;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.driver.apps.activity.MainActivity;
import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.fragment.ExamineListFragment;
import com.driver.apps.fragment.StartTestFragment;
import com.driver.apps.fragment.TestHistoryFragment;
import com.driver.apps.fragment.TestTabFragment;
import com.driver.apps.util.DriverTestPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static com.driver.apps.AppDriver.advance;
import static com.driver.apps.AppDriver.click;
import static com.driver.apps.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J11-J15: the test list, taking a test, sharing the result, the failures register, the Examinometro. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestTakingTest {

    /**
     * Set by openTestList. The helpers below read it, so openTestList must run first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.host();
    }

    /**
     * Joins the first column of every row with commas, for example "N,N,Y". A count query gives
     * one number as text, and no rows gives an empty string.
     */
    private static String query(String sql, String... args) {
        Cursor c = DatabaseHelper.getSqliteDatabase().rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(out.length() == 0 ? "" : ",").append(c.getString(0));
        }
        c.close();
        return out.toString();
    }

    /** From the start: the car licence downloaded, the test tab open, the first-time dialog closed. */
    private ListView openTestList() throws Exception {
        main = (MainActivity) AppDriver.mainWindow("test" + System.nanoTime() + "@example.com", 0);
        // Waits until all 90 questions of type "1" are in the database before the test tab is
        // opened.
        waitFor(() -> query("select count(*) from DrivingTestQuestion where TestTypeId = '1'").equals("90"), 10000);
        click(main, R.id.testButton);
        AppDriver.settle(300);
        // On the first visit the test tab shows a dialog. It must be showing, and it is closed
        // before the list is used.
        Dialog firstTime = ShadowDialog.getLatestDialog();
        assertTrue(firstTime.isShowing());
        firstTime.findViewById(R.id.buttonOk).performClick();
        final ListView list = (ListView) main.findViewById(R.id.list_test);
        waitFor(() -> list.getChildCount() == 3, 5000);
        return list;
    }

    /**
     * getChildAt counts visible rows, so the index matches the list position only while the list
     * is scrolled to the top.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position);
    }

    /** Answers every question of the test on screen, wrong on the questions listed. */
    private void answerAll(int... wrong) throws Exception {
        // Each test has 30 questions. The counter shows the one-based number padded to two digits,
        // so question index 6 waits for "07".
        for (int q = 0; q < 30; q++) {
            final int number = q + 1;
            waitFor(() -> ((TextView) main.findViewById(R.id.txtTestNum)).getText().toString().equals(String.format("%02d", number)), 5000);
            String right = rightAnswerShown(q);
            boolean miss = false;
            // The wrong indexes are zero-based: 3 means the fourth question.
            for (int w : wrong) {
                miss |= w == q;
            }
            // A miss picks A unless A is right, in which case it picks B. A question whose right
            // answer is C is therefore missed with A.
            String pick = miss ? (right.equals("A") ? "B" : "A") : right;
            click(main, pick.equals("A") ? R.id.layout_problem_A : pick.equals("B") ? R.id.layout_problem_B : R.id.layout_problem_C);
            // Moving 4100 ms ahead passes the 4-second answer timer, so the next question appears.
            advance(4100);
        }
    }

    /** The right letter of question q of the test on screen, from the downloaded questions. */
    private String rightAnswerShown(int q) {
        // The right answer is found by the question's text. limit 1 takes the first row when two
        // questions share a text.
        String question = ((TextView) main.findViewById(R.id.txtTestQuestion)).getText().toString();
        return query("select RightAnswer from DrivingTestQuestion where question = ? limit 1", question);
    }

    @Test
    public void theTestListShowsLocksAndOpensOnlyOpenTests() throws Exception {
        ListView list = openTestList();
        AppDriver.screenshot(main, "test_list");
        // The first test is open and the third shows the lock overlay.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.overLay).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.overLay).getVisibility());
        // A locked row does nothing: the test tab stays in place.
        row(list, 2).findViewById(R.id.item_background).performClick();
        AppDriver.settle(200);
        assertEquals(TestTabFragment.MainWnd_Fragment_ID, MainActivity.mCurrentFragmentID);
        row(list, 0).findViewById(R.id.item_background).performClick();
        AppDriver.settle(300);
        assertEquals(StartTestFragment.MainWnd_Fragment_ID, MainActivity.mCurrentFragmentID);
        main.onBackPressed();
        AppDriver.settle(300);
        assertEquals(TestTabFragment.MainWnd_Fragment_ID, MainActivity.mCurrentFragmentID);

        // the bike's tab: nothing downloaded yet, its download button fetches the tests
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.recyclerView);
        // Tab 1 is the motorbike licence. Its tests are not downloaded yet, so the empty view and
        // a download button appear, and clicking it brings three tests.
        tabs.getChildAt(1).findViewById(R.id.tabImage).performClick();
        AppDriver.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyView).getVisibility());
        assertEquals("Descargar Permiso Moto (A2)", ((TextView) main.findViewById(R.id.downloadButtonText)).getText().toString());
        click(main, R.id.downloadButton);
        final ListView bike = (ListView) main.findViewById(R.id.list_test);
        waitFor(() -> bike.getChildCount() == 3, 5000);
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
        // the lists go with the test tab
        main.findViewById(R.id.header).performClick();
        AppDriver.settle(300);
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof com.driver.apps.fragment.TestListFragment);
        }
    }

    @Test
    public void takingATestMarksAnswersUsesLivesAndSavesTheResult() throws Exception {
        ListView list = openTestList();
        // Row 1 is the second test, which was open from the download.
        row(list, 1).findViewById(R.id.item_background).performClick();
        AppDriver.settle(300);
        TextView lives = (TextView) main.findViewById(R.id.txtLifeCount);
        assertEquals("3", lives.getText().toString());
        // a life eliminates a wrong option, after the popup's confirmation
        click(main, R.id.txtLifeCount);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_popup).getVisibility());
        click(main, R.id.buttonEliminate);
        assertEquals("2", lives.getText().toString());
        // the error grid
        click(main, R.id.buttonError);
        assertEquals(View.VISIBLE, main.findViewById(R.id.scroll_layout_error).getVisibility());
        // The error grid has one cell per question, 30.
        assertEquals(30, ((ViewGroup) main.findViewById(R.id.flow_layout_error)).getChildCount());
        click(main, R.id.buttonError);
        // the timer's toggle: with the 4-second timer off, the arrows work
        assertFalse(main.findViewById(R.id.buttonForward).isClickable());
        click(main, R.id.buttonClcock);
        assertTrue(main.findViewById(R.id.buttonForward).isClickable());
        click(main, R.id.buttonClcock);
        // Five misses, at indexes 3, 7, 11, 20 and 28.
        answerAll(3, 7, 11, 20, 28);
        // a wrong answer vibrates
        assertEquals(100, org.robolectric.Shadows.shadowOf((android.os.Vibrator) main.getSystemService(android.content.Context.VIBRATOR_SERVICE)).getMilliseconds());
        AppDriver.settle(300);
        View result = main.findViewById(R.id.passedLayoutContainer);
        ((View) result.getParent().getParent()).scrollTo(0, result.getTop());
        AppDriver.screenshot(main, "test_result");
        // Five errors give this "almost" message. Eight give the fail message and two give the
        // pass message in the tests below.
        assertEquals("Uuuy casi Animo falta poco.", ((TextView) main.findViewById(R.id.text1)).getText().toString());
        assertEquals("5 Fallos -", ((TextView) main.findViewById(R.id.text3)).getText().toString());
        assertEquals("5", query("select count(*) from UserAnswers where status = 'N'"));
        assertEquals("30", query("select totalQuestion from UserTestListStatus"));
        // finishing the second test opens the third
        assertEquals("N,N,N", query("select IsTestLocked from DrivingTest where TestTypeId = '1' order by TestNumber"));
        assertEquals("Y", DriverTestPreferenceManager.getString("SHOW_UNLOCKED_TEST_DIALOG", "N"));

        // next test: back on the list, with the unlock dialog
        click(main, R.id.goToNextTextButton);
        AppDriver.settle(1500);
        Dialog unlocked = ShadowDialog.getLatestDialog();
        assertTrue(unlocked.isShowing());
        unlocked.findViewById(R.id.buttonOk).performClick();
        // OK on the unlock dialog clears the flag, so it is not shown again.
        assertEquals("N", DriverTestPreferenceManager.getString("SHOW_UNLOCKED_TEST_DIALOG", "N"));
        ListView again = (ListView) main.findViewById(R.id.list_test);
        waitFor(() -> again.getChildCount() == 3, 5000);
        assertEquals("5", ((TextView) row(again, 1).findViewById(R.id.txtError)).getText().toString());

        // retaken, the test updates this user's result and no other user's
        DatabaseHelper.getSqliteDatabase().execSQL("insert into UserTestListStatus (userId, level, testListid, testTypeId, totalQuestion, timeSpent)"
                + " select 'otro', level, testListid, testTypeId, totalQuestion, timeSpent from UserTestListStatus");
        row(again, 1).findViewById(R.id.item_background).performClick();
        AppDriver.settle(300);
        answerAll();
        AppDriver.settle(300);
        assertEquals("1", query("select count(*) from UserTestListStatus where userId = 'otro'"));
    }

    /** From the start: the car licence's first test taken with the wrong answers listed. */
    private void finishFirstTest(int... wrong) throws Exception {
        ListView list = openTestList();
        row(list, 0).findViewById(R.id.item_background).performClick();
        AppDriver.settle(300);
        answerAll(wrong);
        AppDriver.settle(300);
    }

    @Test
    public void aResultIsSharedToEachTarget() throws Exception {
        // Eight misses, at indexes 1 to 8, fail the test.
        finishFirstTest(1, 2, 3, 4, 5, 6, 7, 8);
        assertEquals("No apto has fallado.", ((TextView) main.findViewById(R.id.text1)).getText().toString());
        click(main, R.id.plusButton);
        assertEquals(View.VISIBLE, main.findViewById(R.id.hiddenShareLayout).getVisibility());
        // The log is cleared so that only these three shares are read back from the tag.
        ShadowLog.clear();
        click(main, R.id.facebookButton);
        click(main, R.id.twitterButton);
        click(main, R.id.buttonPintrest);
        StringBuilder posted = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShareStandIn")) {
            posted.append(item.msg).append('\n');
        }
        // The Facebook text holds the user's name, the test number and the error count.
        assertTrue(posted.toString(), posted.toString().contains("Facebook: http://drivingschool.example Irene López el Test 001\n8 Fallos"));
        assertTrue(posted.toString(), posted.toString().contains("Twitter: Irene López el Test 001"));
        assertTrue(posted.toString(), posted.toString().contains("Pinterest board"));
        // Each of these targets reports back through a toast instead.
        click(main, R.id.googleplusButton);
        AppDriver.toast("Message posted on");
        click(main, R.id.buttonTumblr);
        AppDriver.toast("Posted Successfully");
        click(main, R.id.whatsappButton);
        AppDriver.toast("WhatsApp not Installed");
        // Mail goes through a chooser intent, and SMS puts the error count into sms_body.
        click(main, R.id.mailButton);
        android.content.Intent mail = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CHOOSER, mail.getAction());
        click(main, R.id.messageButton);
        assertTrue(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("sms_body").contains("8 Fallos"));
    }

    @Test
    public void theFailuresRegisterReviewsTheWrongAnswers() throws Exception {
        // Two misses, at indexes 2 and 9, pass the test.
        finishFirstTest(2, 9);
        assertEquals("Enhorabuena Has aprobado", ((TextView) main.findViewById(R.id.text1)).getText().toString());
        // the second test was open already: nothing more is unlocked
        assertEquals("N,N,Y", query("select IsTestLocked from DrivingTest where TestTypeId = '1' order by TestNumber"));
        click(main, R.id.goToFailTestScreenButton);
        AppDriver.settle(300);
        assertEquals(ExamineListFragment.MainWnd_Fragment_ID, MainActivity.mCurrentFragmentID);
        final ListView failures = (ListView) main.findViewById(R.id.list_register_fail);
        // The register shows one entry, this test, with its 2 errors.
        waitFor(() -> failures.getChildCount() == 1, 5000);
        assertEquals("2", ((TextView) failures.getChildAt(0).findViewById(R.id.txtErrorNum)).getText().toString());
        AppDriver.screenshot(main, "failures_register");
        failures.getChildAt(0).findViewById(R.id.item_background).performClick();
        AppDriver.settle(300);
        assertEquals(TestHistoryFragment.MainWnd_Fragment_ID, MainActivity.mCurrentFragmentID);
        TextView question = (TextView) main.findViewById(R.id.txtTestQuestion);
        String first = question.getText().toString();
        // Reviewing a question marks an answer with A's or B's state icon.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgStateA).getVisibility() == View.VISIBLE
                || main.findViewById(R.id.imgStateB).getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        AppDriver.screenshot(main, "failure_review");
        // Forward shows another question and Backward returns to the first one.
        click(main, R.id.buttonForward);
        assertFalse(first.equals(question.getText().toString()));
        click(main, R.id.buttonBackward);
        assertEquals(first, question.getText().toString());
        main.onBackPressed();
        AppDriver.settle(300);
        assertEquals(ExamineListFragment.MainWnd_Fragment_ID, MainActivity.mCurrentFragmentID);
    }

    @Test
    public void theExaminometroShowsTheProgressOfEachLicence() throws Exception {
        finishFirstTest(2, 9);
        main.findViewById(R.id.header).performClick();
        AppDriver.settle(300);
        // the home page: the days bar counts the days used of the car licence's 60
        assertEquals(60, ((android.widget.ProgressBar) main.findViewById(R.id.progressBarDays)).getMax());
        // its third page: 2 errors of 30 answers, 1 of the level's 3 tests done
        click(main, R.id.buttonForward);
        click(main, R.id.buttonForward);
        advance(500);
        View third = null;
        // The home fragment's child fragments are searched for the visible ProfileFragment3. If
        // none is found, third stays null and the findViewById below throws.
        for (android.support.v4.app.Fragment page : main.mFragmentsList.get(com.driver.apps.fragment.MainMenuFragment1.MainWnd_Fragment_ID)
                .getChildFragmentManager().getFragments()) {
            if (page instanceof com.driver.apps.fragment.ProfileFragment3 && page.getUserVisibleHint()) {
                third = page.getView();
            }
        }
        android.widget.ProgressBar errors = (android.widget.ProgressBar) third.findViewById(R.id.progressBar3);
        android.widget.ProgressBar lists = (android.widget.ProgressBar) third.findViewById(R.id.progressBar2);
        // The four numbers are joined into one string, so a failure shows them all at once: 2
        // errors of 30 answers, and 1 of 3 tests done.
        assertEquals("2 of 30, 1 of 3", errors.getProgress() + " of " + errors.getMax() + ", " + lists.getProgress() + " of " + lists.getMax());
        main.findViewById(R.id.header).performClick();
        AppDriver.settle(300);
        ((ViewGroup) main.findViewById(R.id.menuList)).getChildAt(3).performClick();
        AppDriver.settle(500);
        click(main, R.id.starLayout);
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressLayout).getVisibility());
        advance(5200);
        assertEquals("30", ((TextView) main.findViewById(R.id.questionText)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.textViewUserQuestion)).getText().toString());
        assertFalse(((TextView) main.findViewById(R.id.textViewDate)).getText().toString().isEmpty());
        advance(5000);
        AppDriver.screenshot(main, "examinometro");
        // another licence's tab shows its progress in place of this one
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.recyclerView);
        // Moving to tab 1 and back to tab 0 must leave a single child in testListContainer. The
        // progress is replaced, not stacked.
        tabs.getChildAt(1).findViewById(R.id.tabImage).performClick();
        AppDriver.settle(300);
        tabs.getChildAt(0).findViewById(R.id.tabImage).performClick();
        AppDriver.settle(300);
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.testListContainer)).getChildCount());
    }
}
