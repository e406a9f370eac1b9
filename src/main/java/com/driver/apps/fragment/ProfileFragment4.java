/*
 * Shows overall totals and time spent for the signed-in user: the number of questions and of test
 * lists stored in the database, plus hours and minutes taken at the current level. When the
 * fragment becomes visible, setUserVisibleHint runs the loaders in a fixed order.
 * getTimeDateString filters on the level found by getCurrentLevel, and getTotalTime parses the two
 * strings that getTimeDateString stores. setData then puts the counts into two animated bars and
 * the time into a text view. A separate public method counts taken tests from static arrays in
 * MainActivity.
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
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.AutoescuelaApplication;
import com.driver.apps.util.ProgressBarAnimation;
import com.driver.apps.widget.CustomTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ProfileFragment4 extends Fragment
{
	private CustomTextView CompletedtText;
	private CustomTextView remaingLevelText;
	private CustomTextView text;
	
	private ProgressBar progressBar;
	private ProgressBar progressBar2;
	private ProgressBar progressBar3;
	private AppUser appUser = null;
	private String totalQuestion = "";
	private String totalTestList = "";
	private String totalTime = "";
	/**
	 * Both time strings stay null until a status row is found; getTotalTime checks for that before
	 * parsing.
	 */
	private String startTimeDate = null;
	private String endDateTime = null;
	/**
	 * Both keep their previous values, initially empty, when no times are found or parsing fails,
	 * so setData then shows only the colon.
	 */
	private String hrs = "";
	private String min = "";
	private String userId = "";
	private String currentLevel = "";
	
	private int takenTestCount;
	private int leftTestCount;
	private int leftQuestionCount;
	
	public ProfileFragment4()
	{
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View viewProfile = inflater.inflate(R.layout.fragment_profile_4, null);
		
		progressBar = (ProgressBar) viewProfile.findViewById(R.id.progressBar);
		progressBar2 = (ProgressBar) viewProfile.findViewById(R.id.progressBar2);
		progressBar3 = (ProgressBar) viewProfile.findViewById(R.id.progressBar3);
		
		CompletedtText = (CustomTextView) viewProfile.findViewById(R.id.CompletedtText);
		text = (CustomTextView) viewProfile.findViewById(R.id.text);
		remaingLevelText = (CustomTextView) viewProfile.findViewById(R.id.remaingLevelText);
		
		appUser = AppUser.getAppUser();
		userId = appUser.userId;
		
		return viewProfile;
	}
	
	/**
	 * Counts the non-empty strings in the MainActivity array chosen by
	 * AutoescuelaApplication.type, 0 to 4; for example, entries "", "2" and "0" give 2. Any other
	 * type value returns 0.
	 */
	public int getTakenTestCount()
	{
		int takenTestCount = 0;

		if (AutoescuelaApplication.type == 0)
		{
			for (int i = 0; i < MainActivity.error_array.size(); i++)
			{
				if (!MainActivity.error_array.get(i).equals(""))
				{
					takenTestCount++;
				}
			}
		}
		else if (AutoescuelaApplication.type == 1)
		{
			for (int i = 0; i < MainActivity.error_array_bike.size(); i++)
			{
				if (!MainActivity.error_array_bike.get(i).equals(""))
				{
					takenTestCount++;
				}
			}
		}
		else if (AutoescuelaApplication.type == 2)
		{
			for (int i = 0; i < MainActivity.error_array_super_bike.size(); i++)
			{
				if (!MainActivity.error_array_super_bike.get(i).equals(""))
				{
					takenTestCount++;
				}
			}
		}
		else if (AutoescuelaApplication.type == 3)
		{
			for (int i = 0; i < MainActivity.error_array_truck.size(); i++)
			{
				if (!MainActivity.error_array_truck.get(i).equals(""))
				{
					takenTestCount++;
				}
			}
		}
		else if (AutoescuelaApplication.type == 4)
		{
			for (int i = 0; i < MainActivity.error_array_bus.size(); i++)
			{
				if (!MainActivity.error_array_bus.get(i).equals(""))
				{
					takenTestCount++;
				}
			}
		}

		return takenTestCount;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser)
		{
			// Each loader catches its own exceptions, so a failure leaves its field unchanged and
			// the later steps still run.
			getCurrentLevel();
			getTotalQuestionCount();
			getTotalListCount();
			getTimeDateString();
			getTotalTime();
			setData();
		}
	}

	private void getCurrentLevel() {
		try{
			DatabaseHelper.init(getActivity());
			SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
			// Only the first returned row's level is used: the highest, the user's current level.
			String sql = "select * from UserTestStatus where userId = \"" + userId + "\" and typeId = \""
					+ appUser.eTestType.typeId + "\" order by level desc";

			Cursor cursor = appDB.rawQuery(sql, null);
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				currentLevel = cursor.getString(cursor.getColumnIndex("level"));
			}

			cursor.close();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void getTotalQuestionCount()
	{
		try
		{
			DatabaseHelper.init(getActivity());
			SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
			
			// Counts every row of DrivingTestQuestion, with no user or type filter.
			String sql = "select count(QuestionNumber) as queNum from DrivingTestQuestion";
			Cursor cursor = appDB.rawQuery(sql, null);
			cursor.moveToFirst();
			
			if (cursor.getCount() > 0)
			{
				totalQuestion = cursor.getString(cursor.getColumnIndex("queNum"));
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void getTotalListCount()
	{
		try
		{
			DatabaseHelper.init(getActivity());
			SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
			
			// Counts all DrivingTest rows regardless of type.
			String sql = "select count(TestTypeId) as testListCount from DrivingTest";
			Cursor cursor = appDB.rawQuery(sql, null);
			cursor.moveToFirst();
			
			if (cursor.getCount() > 0)
			{
				totalTestList = cursor.getString(cursor.getColumnIndex("testListCount"));
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getTimeDateString()
	{
		try
		{
			DatabaseHelper.init(getActivity());
			SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
			// Only the first matching row of the current type is read.
			String sql = "select * from UserTestStatus where userId = \"" + userId + "\" and level = \"" + currentLevel + "\" and typeId = ?";
			
			// typeId is bound as a query argument, while userId and the level are written into the
			// SQL text.
			Cursor cursor = appDB.rawQuery(sql, new String[] { appUser.eTestType.typeId });
			cursor.moveToFirst();
			
			if (cursor.getCount() > 0)
			{
				startTimeDate = cursor.getString(cursor.getColumnIndex("startTime"));
				// The timeSpent column is used as the end time and is parsed below with the same
				// pattern as startTime.
				endDateTime = cursor.getString(cursor.getColumnIndex("timeSpent"));
			}
			
			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void getTotalTime()
	{
		try
		{
			// A string that does not match the pattern makes parse throw; the exception is caught
			// below and hrs and min stay unchanged.
			if(startTimeDate != null && endDateTime != null)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date startDate = sdf.parse(startTimeDate);
				Date endDate = sdf.parse(endDateTime);
				// Example: start 10:00:00 and end 12:05:30 give 7530 s, so hours = 2 and
				// minutes = 125 − 120 = 5, shown as "02:05". Leftover seconds are dropped.
				long duration  = endDate.getTime() - startDate.getTime();
				
				long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(duration);
				
				long hours = TimeUnit.SECONDS.toHours(diffInSeconds);
				// minutes left over after the whole hours
				long minutes = TimeUnit.SECONDS.toMinutes (diffInSeconds) -  60L * hours;
				
				// Values under 10, zero included, get a leading zero, so each part has at least
				// two digits; hours of 100 or more keep all their digits.
				if(hours == 0)
				{
					hrs = "00";
				}
				else if (hours < 10)
				{
					hrs = "0" + hours;
				}
				else
				{
					hrs = hours + "";
				}
				
				if(minutes == 0)
				{
					min = "00";
				}
				else if (minutes < 10)
				{
					min = "0" + minutes;
				}
				else
				{
					min = minutes + "";
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void setData()
	{
		// Each bar's maximum equals its count, so the animation built with bounds 0 and that count
		// ends with the bar full; for example, "1200" questions gives max 1200 and an end of 1200.
		if(totalQuestion != null)
		{

			CompletedtText.setText(totalQuestion);
			
			progressBar2.setMax(Integer.parseInt(totalQuestion));
			ProgressBarAnimation anim = new ProgressBarAnimation(progressBar2, 0, Integer.parseInt(totalQuestion), CompletedtText);
			anim.setDuration(300);
			progressBar2.startAnimation(anim);
			
		}
		
		if(totalTestList != null)
		{
			
			text.setText(totalTestList);
			
			progressBar3.setMax(Integer.parseInt(totalTestList));
			ProgressBarAnimation anim = new ProgressBarAnimation(progressBar3, 0, Integer.parseInt(totalTestList), text);
			anim.setDuration(300);
			progressBar3.startAnimation(anim);
		}
		
		// hrs and min start empty and are never set to null, so this branch always sets the text,
		// for example "02:05".
		if(hrs != null && min != null)
		{
			remaingLevelText.setText(hrs+":"+min);
		}
		
		AppLogger.printLog("totalQuestion : " + totalQuestion + " || totalTestList : " + totalTestList);
	}
	
	private void setProfileFourListener() {
		// The listener registered with the parent MainMenuFragment1 has an empty callback, so a
		// type change does not reload these figures through it.
		MainMenuFragment1 parentFragment = (MainMenuFragment1) getParentFragment();
		parentFragment.setProfileFourListener(new MainMenuFragment1.OnTestTypeChangeListener() {
			
			@Override
			public void onTestTypeChange(ETestType eTestType) {
				
			}
		});
	}
}
