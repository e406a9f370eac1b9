/*
 * Checks, with no app host, the stored forms that the journeys rely on and the pass rule. Option
 * lists must survive a round trip through DownloadManager's JSON string, and error lists a round
 * trip through saved preferences. MainActivity's pass rule and progress counts are read from
 * MainActivity.error_array, one entry per test.
 */
package com.driver.apps;

import com.driver.apps.activity.MainActivity;
import com.driver.apps.util.AutoescuelaApplication;
import com.driver.apps.util.DownloadManager;
import com.driver.apps.util.DriverTestPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored forms and the pass rule that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void optionsAndErrorListsComeBackAsStored() {
        ArrayList<String> options = new ArrayList<>(Arrays.asList("120 km/h", "Sí, siempre", "1,5 metros"));
        assertEquals(options, DownloadManager.getOptionArray(DownloadManager.getJsonString(options)));
        // Input that cannot be parsed gives an empty list rather than an exception. A key that was
        // never saved also gives an empty list.
        assertTrue(DownloadManager.getOptionArray("not json").isEmpty());

        // Empty entries at both ends must survive the round trip with their positions kept.
        ArrayList<String> errors = new ArrayList<>(Arrays.asList("", "ok", "3,7,12", ""));
        DriverTestPreferenceManager.saveArray("errors", errors);
        assertEquals(errors, DriverTestPreferenceManager.loadArray("errors"));
        assertTrue(DriverTestPreferenceManager.loadArray("never-saved").isEmpty());
    }

    @Test
    public void aTestIsPassedWithAtMostThreeWrongAnswers() {
        // The static type is set before MainActivity is built, and the counts below are asserted
        // under that setting.
        AutoescuelaApplication.type = 0;
        // "ok" passes and three errors pass. Four errors fail, an empty entry fails, and index 4,
        // past the end, is false. Three entries are non-empty, so three tests count as taken,
        // while only the two passes count toward the percentage.
        MainActivity.error_array = new ArrayList<>(Arrays.asList("ok", "4,9,17", "4,9,17,22", ""));
        MainActivity main = new MainActivity();
        assertTrue(main.isPast(0));
        assertTrue(main.isPast(1));
        assertFalse(main.isPast(2));
        assertFalse(main.isPast(3));
        assertFalse(main.isPast(4));
        assertEquals(3, main.getTakenTestCount());
        assertEquals(2 * 100.0 / 102, main.getCompletionPercent(), 1e-9);
    }
}
