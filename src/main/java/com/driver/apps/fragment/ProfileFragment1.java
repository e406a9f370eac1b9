/*
 * Shows a live countdown to the deadline for the user's current test type, where the deadline is
 * the start time plus daysLimit days. On creation, and whenever MainMenuFragment1 reports a new
 * type through the registered callback, getTestType runs four SQLite queries that fill the shared
 * string fields. calculateEndDate then derives the deadline, and startCountDownTimer replaces any
 * running timer with one that updates the day, hour, minute and second bars and labels every
 * second. The current type lives in the shared AppUser object, which the callback overwrites.
 * buttonStart hands control to MainActivity.
 */
package com.driver.apps.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;
import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestType;
import com.driver.apps.util.AppLogger;
import com.driver.apps.widget.CustomTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ProfileFragment1 extends Fragment implements View.OnClickListener
{
    private ProgressBar progressBarDays, progressBarHours, progressBarMinutes, progressBarSecond;

    private CustomTextView buttonStart, textViewDays, textViewMinutes, textViewSeconds, textViewHours;

    private RelativeLayout starLayout;

    private RelativeLayout progressLayout;

    private ScrollView scrollvwProgressLayout;

    /**
     * Shared user from AppUser.getAppUser(); its eTestType decides which type every query, the day
     * limit and the day bar use.
     */
    private AppUser appUser = null;

    private String userId = null;

    /**
     * Timestamps as "yyyy-MM-dd HH:mm:ss" text straight from the cursor; they start as "" and
     * become null when the column value is null.
     */
    private String userStartDateString = "", userLastSpentDateString = "";

    /**
     * Counts kept as cursor strings; getTestType compares them with "0" to decide whether a
     * countdown starts.
     */
    private String totalListCompleted = "", totalListCountInType = "";
    private int listCount = 0;
    private int totalListCount = 0;
    private int remainingListCount = 0;

    private long remainingMinutes = 0, minutesTaken = 0, hoursTaken = 0;
    private int daysTaken = 0, daysSpentYet =0;

    private int limitDays = 0;
    /**
     * The single running countdown; it is cancelled before a replacement starts and when the view
     * is destroyed.
     */
    private CountDownTimer cdt;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are bound before getTestType runs below, because that call can reach
        // startCountDownTimer, which changes their visibility and progress.
        View view = inflater.inflate(R.layout.fragment_profile_1, null);
        textViewDays = (CustomTextView) view.findViewById(R.id.textViewDays);
        textViewMinutes = (CustomTextView) view.findViewById(R.id.textViewMinutes);
        textViewSeconds = (CustomTextView) view.findViewById(R.id.textViewSeconds);
        textViewHours = (CustomTextView) view.findViewById(R.id.textViewHours);
        progressBarSecond = (ProgressBar) view.findViewById(R.id.progressBarSecond);
        progressBarMinutes = (ProgressBar) view.findViewById(R.id.progressBarMinutes);
        progressBarHours = (ProgressBar) view.findViewById(R.id.progressBarHours);
        progressBarDays = (ProgressBar) view.findViewById(R.id.progressBarDays);
        buttonStart = (CustomTextView) view.findViewById(R.id.buttonStart);
        starLayout = (RelativeLayout) view.findViewById(R.id.starLayout);
        progressLayout = (RelativeLayout) view.findViewById(R.id.progressLayout);
        scrollvwProgressLayout = (ScrollView) view.findViewById(R.id.scrollvwProgressLayout);
        appUser = AppUser.getAppUser();
        userId = appUser.userId;
        // Registers the type-change callback, then loads the current type at once so the countdown
        // appears without waiting for a change.
        setProfileOneListener();
        getTestType();
        buttonStart.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (cdt != null)
        {
            // Stops the ticks, which would otherwise keep setting text and progress on views of a
            // layout that no longer exists.
            cdt.cancel();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Log.e("Log", "OnDetach");
    }

    private void startCountDownTimer(String strDate)
    {
        // Switches the display to the countdown panel before the timer starts.
        scrollvwProgressLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        starLayout.setVisibility(View.GONE);
        AppLogger.printLog("CountDownTimer : " + strDate);
        // difference is the span in milliseconds from now until strDate and is the total length
        // given to the timer.
        long currentDate = Calendar.getInstance().getTime().getTime();
        long limitDate = getMiliSecondsFromDate(strDate);
        long difference = limitDate - currentDate;
        long reqSeconds = difference / 1000;
        limitDays = (int) TimeUnit.SECONDS.toDays(reqSeconds);
        AppLogger.printLog("Days Max Progress : " + limitDays);
        // The bar counts the days used out of the type's daysLimit, as onTick sets its progress.
        progressBarDays.setMax(Integer.parseInt(appUser.eTestType.daysLimit));
        // Ticks once per second for the whole remaining span, counting down from difference
        // milliseconds. A countdown started earlier, for another type, stops first.
        if (cdt != null)
        {
            cdt.cancel();
        }
        cdt = new CountDownTimer(difference, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                int days = 0;
                int hours = 0;
                int minutes = 0;
                int seconds = 0;
                String sDate = "";
                // Takes each unit off the remaining milliseconds in turn. For 93784500 ms: 1 day
                // (86400000) leaves 7384500, 2 hours (7200000) leave 184500, 3 minutes (180000)
                // leave 4500, and 4 seconds remain.
                if (millisUntilFinished > 86400000)
                {
                    days = (int) (millisUntilFinished / 86400000);
                    sDate += days + "d";
                }
                millisUntilFinished -= (days * 86400000L);
                if (millisUntilFinished > 3600000)
                {
                    hours = (int) (millisUntilFinished / 3600000);
                }
                millisUntilFinished -= (hours * 3600000L);
                if (millisUntilFinished > 60000)
                {
                    minutes = (int) (millisUntilFinished / 60000);
                }
                millisUntilFinished -= (minutes * 60000L);
                if (millisUntilFinished > 1000)
                {
                    seconds = (int) (millisUntilFinished / 1000);
                }
                // The bars show the used part of each unit: with 3 minutes left the minute bar
                // gets 57, and with 1 day left under a daysLimit of "30" the day bar gets 29.
                progressBarMinutes.setProgress(60-minutes);
                progressBarHours.setProgress(24-hours);
                progressBarSecond.setProgress(60-seconds);
                progressBarDays.setProgress(Integer.parseInt(appUser.eTestType.daysLimit)-days);
                // %02d pads to two digits, so 4 seconds shows as "04".
                textViewDays.setText(String.format("%02d", days));
                textViewHours.setText(String.format("%02d", hours));
                textViewMinutes.setText(String.format("%02d", minutes));
                textViewSeconds.setText(String.format("%02d", seconds));
            }

            public void onFinish()
            {
            }
        };
        cdt.start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // Registers the callback again through MainMenuFragment1's static setter each time
            // this page becomes visible.
            setProfileOneListener();
        }
    }

    /**
     * getting date in millisecond from date
     */
    private long getMiliSecondsFromDate(String deal_end_time)
    {
        // Parses the text with the "yyyy-MM-dd HH:mm:ss" pattern in the device's default time zone
        // and returns epoch milliseconds, the same scale as the current time used in
        // startCountDownTimer.
        SimpleDateFormat sdf;
        Date testDate = null;
        if (deal_end_time != null)
        {
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try
            {
                testDate = sdf.parse(deal_end_time);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            System.out.println("Milliseconds==" + testDate.getTime());
        }
        return testDate.getTime();
    }

    private void getTestType()
    {
        // The four queries must run first, as the check below reads the fields they fill.
        // Aggregate queries always return one row: with nothing matching, count() gives "0" and
        // max() gives null, and either skips the countdown.
        getUserStartDate();
        getUserLastSpentDateString();
        getTotalListCountInType();
        getCompletedListCount();
        // Only a non-null start and last-activity time together with non-zero total and completed
        // counts lead to calculateEndDate; otherwise nothing on screen changes here.
        if (userStartDateString == null ||
                userLastSpentDateString == null ||
                totalListCountInType.equalsIgnoreCase("0") ||
                totalListCompleted.equalsIgnoreCase("0"))
        {}
        else
        {
            calculateEndDate();
        }
    }

    private void getUserStartDate()
    {
        try
        {
            // Each query method initialises the helper with the host activity before taking the
            // database, so getActivity() must be non-null when these run.
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            String sql = "select startTime" + " from UserTestStatus where userId = ? " +
                    "and typeId = ?";
            // The ids are bound to the ? placeholders. With no status row for this user and type,
            // getCount() is 0 and the field keeps whatever it held before.
            Cursor cursor = appDB.rawQuery(sql, new String[] { String.valueOf(userId),
                    String.valueOf(appUser.eTestType.typeId) });
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
            {
                userStartDateString = cursor.getString(cursor.getColumnIndex("startTime"));
            }
            cursor.close();
        }
        catch (Exception e)
        {
            // A failure, such as an unknown column, is only printed and leaves the field
            // unchanged.
            e.printStackTrace();
        }
    }

    private void getUserLastSpentDateString()
    {
        try
        {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            String sql = "select max(timeSpent) as maxSpentDate" +
                    " from UserTestListStatus where userId = ? " +
                    "and testTypeId = ?";
            Cursor cursor = appDB.rawQuery(sql, new String[] { String.valueOf(userId),
                    String.valueOf(appUser.eTestType.typeId) });
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
            {
                // Null when this user has no list rows for the type, which stops getTestType
                // before calculateEndDate.
                userLastSpentDateString = cursor.getString(cursor.getColumnIndex("maxSpentDate"));
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void getTotalListCountInType()
    {
        try
        {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            String sql = "select count(TestNumber) as testCount" +
                    " from DrivingTest where TestTypeId = ?";
            // Counts all tests of the type in DrivingTest, whatever the user.
            Cursor cursor = appDB.rawQuery(sql, new String[] { String.valueOf(appUser.eTestType.typeId) });
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
            {
                totalListCountInType = cursor.getString(cursor.getColumnIndex("testCount"));
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void getCompletedListCount()
    {
        try
        {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            String sql = "select count(testListid) as testListCount" +
                    " from UserTestListStatus where userId = ? " +
                    "and testTypeId = ?";
            Cursor cursor = appDB.rawQuery(sql, new String[] { String.valueOf(userId),
                    String.valueOf(appUser.eTestType.typeId) });
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
            {
                // count(testListid) counts this user's status rows for the type whose testListid
                // is not null; "0" here skips the countdown.
                totalListCompleted = cursor.getString(cursor.getColumnIndex("testListCount"));
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private int findAverage()
    {
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = sdf.parse(userStartDateString);
            Date endDate = sdf.parse(userLastSpentDateString);
            long totalSeconds = (endDate.getTime() - startDate.getTime()) / 1000;
            daysTaken = (int) TimeUnit.SECONDS.toDays(totalSeconds);
            hoursTaken = TimeUnit.SECONDS.toHours(totalSeconds);
            minutesTaken = TimeUnit.SECONDS.toMinutes(totalSeconds);
            if (minutesTaken == 0)
            {
                minutesTaken = 1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return daysTaken;
    }

    private void findLimitDate()
    {
        try
        {
            totalListCount = Integer.parseInt(totalListCountInType);
            listCount = Integer.parseInt(totalListCompleted);
            remainingListCount = totalListCount - listCount;
            remainingMinutes = ((remainingListCount * minutesTaken) / listCount);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setCounter()
    {
        if (totalListCompleted.equalsIgnoreCase(totalListCountInType) || remainingMinutes == 0)
        {
            progressLayout.setVisibility(View.GONE);
            starLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            Calendar myCal = Calendar.getInstance();
            myCal.add(Calendar.MINUTE, (int) remainingMinutes);
            Date limitDate = myCal.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String limitDateString = simpleDateFormat.format(limitDate);
            startCountDownTimer(limitDateString);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

            case R.id.buttonStart:
                ((MainActivity) getActivity()).setFragment(TestTabFragment.MainWnd_Fragment_ID);
                break;
            default:
                break;
        }
    }

    private void setProfileOneListener()
    {
        MainMenuFragment1 parentFragment = (MainMenuFragment1) getParentFragment();
        MainMenuFragment1.setProfileOneListener(new MainMenuFragment1.OnTestTypeChangeListener()
        {
            @Override
            public void onTestTypeChange(ETestType eTestType)
            {
                // Runs when MainMenuFragment1 reports a new type: the type is written into the
                // shared AppUser so every query and the day limit use it, then getTestType reloads
                // and restarts the countdown if the new data allows.
                AppLogger.printLog("setProfileOneListener callback received.: " + eTestType.typeId);
                progressLayout.setVisibility(View.VISIBLE);
                starLayout.setVisibility(View.GONE);
                appUser.eTestType = eTestType;
                getTestType();
            }
        });
    }
    private void calculateEndDate()
    {
        try
        {
            // The deadline is the start plus daysLimit calendar days at the same time of day: a
            // start on day D at 09:30:00 with daysLimit "30" counts down to day D+30 at 09:30:00.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = sdf.parse(userStartDateString);
            Calendar myCal = Calendar.getInstance();
            myCal.setTime(startDate);
            // Spent Days calculation
            Calendar currCal = Calendar.getInstance();
            long diffSeconds = (currCal.getTime().getTime() - myCal.getTime().getTime()) / 1000;
            // Whole days since the start, rounded down; a start less than a day ago counts as 1.
            daysSpentYet = (int) TimeUnit.SECONDS.toDays(diffSeconds);
            AppLogger.printLog("days spent yet : "+daysSpentYet);
            if(daysSpentYet == 0)
            {
                daysSpentYet = 1;
            }
            // Limit days of the Test Type
            myCal.add(Calendar.DATE, Integer.parseInt(appUser.eTestType.daysLimit));
            Date endDate = myCal.getTime();
            String limitDateString = sdf.format(endDate);
            startCountDownTimer(limitDateString);
        }
        catch (Exception e)
        {
            // A start time that does not parse, such as the "" left when no status row was found,
            // or a non-numeric daysLimit ends here with no new countdown.
            e.printStackTrace();
        }
    }
}
