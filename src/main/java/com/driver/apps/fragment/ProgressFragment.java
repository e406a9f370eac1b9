/*
 * Shows a user's progress through one test type. On setup it reads the type id and a day limit
 * from the arguments, then uses SQLite to count the user's answered questions, the tests in the
 * type and the user's taken test lists, and to find the days since the user started. When a start
 * time exists and at least one question was answered, it works out an expected test count and
 * percentage from the type's daily average, the actual percentage, and a projected finish date.
 * These figures reach the views only after the star layout is tapped: a five-second countdown
 * shows random numbers, then fills the views and fades in the percent and date panels. The float
 * fields start at zero and are shared by every step, and the countdown timer is cancelled when the
 * view is destroyed.
 */
package com.driver.apps.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.apps.R;
import com.driver.apps.customview.MeterView;
import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.model.AppUser;
import com.driver.apps.util.AppLogger;
import com.driver.apps.widget.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ProgressFragment extends MainWndBaseFragment {

    public static int MainWnd_Fragment_ID = 4;
    /**
     * Argument key for the test type id, read as a string and passed as the type filter in every
     * query below.
     */
    public static final String TEST_TYPE_ID = "TEST_TYPE_ID";
    /**
     * Argument key for the day limit, read as a string and parsed into limitDays with
     * Integer.parseInt.
     */
    public static final String TEST_LIMIT_DAYS = "TEST_LIMIT_DAYS";

    private RelativeLayout progressLayout;

    private RelativeLayout percentLayout;

    private RelativeLayout dateLayout;

    private RelativeLayout starLayout;

    private CustomTextView questionText;

    private CustomTextView Days;

    private ProgressBar progressBar;


    // Binding Textview For User
    private CustomTextView textViewDate, textViewEstimatedQuestions, textViewEstimatedPercentage, textViewUserQuestions, textViewUserPercentage;

    /**
     * Copied from the user's test type in setEstimatedTest and parsed there as a float.
     */
    public String oneDayAvg;


    private String testTypeId;
    private String userId;
    private long noOfDays;
    private AppUser appUser = null;
    private int takenQuestionCount;
    private int takenTestCount;
    private float avgOneDayCount;
    private String testDaysLimit;
    /**
     * Whole days since the stored start time, raised to at least 1 once that time parses; stays 0
     * when no start time is found.
     */
    private float totalDaysSpent = 0;
    private float estimatedTestCount = 0;
    /**
     * Number of taken test lists; feeds the current percentage, the progress bar and the speed
     * used for the finish date.
     */
    private float doneList = 0;
    private float estimatedPercent=0;
    private float currPercent = 0;
    /**
     * Number of tests in the type; the denominator of both percentages and the progress bar
     * maximum.
     */
    private float totalListCount = 0;
    private float totalAttemptedQues;
    private float limitDays;
    /**
     * Finish date as dd/MM/yyyy; stays null when the estimate block is skipped.
     */
    private String estimatedDateString;
    private float remainingTestCount;
    private float remainingDays = 0;

    MeterView meterView;


    TextView txtTime,txtTestLeft,txtTestTaken,txtQuestionLeft,txtQuestionTaken,txtErrorNum;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_progress, container, false);
        // Kept so initUI and the other helpers can look up child views from the inflated root.
        mFragementView = view;
        return view;
    }

    /**
     * Stays null unless a UserTestStatus row exists for this user and type; its emptiness gates
     * every estimate in initializeComponents.
     */
    private String startDateString;

    /**
     * get bundle data
     */
    private void getBundleData() {
        try {
            // A missing bundle throws here and is caught, leaving the type id and limit unset. A
            // non-numeric limit throws only after testTypeId is set, so only limitDays stays 0.
            Bundle bundle = getArguments();
            testTypeId = bundle.getString(TEST_TYPE_ID);
            testDaysLimit = bundle.getString(TEST_LIMIT_DAYS);
            limitDays = Integer.parseInt(testDaysLimit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initializeComponents() {
        super.initializeComponents();

        // The same user object supplies the user id here and the type's daily average and day
        // limit later.
        appUser = AppUser.getAppUser();
        userId = appUser.userId;

        // The type id must be read before the queries, and the start time and attempted count must
        // be loaded before the check below.
        getBundleData();
        getTotalAttemptedQuestions();
        getTestListCountInTestType();
        getTotalDaysSpent();
        // With no start time or no answered questions, every estimate is skipped, so the counts
        // and percentages stay 0 and the date string stays null.
        if (!TextUtils.isEmpty(startDateString) && totalAttemptedQues > 0) {
            setEstimatedTest();
            setEstimatedPercent();
            // Must run before setCurrentPercent and calculateFinishDate, which both read doneList;
            // likewise setEstimatedTest must precede setEstimatedPercent.
            getCompletedTestListCount();
            setCurrentPercent();
            calculateFinishDate();

        }


        // Runs after the calculations but only binds views; no value is shown until the star is
        // tapped.
        initUI();


    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void initUI() {

        progressLayout = (RelativeLayout) mFragementView.findViewById(R.id.progressLayout);
        starLayout = (RelativeLayout) mFragementView.findViewById(R.id.starLayout);
        starLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The star becomes GONE, so it can't be tapped again and this listener starts the
                // countdown at most once per view.
                starLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                displayQuestionCounter();
            }
        });


        questionText = (CustomTextView) mFragementView.findViewById(R.id.questionText);
        Days = (CustomTextView) mFragementView.findViewById(R.id.Days);

        progressBar = (ProgressBar) mFragementView.findViewById(R.id.progressBarSecond);

        textViewDate = (CustomTextView) mFragementView.findViewById(R.id.textViewDate);
        textViewEstimatedQuestions = (CustomTextView) mFragementView
                .findViewById(R.id.textViewEstimatedQuestions);
        textViewEstimatedPercentage = (CustomTextView) mFragementView
                .findViewById(R.id.textViewEstimatedPercentage);
        textViewUserQuestions = (CustomTextView) mFragementView
                .findViewById(R.id.textViewUserQuestion);
        textViewUserPercentage = (CustomTextView) mFragementView
                .findViewById(R.id.textViewUserPercentage);

        percentLayout = (RelativeLayout) mFragementView.findViewById(R.id.percentLayout);
        dateLayout = (RelativeLayout) mFragementView.findViewById(R.id.dateLayout);


    }

    private void animateViewAlpha() {

        // The percent panel fades from transparent to opaque over 3 seconds, and only when that
        // ends is the date panel's alpha raised to 1 over 1.5 seconds, so the two appear one after
        // the other.
        Animation in = new AlphaAnimation(0.0f, 1.0f);
        in.setDuration(3000);
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dateLayout.animate().alpha(1.0f).setDuration(1500);
            }
        });
        percentLayout.startAnimation(in);

    }


    private void loadTestData() {
        try {

            // Float counts are cast to int, dropping fractions; the percentages below keep two
            // decimals, so 25 shows as "25.00%".
            questionText.setText("" + (int) totalAttemptedQues);
            Days.setText("" + (int) totalDaysSpent);

            textViewEstimatedQuestions.setText("" + (int) estimatedTestCount);
            textViewEstimatedPercentage.setText(String.format("%.2f", estimatedPercent)
                    + "%");
            textViewUserQuestions.setText("" + (int) doneList);
            textViewUserPercentage.setText(String.format("%.2f", currPercent) + "%");

            textViewDate.setText(estimatedDateString);

            // Maximum is all tests and progress is taken lists, so 6 of 40 fills 15% of the bar.
            progressBar.setMax((int) totalListCount);
            progressBar.setProgress((int) doneList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get taken test question count for daily report for particular user
     */
    private void getTotalAttemptedQuestions() {
        try {
            Cursor cursor;
            DatabaseHelper.init(getActivity());
            SQLiteDatabase db = DatabaseHelper.getSqliteDatabase();
            // count(*) always returns one row, so this yields the number of UserAnswers rows for
            // the user and type, 0 when there are none; the value is read as a string and parsed.
            String sql = "select count(*) as totalCount from UserAnswers where userId = ? and typeId = ?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(appUser.userId), String.valueOf(testTypeId)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                totalAttemptedQues = Integer.parseInt(cursor.getString(cursor.getColumnIndex("totalCount")));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get count of test lists in the test type
     */
    private void getTestListCountInTestType() {

        try {
            Cursor cursor;

            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            // count(TestNumber) counts only rows of the type whose TestNumber is not null.
            String sql = "SELECT count(TestNumber) as TestNumber FROM DrivingTest where TestTypeId = ?";
            cursor = appDB.rawQuery(sql, new String[]{String.valueOf(testTypeId)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                totalListCount = Integer.parseInt(cursor.getString(cursor.getColumnIndex("TestNumber")));
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Total days spent for completed daily report for particular user
     */
    private void getTotalDaysSpent() {
        Cursor cursor;
        try {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            // Only the first matching row is read via moveToFirst; with no row, startDateString
            // keeps its previous value, which starts as null.
            String sql = "SELECT startTime FROM UserTestStatus where typeId = ?  AND userId = ?";
            cursor = appDB.rawQuery(sql, new String[]{String.valueOf(testTypeId), String.valueOf(userId)});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                startDateString = cursor.getString(cursor.getColumnIndex("startTime"));
            }
            cursor.close();

            if (!TextUtils.isEmpty(startDateString)) {

                AppLogger.printLog("startDateString : " + startDateString);
                Date now = Calendar.getInstance().getTime();
                // The stored text must match this pattern or parse throws; the catch then leaves
                // totalDaysSpent at 0 although startDateString is set.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startDate = sdf.parse(startDateString);
                long diff = now.getTime() - startDate.getTime();
                long totalSeconds = (diff / 1000);
                // Milliseconds become whole seconds and then whole days rounded down: 36 hours
                // gives 1, and 5 hours gives 0, which is raised to 1 so a user who started today
                // counts one day.
                totalDaysSpent = (int) TimeUnit.SECONDS.toDays(totalSeconds);
                if (totalDaysSpent == 0) {
                    totalDaysSpent = 1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get test taken count for particular user
     */
    private void getCompletedTestListCount() {
        Cursor cursor;
        try {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();

            // count(testListId) counts rows for this type and user with a non-null testListId;
            // each is taken as one test list done.
            String query = "select count(testListId) as testListId from UserTestListStatus where testTypeId = ? and userId = ?";

            cursor = appDB.rawQuery(query, new String[]{String.valueOf(testTypeId), String.valueOf(userId)});
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {

                doneList = Integer.parseInt(cursor.getString(cursor.getColumnIndex("testListId")));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set estimated test count
     */
    private void setEstimatedTest() {
        try {

            oneDayAvg = appUser.eTestType.oneDayAvg;
            AppLogger.printLog("oneDayAvg : " + oneDayAvg);
            // Expected tests are the daily average times days spent, so "2.5" over 4 days gives
            // 10; a parse failure leaves the count at 0.
            estimatedTestCount = Float.parseFloat(oneDayAvg) * totalDaysSpent;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set estimated test percentage
     */
    private void setEstimatedPercent() {
        try {
            // Expected share of the type's tests, so 10 expected of 40 gives 25.
            estimatedPercent = (100.f / totalListCount) * estimatedTestCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * set current test taken percentage for particular user
     */
    private void setCurrentPercent() {
        try {
            // Same scale as the estimate: 6 done of 40 gives 15.
            currPercent = (100.f / totalListCount) * doneList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * calculate estimated finish date according to days limit count
     */
    private void calculateEstimatedFinishDate() {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Counts from the stored start date, not from today, adding the type's daysLimit; a
            // 30-day limit gives the day 30 days after the start, and the time of day is dropped
            // by the output pattern.
            Date date = sdf.parse(startDateString);
            Calendar myCal = Calendar.getInstance();
            myCal.setTime(date);
            myCal.add(Calendar.DATE, Integer.parseInt(appUser.eTestType.daysLimit));
            Date limitDate = myCal.getTime();
            sdf = new SimpleDateFormat("dd/MM/yyyy");
            estimatedDateString = sdf.format(limitDate);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * calculate finish date according to user taken count
     */
    private void calculateFinishDate() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Calendar myCal = Calendar.getInstance();
            // With no list completed there is no speed yet, so the estimate is the type's day limit.
            if (doneList == 0) {
                calculateEstimatedFinishDate();
                return;
            }
            // Speed is lists done per day: 6 lists in 4 days gives 1.5, leaving 40 - 6 = 34 lists
            // and 34 / 1.5 ≈ 22.67 days.
            float mySpeed = doneList / totalDaysSpent;
            int remainingTestCount = (int) (totalListCount - doneList);
            float noOfDays = (float) remainingTestCount / mySpeed;

            // round any partial day up
            int noOfDaysInt = (int) noOfDays;
            if (noOfDays > noOfDaysInt)
                noOfDaysInt = (int) (1.0f + noOfDays);

            // The days are added to today, so 22.67 rounds up to 23 and the date is 23 days from
            // now; with every list done it is today.
            myCal.add(Calendar.DATE, noOfDaysInt);
            Date limitDate = myCal.getTime();
            estimatedDateString = sdf.format(limitDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * display random digite on starclick for question and days
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running countdown so onFinish can't write to views that are gone; the null check
        // covers a view destroyed before the star was tapped.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void displayQuestionCounter() {

        try {

            final Random random = new Random();

            // 5 seconds with 200 ms ticks gives about 25 updates, each showing a random question
            // count from 0 to 9999 and day count from 0 to 99.
            countDownTimer = new CountDownTimer(5000, 200) {

                @Override
                public void onTick(long millisUntilFinished) {

                    int quesRandomInt = random.nextInt(10000);
                    int daysRandomInt = random.nextInt(100);
                    questionText.setText("" + quesRandomInt);
                    Days.setText("" + daysRandomInt);

                }

                @Override
                public void onFinish() {

                    // Real values replace the random ones only once the countdown ends, and then
                    // the panels fade in.
                    loadTestData();
                    animateViewAlpha();

                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
