/*
 * Shows the test types as a horizontal tab strip above a child list of tests. onCreateView loads
 * the types and takes the first as the default. initializeComponents builds the tabs and puts an
 * ExamineListFragment for that default into testListContainer. On the first visit only, it also
 * shows a full-screen notice. A tab click flags the chosen type, stores its position in static
 * fields and replaces the child with a TestListFragment for that type.
 */
package com.driver.apps.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.driver.apps.R;
import com.driver.apps.adapters.TestTabAdapter;
import com.driver.apps.model.ETestType;
import com.driver.apps.util.AutoescuelaApplication;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.widget.CustomTextView;

import java.util.ArrayList;

public class ExmineTabFragment extends MainWndBaseFragment {

	public static int MainWnd_Fragment_ID = 2;

	private RecyclerView recyclerView;
	private View view;
	private TestTabAdapter testTabAdapter;
	private ArrayList<ETestType> testTypeList = new ArrayList<>();
	private ETestType testType = null;
	private LinearLayoutManager mLayoutManager;
	public static int previousPosition = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.test_tab_fragment, null);
		// Loaded here so testType is set before initializeComponents reads it; with an empty list,
		// testType stays null.
		testTypeList = ETestType.getTestTypes(getActivity());
		if (testTypeList.size() > 0) {
			testType = testTypeList.get(0);
		}
		return view;
	}

	@Override
	protected void initializeComponents() {
		super.initializeComponents();
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		testTabAdapter = new TestTabAdapter(getActivity(), testTypeList, new TestTabAdapter.OnTestTypeClickListener() {

			@Override
			public void onTestTypeClick(ETestType testType, int position) {
				Bundle bundle = new Bundle();
				// Both values are static, so the position outlives this fragment, and
				// previousPosition is shared by every instance of this class.
				previousPosition = position;
				AutoescuelaApplication.type = position;
				for (ETestType mTestType : testTypeList) {
					if (mTestType.typeId.equalsIgnoreCase(testType.typeId)) {
						mTestType.isSelected = true;
					} else {
						mTestType.isSelected = false;
					}
				}
				testTabAdapter.notifyDataSetChanged();
				// typeId must be numeric: "3" becomes 3, and other text throws
				// NumberFormatException.
				bundle.putInt("TestTypeId", Integer.parseInt(testType.typeId));
				TestListFragment testListFragment = new TestListFragment();
				testListFragment.setArguments(bundle);
				getChildFragmentManager().beginTransaction().replace(R.id.testListContainer, testListFragment).commit();
			}
		});
		recyclerView.setAdapter(testTabAdapter);
		Bundle bundle = new Bundle();
		// The starting child is an ExamineListFragment with the default type's ID; only a tab
		// click switches the container to a TestListFragment.
		bundle.putInt("TestTypeId", Integer.parseInt(testType.typeId));
		ExamineListFragment examineListFragment = new ExamineListFragment();
		examineListFragment.setArguments(bundle);
		getChildFragmentManager().beginTransaction().replace(R.id.testListContainer, examineListFragment).commit();
		// ISVISIBLE defaults to 0, so the notice appears on the first visit;
		// showFullScreenDialogCompleteTest then stores 1, and later visits skip it.
		if (DriverTestPreferenceManager.getInt("ISVISIBLE", 0) == 0) {
			showFullScreenDialogCompleteTest();
		}
	}

	private void showFullScreenDialogCompleteTest() {
		final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.dialog_complete_all_test);
		CustomTextView customTextView = (CustomTextView) dialog.findViewById(R.id.buttonOk);
		customTextView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Stored right after show, not on dismiss, so the notice counts as seen however it is
		// closed.
		DriverTestPreferenceManager.setInt("ISVISIBLE", 1);
	}

	/**
	 * remove fragment from the container
	 */
	public void removeFragment() {
		// Removes this fragment through the activity's fragment manager, not a child manager.
		mParentActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
	}
}
