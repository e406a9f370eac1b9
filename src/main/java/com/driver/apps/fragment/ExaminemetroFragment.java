/*
 * Shows the test types as a horizontal tab strip above a ProgressFragment for the chosen type.
 * initializeComponents sets up the RecyclerView. setTestTypeAdapter builds the adapter and adds a
 * first ProgressFragment for the type already saved in AppUser. A tab click flags that type as
 * selected, saves it into AppUser and replaces the child ProgressFragment with one for the new
 * type, passing its ID and day limit.
 */
package com.driver.apps.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.driver.apps.R;
import com.driver.apps.adapters.TestTabAdapter;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestType;

import java.util.ArrayList;

public class ExaminemetroFragment extends MainWndBaseFragment {

	public static int MainWnd_Fragment_ID = 4;
	private RecyclerView recyclerView;
	private View view;
	private TestTabAdapter testTabAdapter;
	private AppUser appUser = null;
	private ArrayList<ETestType> testTypeArrayList = new ArrayList<>();
	private LinearLayoutManager mLayoutManager;
	public static int previousPosition = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.test_tab_fragment, null);
		return view;
	}

	@Override
	protected void initializeComponents() {
		super.initializeComponents();
		appUser = AppUser.getAppUser();
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(mLayoutManager);
		setTestTypeAdapter();
		recyclerView.setAdapter(testTabAdapter);
	}

	/**
	 * Set TestType Adapter
	 */
	private void setTestTypeAdapter() {
		// Any exception, for example when appUser has no saved test type, is printed, and the tab
		// strip is left without a ProgressFragment below it.
		try {
			testTypeArrayList = ETestType.getTestTypes(getActivity());
			testTabAdapter = new TestTabAdapter(getActivity(), testTypeArrayList, new TestTabAdapter.OnTestTypeClickListener() {

				@Override
				public void onTestTypeClick(ETestType testType, int position) {
					// Every entry whose typeId equals the clicked one, ignoring case, is flagged,
					// and all others are cleared before the adapter redraws.
					for (ETestType mTestType : testTypeArrayList) {
						if (mTestType.typeId.equalsIgnoreCase(testType.typeId)) {
							mTestType.isSelected = true;
						} else {
							mTestType.isSelected = false;
						}
					}
					appUser.eTestType = testType;
					// Persisting the choice makes it the type shown first the next time this
					// screen builds its first ProgressFragment.
					AppUser.storeAppUser(appUser);
					testTabAdapter.notifyDataSetChanged();
					Bundle bundle = new Bundle();
					bundle.putString("TEST_TYPE_ID", appUser.eTestType.typeId);
					bundle.putString("TEST_LIMIT_DAYS", appUser.eTestType.daysLimit);
					ProgressFragment progressFragment = new ProgressFragment();
					progressFragment.setArguments(bundle);
					// Replaces the ProgressFragment shown in testListContainer.
					getChildFragmentManager().beginTransaction().replace(R.id.testListContainer, progressFragment).commit();
				}
			});
			// The first child is added; later clicks use replace, which swaps out whatever
			// testListContainer holds.
			Bundle bundle = new Bundle();
			bundle.putString("TEST_TYPE_ID", appUser.eTestType.typeId);
			bundle.putString("TEST_LIMIT_DAYS", appUser.eTestType.daysLimit);
			ProgressFragment progressFragment = new ProgressFragment();
			progressFragment.setArguments(bundle);
			getChildFragmentManager().beginTransaction().add(R.id.testListContainer, progressFragment).commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
