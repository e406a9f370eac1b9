/*
 * Shows level progress for the user's current test type: the total from the type's fld_levels in
 * tbl_test_type, the highest level recorded in UserTestStatus, their difference, and a progress
 * bar animated up to the completed level. Data loads when the page becomes visible and again
 * through a callback registered with MainMenuFragment1 on each type change, both running the same
 * query-then-render sequence. isPast and getCompletionPercent separately count passed tests from
 * result lists held statically in MainActivity, chosen by AutoescuelaApplication.type.
 */
package com.driver.apps.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;
import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestType;
import com.driver.apps.util.AutoescuelaApplication;
import com.driver.apps.util.ProgressBarAnimation;
import com.driver.apps.widget.CustomTextView;

public class ProfileFragment2 extends Fragment
{
    private CustomTextView remaingLevelText;
    private CustomTextView totalLevel;
    private CustomTextView completedLevel;

    private ProgressBar progressBar;

    private AppUser appUser = null;

    private String userId;

    /**
     * Strings read from the database and shown as-is; all must parse as integers for the bar and
     * remaining count to update.
     */
    private String totalLevelValue = "", completedLevelValue = "", remainingLevelValue = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only binds views and reads the shared AppUser; data loads later, in setUserVisibleHint.
        View view = inflater.inflate(R.layout.fragment_profile_2, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        completedLevel = (CustomTextView) view.findViewById(R.id.completedLevel);
        remaingLevelText = (CustomTextView) view.findViewById(R.id.remaingLevelText);
        totalLevel = (CustomTextView) view.findViewById(R.id.totalLevel);
        appUser = AppUser.getAppUser();
        userId = appUser.userId;
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            // Both queries fill the fields setTestTypeData renders, so they run first; the
            // callback registered afterwards repeats the same three steps on later type switches.
            getTestTypeData();
            getCompletedTestLevelCount();
            setTestTypeData();
            setProfileTwoListener();
        }
    }

    // Count of passed tests for the current vehicle type
    public double getCompletionPercent()
    {
        int completion_count = 0;
        double percent = 0;

        if (AutoescuelaApplication.type == 0)
        {
            for (int i = 0; i < 102; i++)
            {
                if (isPast(i))
                {
                    completion_count++;
                }
            }
            percent = completion_count;
        }
        else if (AutoescuelaApplication.type == 1)
        {
            for (int i = 0; i < 20; i++)
            {
                if (isPast(i))
                {
                    completion_count++;
                }
            }
            percent = completion_count;
        }
        else if (AutoescuelaApplication.type == 2)
        {
            for (int i = 0; i < 33; i++)
            {
                if (isPast(i))
                {
                    completion_count++;
                }
            }
            percent = completion_count;
        }
        else if (AutoescuelaApplication.type == 3)
        {
            for (int i = 0; i < 9; i++)
            {
                if (isPast(i))
                {
                    completion_count++;
                }
            }
            percent = completion_count;
        }
        else
        {
            for (int i = 0; i < 9; i++)
            {
                if (isPast(i))
                {
                    completion_count++;
                }
            }
            percent = completion_count;
        }
        return percent;
    }

    // A test counts as passed when marked "ok" or with at most three wrong answers
    public boolean isPast(int index)
    {
        // Picks the result string at index from the MainActivity list for the type. "ok" passes;
        // other text is split on commas and passes with at most three parts, so "4,9,17" passes
        // and "4,9,17,21" fails. An empty string, a type outside 0 to 4, or any exception, such as
        // an index past the list end, gives false.
        String result = "";
        String[] falsed_questions;
        boolean past = false;
        try
        {
            if (AutoescuelaApplication.type == 0)
            {
                result = MainActivity.error_array.get(index);
            }
            else if (AutoescuelaApplication.type == 1)
            {
                result = MainActivity.error_array_bike.get(index);
            }
            else if (AutoescuelaApplication.type == 2)
            {
                result = MainActivity.error_array_super_bike.get(index);
            }
            else if (AutoescuelaApplication.type == 3)
            {
                result = MainActivity.error_array_truck.get(index);
            }
            else if (AutoescuelaApplication.type == 4)
            {
                result = MainActivity.error_array_bus.get(index);
            }
            if (!result.equals(""))
            {
                if (result.equals("ok"))
                {
                    past = true;
                }
                else
                {
                    falsed_questions = result.split(",");
                    if (falsed_questions.length <= 3)
                    {
                        past = true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
        }
        return past;
    }

    private void getTestTypeData()
    {
        try
        {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            // The type's fld_levels becomes the total; with no row the previous value stays.
            String sql = "select * from tbl_test_type where fld_test_type_id = ?";
            Cursor cursor = appDB.rawQuery(sql, new String[] { String.valueOf(appUser.eTestType.typeId) });
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
            {
                totalLevelValue = cursor.getString(cursor.getColumnIndex("fld_levels"));
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void getCompletedTestLevelCount()
    {
        try
        {
            DatabaseHelper.init(getActivity());
            SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
            // max(level) returns one row even when nothing matches, with a null value that the
            // check below turns into "0".
            String sql = "select max(level) as maxLevel from UserTestStatus where userId = ?"
                    + " AND typeId = ?";
            Cursor cursor = appDB.rawQuery(sql, new String[] { String.valueOf(userId),
                    String.valueOf(appUser.eTestType.typeId) });
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
            {
                completedLevelValue = cursor.getString(cursor.getColumnIndex("maxLevel"));
            }
            if(cursor.getCount() == 0 || completedLevelValue == null){
                completedLevelValue = "0";
            }
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setTestTypeData()
    {
        try
        {
            // Nothing is set without a test type. A non-numeric total or completed value throws at
            // the first parseInt and is caught after the two labels are set.
            if(appUser.eTestType != null)
            {
                totalLevel.setText(totalLevelValue);
                completedLevel.setText(completedLevelValue);
                // The max comes first so the animated value is measured against the total level
                // count.
                progressBar.setMax(Integer.parseInt(totalLevelValue));
                // Animates the bar from 0 up to the completed level over 300 ms.
                ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, Integer.parseInt(completedLevelValue), remaingLevelText);
                anim.setDuration(300);
                progressBar.startAnimation(anim);
                // Remaining is total minus completed, e.g. "12" and "5" give "7".
                remainingLevelValue = String.valueOf(Integer.parseInt(totalLevelValue) - Integer.parseInt(completedLevelValue));
                remaingLevelText.setText("" + remainingLevelValue);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setProfileTwoListener()
    {
        MainMenuFragment1.setProfileTwoListener(new MainMenuFragment1.OnTestTypeChangeListener()
        {
            @Override
            public void onTestTypeChange(ETestType eTestType)
            {
                // Uses the type already stored in the shared AppUser, not the eTestType argument,
                // then runs the same query-then-render steps as a page show.
                getTestTypeData();
                getCompletedTestLevelCount();
                setTestTypeData();
            }
        });

    }

}
