/*
 * Shows the test types as a horizontal row of tabs above a child list fragment for the chosen
 * type. On start it opens the list for the user's stored type, or for the first type when the
 * stored one has no id. A tab click marks that type selected, sets it on the user, and swaps in a
 * new list fragment with the type's id and name plus the START_ANIMATION and TEST_NUMBER values
 * this fragment received. A full-screen dialog is shown the first time, tracked by the ISVISIBLE
 * preference.
 */
package com.driver.apps.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.driver.apps.R;
import com.driver.apps.adapters.TestTabAdapter;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestType;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.widget.CustomTextView;

import java.util.ArrayList;

public class TestTabFragment extends MainWndBaseFragment {

    private View view;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    private TestTabAdapter testTabAdapter;
    private ArrayList<ETestType> testTypeList = new ArrayList<ETestType>();
    /**
     * Same value as TestListFragment's ID, which that fragment compares with
     * MainActivity.mCurrentFragmentID before showing its unlock dialog.
     */
    public static int MainWnd_Fragment_ID = 1;
    private FragmentTabHost mTabHost;
    private AppUser appUser = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the view is kept so initializeComponents can look up the
        // RecyclerView.
        view = inflater.inflate(R.layout.test_tab_fragment, null);
        return view;
    }

    @Override
    protected void initializeComponents() {
        super.initializeComponents();
        // appUser.eTestType must be set; when it has no typeId yet, the first list below opens the
        // first tab's type.
        testTypeList = ETestType.getTestTypes(getActivity());
        appUser = AppUser.getAppUser();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        testTabAdapter = new TestTabAdapter(getActivity(), testTypeList, new TestTabAdapter.OnTestTypeClickListener() {
            @Override
            public void onTestTypeClick(ETestType testType, int position) {

                Bundle bundle = new Bundle();

                // Marks every entry whose typeId equals the clicked one, ignoring case, and clears
                // the rest.
                for (ETestType eTestType:testTypeList) {
                    if(eTestType.typeId.equalsIgnoreCase(testType.typeId)){
                        eTestType.isSelected = true;
                    }else{
                        eTestType.isSelected = false;
                    }
                }

                // The chosen type is set as the user's current type, which the opening code below
                // reads, and the user is stored.
                appUser.eTestType = testType;
                AppUser.storeAppUser(appUser);
                testTabAdapter.notifyDataSetChanged();

                // typeId must be a numeric string; a non-numeric one makes parseInt throw here.
                bundle.putInt("TestTypeId",Integer.parseInt(testType.typeId));
                bundle.putString("START_ANIMATION", getArguments().getString("START_ANIMATION"));
                bundle.putInt("TEST_NUMBER", getArguments().getInt("TEST_NUMBER"));
                bundle.putString(TestListFragment.TEST_TYPE_NAME_KEY,testType.typeName);
                TestListFragment testListFragment = new TestListFragment();
                testListFragment.setArguments(bundle);
                // replace discards whatever list is in the container and shows the new one.
                getChildFragmentManager().beginTransaction().replace(R.id.testListContainer, testListFragment).commit();
            }
        });
        recyclerView.setAdapter(testTabAdapter);

        /**
         * Start first Test List Fragment
         */
        Bundle bundle = new Bundle();
        // Both values are passed through unchanged from this fragment's own arguments.
        bundle.putString("START_ANIMATION", getArguments().getString("START_ANIMATION"));
        bundle.putInt("TEST_NUMBER", getArguments().getInt("TEST_NUMBER"));
        TestListFragment testListFragment = new TestListFragment();
        // When the stored type has an id, its list opens; the first-tab branch needs testTypeList
        // to be non-empty.
        if(appUser.eTestType.typeId!=null) {
            bundle.putInt("TestTypeId", Integer.parseInt(appUser.eTestType.typeId));
            bundle.putString(TestListFragment.TEST_TYPE_NAME_KEY, appUser.eTestType.typeName);
        }else{
            // No type chosen yet: the first tab's type is opened.
            bundle.putInt("TestTypeId", Integer.parseInt(testTypeList.get(0).typeId));
            bundle.putString(TestListFragment.TEST_TYPE_NAME_KEY, testTypeList.get(0).typeName);

        }
        testListFragment.setArguments(bundle);
        // The first list is added, and later tab clicks replace it in the same container. The list
        // lives in this fragment's own manager, so it goes when this fragment goes.
        getChildFragmentManager().beginTransaction().add(R.id.testListContainer, testListFragment).commit();
        /**
         * Show the complete-all-test dialog once.
         * */
        if (DriverTestPreferenceManager.getInt("ISVISIBLE", 0) == 0) {
            showFullScreenDialogCompleteTest();
        }
    }

    private void showFullScreenDialogCompleteTest() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_complete_all_test);
        CustomTextView customTextView = (CustomTextView) dialog.findViewById(R.id.buttonOk);
        customTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The flag is written as soon as the dialog shows, so it is not shown again even if OK is
        // never pressed.
        DriverTestPreferenceManager.setInt("ISVISIBLE", 1);
    }

    public void removeFragment(){
        // Commits the removal through the activity's fragment manager, not the child manager used
        // for the list.
        mParentActivity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

}
