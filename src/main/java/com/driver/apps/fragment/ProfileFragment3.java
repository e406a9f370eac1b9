/*
 * Shows three figures for the signed-in user and the selected test type: questions answered,
 * errors at the current level, and lists completed out of the lists in that level. Each time the
 * fragment becomes visible, getTestType runs five SQLite queries and stores each result as a
 * string field. setData then parses those strings into three animated bars. getCurrentLevel must
 * run first because three later queries filter on currentLevel. The parent MainMenuFragment1 also
 * receives a listener that re-runs the same chain when the test type changes.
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
import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestType;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.ProgressBarAnimation;
import com.driver.apps.widget.CustomTextView;

public class ProfileFragment3 extends Fragment{
	private CustomTextView remaingLevelText;
	private CustomTextView CompletedtText;
	private CustomTextView erroText;
	private ProgressBar progressBar;
	private ProgressBar progressBar2;
	private ProgressBar progressBar3;

	/**
	 * Set in onCreateView; its userId and eTestType.typeId feed every query.
	 */
	private AppUser appUser = null;
	private String userId = "";
	/**
	 * Overwritten by getCurrentLevel, with null when the user has no status rows for the type,
	 * because max() over no rows still returns one row holding null.
	 */
	private String currentLevel = "0";
	/**
	 * Count strings start at "0", so a query that throws before assigning leaves a parseable zero
	 * for setData.
	 */
	private String totalQuestionCount = "0";
	private String totalListCount = "0";
	private String totalErrorCount = "0";
	private String totalLevelListCount = "0";
	
	private int takenTestCount;
	private int takenQuestionCount;

	public ProfileFragment3() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewProfile = inflater.inflate(R.layout.fragment_profile_3, null);
		
		progressBar = (ProgressBar) viewProfile.findViewById(R.id.progressBar);
		progressBar2 = (ProgressBar) viewProfile.findViewById(R.id.progressBar2);
		progressBar3 = (ProgressBar) viewProfile.findViewById(R.id.progressBar3);
		
		remaingLevelText = (CustomTextView) viewProfile.findViewById(R.id.remaingLevelText);
		CompletedtText = (CustomTextView) viewProfile.findViewById(R.id.CompletedtText);
		erroText = (CustomTextView) viewProfile.findViewById(R.id.erroText);
		
		appUser = AppUser.getAppUser();
		userId = appUser.userId;
		
		return viewProfile;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Figures are reloaded and the listener is registered again on every showing, never on
		// hiding.
		if (isVisibleToUser) {
			getTestType();
			setProfileThreeListener();
		}
	}

	private void getTestType() {
		// Each query catches its own exceptions, so a failing one keeps its field's previous value
		// and the chain still reaches setData.
		try {
			getCurrentLevel();
			getTotalLevelQuestionCount();
			getCompletedTestListCount();
			getTotalListCountInLevel();
			getTotalErrorCount();
			setData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getCurrentLevel() {
		try {
			DatabaseHelper.init(getActivity());
			SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
			
			// An aggregate without GROUP BY always yields exactly one row, so the count check
			// below always passes.
			String sql = "select max(level) as maxLevel from UserTestStatus where userId = \"" + userId + "\" and typeId = \""
					+ appUser.eTestType.typeId + "\"";

			Cursor cursor = appDB.rawQuery(sql, null);
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				currentLevel = cursor.getString(cursor.getColumnIndex("maxLevel"));
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getTotalLevelQuestionCount() {
		try {
			DatabaseHelper.init(getActivity());
			SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
			
			// Counts answers across all levels of the type, while the error query is limited to
			// currentLevel.
			String sql = "Select count(questionId) as queNum from UserAnswers where typeId = \""
					+ appUser.eTestType.typeId + "\" and userId = \"" + userId + "\"";

			Cursor cursor = appDB.rawQuery(sql, null);
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				totalQuestionCount = cursor.getString(cursor.getColumnIndex("queNum"));
			}
			
			AppLogger.printLog("totalQuestionCount : " + totalQuestionCount);

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getCompletedTestListCount() {
		try {
			DatabaseHelper.init(getActivity());
			SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
			
			String sql = "select count(testListId) as testListId from UserTestListStatus where testTypeId = \""
					+ appUser.eTestType.typeId + "\" and userId = \"" + userId + "\" and level = \"" + currentLevel + "\"";

			Cursor cursor = appDB.rawQuery(sql, null);
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				totalListCount = cursor.getString(cursor.getColumnIndex("testListId"));
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getTotalListCountInLevel() {
		try {
			DatabaseHelper.init(getActivity());
			SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();
			
			// Lists defined for this type and level, not per user; the result becomes the maximum
			// of the completed-lists bar.
			String sql = "select count(TestNumber) as listCount from DrivingTest where TestTypeId = \""
					+ appUser.eTestType.typeId + "\" and TestListLevel = \"" + currentLevel + "\"";

			Cursor cursor = appDB.rawQuery(sql, null);
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				totalLevelListCount = cursor.getString(cursor.getColumnIndex("listCount"));
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getTotalErrorCount() {
		try {
			// Answers with status "N" count as errors.
			String status = "N";
			
			DatabaseHelper.init(getActivity());
			SQLiteDatabase appDB = DatabaseHelper.getSqliteDatabase();

			String sql = "select count(questionId) as que from UserAnswers where typeId = \"" + appUser.eTestType.typeId
					+ "\" and level = \"" + currentLevel + "\" and status = \"" + status + "\" and userId = ?";

			Cursor cursor = appDB.rawQuery(sql, new String[] { userId });
			cursor.moveToFirst();

			if (cursor.getCount() > 0) {
				totalErrorCount = cursor.getString(cursor.getColumnIndex("que"));
			}

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setData() {
		
		try {
			// One try covers all three bars, so a parse failure stops the remaining ones; for
			// example "40" sets max 40 and an animation with bounds 0 and 40, ending with the bar
			// full.
			if (totalQuestionCount != null) {

				progressBar.setMax(Integer.parseInt(totalQuestionCount));
				remaingLevelText.setText(totalQuestionCount);

				ProgressBarAnimation anim = new ProgressBarAnimation(progressBar, 0, Integer.parseInt(totalQuestionCount), remaingLevelText);
				anim.setDuration(300);
				progressBar.startAnimation(anim);

			}

			if (totalErrorCount != null) {
				// The errors bar uses the answered total as its maximum, so 6 errors out of 40
				// answers fill 6/40 of it.
				progressBar3.setMax(Integer.parseInt(totalQuestionCount));
				erroText.setText(totalErrorCount);

				ProgressBarAnimation anim = new ProgressBarAnimation(progressBar3, 0, Integer.parseInt(totalErrorCount), erroText);
				anim.setDuration(300);
				progressBar3.startAnimation(anim);
			}

			if (totalListCount != null) {
				progressBar2.setMax(Integer.parseInt(totalLevelListCount));
				CompletedtText.setText(totalListCount);

				ProgressBarAnimation anim = new ProgressBarAnimation(progressBar2, 0, Integer.parseInt(totalListCount), CompletedtText);
				anim.setDuration(300);
				progressBar2.startAnimation(anim);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setProfileThreeListener() {
		// The parent must be a MainMenuFragment1 for this cast; the callback ignores its argument
		// and re-runs the queries, which read the type from appUser.
		MainMenuFragment1 parentFragment = (MainMenuFragment1) getParentFragment();
		parentFragment.setProfileThreeListener(new MainMenuFragment1.OnTestTypeChangeListener() {
			
			@Override
			public void onTestTypeChange(ETestType eTestType) {
				getTestType();
			}
		});
	}
	
}
