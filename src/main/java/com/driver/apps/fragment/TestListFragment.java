/*
 * Shows the tests of one test type for the current user, reading the type id, a test number and
 * the type name from its arguments and reloading the list from the database on each resume. When
 * no tests of the type are stored, an empty view with a download button is shown, and a finished
 * download reloads the list. When the SHOW_UNLOCKED_TEST_DIALOG preference is "Y", the two tests
 * before the first locked one are flagged unlocked while a full-screen dialog shows; its OK button
 * clears the flags and the preference. Tapping a test hands its id and level to the start-test
 * fragment.
 */
package com.driver.apps.fragment;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;
import com.driver.apps.adapters.TestSetListAdapter;
import com.driver.apps.databaseutil.DatabaseHandler;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.TestModel;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.AppUtility;
import com.driver.apps.util.DownloadManager;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.widget.CustomTextView;

import java.util.ArrayList;

public class TestListFragment extends MainWndBaseFragment implements View.OnClickListener {

    /**
     * Argument key under which the type name arrives; the tab fragment writes it.
     */
    public static final String TEST_TYPE_NAME_KEY = "TEST_TYPE_NAME_KEY";
    ListView listTest;
    private AppUser appUser = null;
    /**
     * Filled in place by loadTest and passed to each new adapter; the unlock flags are set on its
     * entries.
     */
    ArrayList<TestModel> test_list = new ArrayList<TestModel>();
    /**
     * Compared in loadTest with MainActivity.mCurrentFragmentID; the tab fragment uses the same
     * value 1.
     */
    public static int MainWnd_Fragment_ID = 1;
    private int testTypeId;
    private View footerView;
    private RelativeLayout emptyView, downloadButton;
    private String testTypeName = "";
    private TestSetListAdapter testListAdapter;
    private CustomTextView downloadButtonText;
    private int testNumber;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appUser = AppUser.getAppUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_test_list, container, false);
        // Kept in the inherited field so initUI can find the child views.
        mFragementView = view;
        return mFragementView;
    }

    @Override
    protected void initializeComponents() {
        super.initializeComponents();
        // Missing int keys read as 0, and a missing type name makes the button text end in "null".
        testTypeId = getArguments().getInt("TestTypeId");
        testNumber = getArguments().getInt("TEST_NUMBER");
        testTypeName = getArguments().getString(TEST_TYPE_NAME_KEY);

        // initUI must run before any loadTest, because loadTest uses the emptyView set there.
        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.printLog("onResume TestListFragment MainActivity.mCurrentFragmentID : " + MainActivity.mCurrentFragmentID);
        // Reloads on every resume, so the list reflects the database each time the fragment comes
        // back to the foreground.
        loadTest();
    }

    void initUI() {
        listTest = (ListView) mFragementView.findViewById(R.id.list_test);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view, null);
        emptyView = mFragementView.findViewById(R.id.emptyView);
        downloadButton = mFragementView.findViewById(R.id.downloadButton);
        downloadButtonText = mFragementView.findViewById(R.id.downloadButtonText);
        downloadButton.setOnClickListener(this);

        downloadButtonText.setText("Descargar Permiso " + testTypeName);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the number of tests already loaded, where the download button passes 0.
                DownloadManager.downloadTestData(getActivity(), testTypeId,
                        new DownloadManager.DownloadComplete() {
                            @Override
                            public void notifyDownLoadComplete() {
                                loadTest();
                            }
                        },test_list.size());
            }
        });


    }

    void loadTest() {
        // The check counts all tests of the type, while the list below is the user's test list for
        // that type.
        if (DatabaseHandler.getTests(getActivity(), testTypeId).size() > 0) {

            emptyView.setVisibility(View.GONE);
            test_list.clear();
            test_list.addAll(DatabaseHandler.getTestList(getActivity(), testTypeId, appUser.userId));
            AppLogger.printLog("SHOW_UNLOCKED_TEST_DIALOG : " + DriverTestPreferenceManager.getString("SHOW_UNLOCKED_TEST_DIALOG", "N"));
            // The dialog shows only while the preference is "Y"; its OK button sets it to "N", so
            // it appears once per "Y".
            if (DriverTestPreferenceManager.getString("SHOW_UNLOCKED_TEST_DIALOG", "N").equalsIgnoreCase("Y") && MainActivity.mCurrentFragmentID == MainWnd_Fragment_ID) {
                reformatTestSet(true, false);
                showFullScreenDialog(getArguments().getInt("TEST_NUMBER"));
            }

            // A new adapter is built on every load, after any unlock flags were set, so the first
            // display already shows them.
            setTestListAdapter();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Walks to the first test whose locked is "Y", sets unlocked to value on the two entries
     * before it, then stops. Example: with the first locked test at index 3, entries 2 and 1
     * change; with it at index 0 or 1, nothing changes. Any exception, such as a null locked, is
     * printed and swallowed.
     */
    private void reformatTestSet(boolean value, boolean notifyAdapter) {
        try {
            if (test_list.size() > 0) {
                for (int i = 0; i < test_list.size(); i++) {
                    if (test_list.get(i).locked.equalsIgnoreCase("Y")) {
                        if (i > 1) {
                            test_list.get(i - 1).unlocked = value;
                            test_list.get(i - 2).unlocked = value;
                            if (notifyAdapter) {
                                notifyAdapterToUnlockTest();
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyAdapterToUnlockTest() {

        try {
            // Waits 1000 ms before asking the adapter to redraw, from the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                testListAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void setTestListAdapter() {
        try {
            testListAdapter = new TestSetListAdapter(getActivity(), test_list, new TestSetListAdapter.OnTestSetSelectedListener() {
                @Override
                public void onTestSetSelected(TestModel testModel, int position) {
                    startTest(position);
                }
            });
            listTest.setAdapter(testListAdapter);
            testListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTest(int position) {
        // Reuses the fragment instance the activity keeps at StartTestFragment's ID rather than
        // creating one, and overwrites its arguments.
        StartTestFragment startTestFragment = (StartTestFragment) mParentActivity.mFragmentsList.get(StartTestFragment.MainWnd_Fragment_ID);
        Bundle bundle = new Bundle();
        // The number is 1-based: the first row, position 0, starts test 1.
        bundle.putInt("test_number", position + 1);
        // testListID must be a numeric string; otherwise parseInt throws, and nothing here catches
        // it.
        bundle.putInt("test_list_id", Integer.parseInt(test_list.get(position).testListID));
        bundle.putString("test_list_level", test_list.get(position).testListLevel);
        bundle.putInt("TestTypeId", testTypeId);
        startTestFragment.setArguments(bundle);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_frame, startTestFragment);
        fragmentTransaction.commit();
        // Tells the activity which fragment now fills the frame; loadTest compares against this
        // value.
        MainActivity.mCurrentFragmentID = StartTestFragment.MainWnd_Fragment_ID;
    }


    @Override
    public void onClick(View view) {
        try {
            // A completed download reloads the list, which hides the empty view once tests exist.
            DownloadManager.downloadTestData(getActivity(), testTypeId, new DownloadManager.DownloadComplete() {
                @Override
                public void notifyDownLoadComplete() {
                    loadTest();
                }
            },0);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showFullScreenDialog(int position) {

        // Sound is on by default: a missing preference_sound reads as "Y".
        if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
            MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.completion_of_some_thing);
            mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
            mp.start();
        }

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_unlock_test);

        final ImageView lockImage = (ImageView) dialog.findViewById(R.id.lockImage);

        Handler handler = new Handler();
        // The lock image is swapped one second after the dialog is built.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockImage.setImageResource(R.drawable.lock);
            }
        }, 1000);


        CustomTextView customTextView = (CustomTextView) dialog.findViewById(R.id.buttonOk);
        customTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
                    MediaPlayer mp = MediaPlayer.create(mParentActivity, R.raw.button_ok);
                    mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                    mp.start();
                }

                dialog.dismiss();
                // Setting "N" stops the next loadTest from showing the dialog again.
                DriverTestPreferenceManager.setString("SHOW_UNLOCKED_TEST_DIALOG", "N");
                // Clears the unlocked flags set before the dialog and refreshes the list after the
                // delay in notifyAdapterToUnlockTest.
                reformatTestSet(false, true);
            }
        });
        dialog.show();
    }
}
