/*
 * Lists the cached user's past tests, loaded by ETestList.getTestList with that user's ID, and
 * opens a test's history on a tap. initializeComponents loads the list and builds the adapter over
 * the view inflated in onCreateView. A click fills the arguments of the TestHistoryFragment held
 * in the activity's fragment list, swaps it into fragment_frame and records its ID as the current
 * screen.
 */
package com.driver.apps.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;
import com.driver.apps.adapters.TestListHistoryAdapter;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestList;

import java.util.ArrayList;

public class ExamineListFragment extends MainWndBaseFragment {
	public static int MainWnd_Fragment_ID = 13;
	private AppUser appUser = null;
	private ListView testListView;
	private ArrayList<ETestList> testList = new ArrayList<>();
	private TestListHistoryAdapter testListHistoryAdapter;
	private ETestList eTestListSelected = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFragementView = inflater.inflate(R.layout.activity_register_fail, container, false);

		return mFragementView;
	}

	@Override
	protected void initializeComponents() {
		// This must run after onCreateView, since initView looks up the ListView in
		// mFragementView.
		super.initializeComponents();
		appUser = AppUser.getAppUser();
		testList = ETestList.getTestList(getActivity(), appUser.userId);
		initView();
	}

	private void initView() {
		testListView = (ListView) mFragementView.findViewById(R.id.list_register_fail);
		testListHistoryAdapter = new TestListHistoryAdapter(getActivity(), testList, new TestListHistoryAdapter.OnTestListClickListener() {

			@Override
			public void onTestListClick(ETestList testList, int testNumberInList) {
				eTestListSelected = testList;
				// The same TestHistoryFragment instance is fetched by ID from the activity rather
				// than created, so each tap overwrites its arguments.
				TestHistoryFragment testHistoryFragment = (TestHistoryFragment) mParentActivity.mFragmentsList.get(TestHistoryFragment.MainWnd_Fragment_ID);
				Bundle bundle = new Bundle();
				bundle.putInt("test_number", testNumberInList);
				// testListId and testTypeMapId must be numeric strings: "12" becomes 12, while
				// non-numeric text throws NumberFormatException out of the click.
				bundle.putInt("test_list_id", Integer.parseInt(testList.testListId));
				bundle.putString("test_list_level", testList.testListLevel);
				bundle.putInt("TestTypeId", Integer.parseInt(testList.testTypeMapId));
				testHistoryFragment.setArguments(bundle);
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_frame, testHistoryFragment);
				transaction.commit();
				// Set after the commit so the activity tracks which screen is now in
				// fragment_frame.
				MainActivity.mCurrentFragmentID = TestHistoryFragment.MainWnd_Fragment_ID;
			}
		});
		testListView.setAdapter(testListHistoryAdapter);
	}
}
