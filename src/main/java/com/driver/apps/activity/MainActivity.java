/*
 * Hosts the app's main screen: a drawer of menu entries beside a single container that one
 * fragment at a time fills, chosen from a registry keyed by each fragment's ID. onCreate loads the
 * saved per-vehicle-type result lists into static fields, builds the toolbar and drawer, then
 * shows the main menu fragment. The menu level and count shown in the drawer come from those
 * lists, read through the static vehicle type. setFragment, onBackPressed and the drawer clicks
 * all route through mCurrentFragmentID, and onDestroy saves the lists back under the same keys
 * loadData read.
 */
package com.driver.apps.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.driver.apps.R;
import com.driver.apps.customview.CircleImageView;
import com.driver.apps.fragment.CalendarFragment;
import com.driver.apps.fragment.EditProfileFragment;
import com.driver.apps.fragment.ExamineFragment;
import com.driver.apps.fragment.ExamineListFragment;
import com.driver.apps.fragment.ExaminemetroFragment;
import com.driver.apps.fragment.ExmineTabFragment;
import com.driver.apps.fragment.FragmentVideo;
import com.driver.apps.fragment.MainMenuFragment1;
import com.driver.apps.fragment.SocialSettingFragment;
import com.driver.apps.fragment.StartTestFragment;
import com.driver.apps.fragment.TestHistoryFragment;
import com.driver.apps.fragment.TestListFragment;
import com.driver.apps.fragment.TestTabFragment;
import com.driver.apps.json.JsonProcessor;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.RightAnswerData;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.AppUtility;
import com.driver.apps.util.AutoescuelaApplication;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.widget.CustomTextView;
import com.pinterest.android.pdk.PDKClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Listens for clicks on its own toolbar buttons and for drawer events, so one onClick and the
 * DrawerListener callbacks serve every view wired in initUI.
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener {
    private ImageView testButton;
    private ImageView navigationButton;
    private CircleImageView mUserImage;
    public CustomTextView buttonEdit;
    public static CustomTextView mUserName;
    protected Fragment mMenuFragment;
    /**
     * Maps each fragment's MainWnd_Fragment_ID to the one instance reused for the activity's life,
     * so returning to a screen replaces the container with the same object.
     */
    public SparseArray<Fragment> mFragmentsList;
    private DrawerLayout mDrawerLayout;
    private ScrollView mLeftMenuLayout;
    private RelativeLayout mHeader;
    private String[] mMenuArray;
    private LinearLayout mMenuListView;
    private AppUser appUser = null;
    public CustomTextView completedTest;
    /**
     * Static, so it outlives this activity instance, which is why onCreate resets it to -1 before
     * showing the first fragment.
     */
    public static int mCurrentFragmentID = -1;
    public static final int MAIN_FRAGMENT_CONTAINER_ID = R.id.fragment_frame;
    /**
     * One list per vehicle type, indexed by test number; an entry is empty when the test has not
     * been taken, "ok" when it has no errors, or a comma-separated list of failed questions.
     */
    public static ArrayList<String> error_array = new ArrayList<String>();
    public static ArrayList<String> error_array_bike = new ArrayList<String>();// bike Error
    public static ArrayList<String> error_array_super_bike = new ArrayList<String>();// super_bike Error
    public static ArrayList<String> error_array_truck = new ArrayList<String>();
    public static ArrayList<String> error_array_bus = new ArrayList<String>();
    public static RightAnswerData data;

    /**
     * Screen width in pixels divided by a 360-unit reference width, set in onCreate; a
     * 1080-pixel-wide screen gives 3.0.
     */
    public static float ratio = 1.0f;
    public static float density = 1.0f;

    HashMap<String, ArrayList<String>> typeErrorArrayList = new HashMap<String, ArrayList<String>>();
    /**
     * Drawable IDs for the drawer entries, matched by position with the menu_array strings read in
     * initUI.
     */
    private int [] mMenuImages ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.slide_in_up, R.anim.no_change);
        setContentView(R.layout.activity_main);

        // The PDK client must be configured before getInstance is used here and again in
        // onActivityResult.
        PDKClient.configureInstance(this, "YOUR_PINTEREST_APP_ID");
        PDKClient.getInstance().onConnect(this);
        PDKClient.getInstance().setDebugMode(true);

        // setMenu reads the name, login type and avatar from this user, so it must be set before
        // initUI runs.
        appUser = AppUser.getAppUser();
        mMenuImages = new int []{R.drawable.pen,R.drawable.reg ,R.drawable.video,R.drawable.exam,
                                 R.drawable.cal,R.drawable.setting,R.drawable.earth ,R.drawable.fav,
                                 R.drawable.edis,R.drawable.logut};

        // Fills the static result lists first, because setMenu in initUI computes the level and
        // test count from them.
        loadData();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        Log.e("display", "" + widthPixels);
        // getDisplayMetrics gives the same width as outMetrics above, so the logged value and the
        // ratio's numerator come from one measurement.
        ratio = getResources().getDisplayMetrics().widthPixels / 360f;
        density = getResources().getDisplayMetrics().density;

        // Logs a Base64 SHA digest of each signing certificate of the named package; if that
        // package is not installed or the digest is unavailable, the exception is swallowed and
        // startup continues.
        try {
        PackageInfo info = getPackageManager().getPackageInfo(
                "com.app.test",
                PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyHash);

                Log.e("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        DriverTestPreferenceManager.initializePreferenceManager(this);
        // Loads the answer data once into a static field that other screens can read without
        // re-parsing.
        data = JsonProcessor.readRightAnswers(MainActivity.this);
        initUI();
        // Registers one instance per screen; setFragment and the cast lookups in onBackPressed,
        // gotoNextTest and gotoRegisterFallio return null for any ID not appended here.
        mFragmentsList = new SparseArray<Fragment>();
        mFragmentsList.append(MainMenuFragment1.MainWnd_Fragment_ID,
                new MainMenuFragment1());
        mFragmentsList.append(TestTabFragment.MainWnd_Fragment_ID,
                new TestTabFragment());

        mFragmentsList.append(ExmineTabFragment.MainWnd_Fragment_ID,
                new ExmineTabFragment());
        mFragmentsList.append(CalendarFragment.MainWnd_Fragment_ID,
                new CalendarFragment());
        mFragmentsList.append(SocialSettingFragment.MainWnd_Fragment_ID,
                new SocialSettingFragment());
        mFragmentsList.append(ExaminemetroFragment.MainWnd_Fragment_ID,
                new ExaminemetroFragment());
        mFragmentsList.append(StartTestFragment.MainWnd_Fragment_ID,
                new StartTestFragment());
        mFragmentsList.append(ExamineFragment.MainWnd_Fragment_ID,
                new ExamineFragment());
        mFragmentsList.append(EditProfileFragment.MainWnd_Fragment_ID,
                new EditProfileFragment());
        mFragmentsList.append(FragmentVideo.MainWnd_Fragment_ID,
                new FragmentVideo());
        mFragmentsList.append(ExamineListFragment.MainWnd_Fragment_ID,
                new ExamineListFragment());
        mFragmentsList.append(TestHistoryFragment.MainWnd_Fragment_ID,
                new TestHistoryFragment());
        // Without this reset a stale static value equal to the main menu ID would make setFragment
        // skip the first transaction and leave the container empty.
        mCurrentFragmentID = -1;
        setFragment(MainMenuFragment1.MainWnd_Fragment_ID);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // On the three test screens back walks up one level instead of jumping to the menu: a
        // running test returns to the test tabs, a history view returns to the results list.
        if (mCurrentFragmentID == TestTabFragment.MainWnd_Fragment_ID || mCurrentFragmentID == StartTestFragment.MainWnd_Fragment_ID
                || mCurrentFragmentID == TestHistoryFragment.MainWnd_Fragment_ID) {
            // Both fragments are always registered in onCreate, so the lookups here don't return
            // null; isVisible tells which of the two is actually on screen.
            if (mFragmentsList.get(StartTestFragment.MainWnd_Fragment_ID)
                    .isVisible()) {
                ((StartTestFragment) mFragmentsList
                        .get(StartTestFragment.MainWnd_Fragment_ID))
                        .removeFragment();
                setFragment(TestTabFragment.MainWnd_Fragment_ID);

            } else if (mFragmentsList.get(TestHistoryFragment.MainWnd_Fragment_ID).isVisible()) {
                ((TestHistoryFragment) mFragmentsList
                        .get(TestHistoryFragment.MainWnd_Fragment_ID))
                        .removeFragment();
                setFragment(ExamineListFragment.MainWnd_Fragment_ID);
            } else {
                // Reached when the current ID is one of the test screens but neither child
                // fragment is visible, for example the test tabs themselves.
                setFragment(MainMenuFragment1.MainWnd_Fragment_ID);
            }
        } else if (mCurrentFragmentID == MainMenuFragment1.MainWnd_Fragment_ID) {
            // Only the main menu lets the system handle back, which finishes the activity.
            super.onBackPressed();
        } else {
            // Every other screen returns to the main menu and restores the toolbar's test button
            // in place of the edit button shown for the profile screen.
            setFragment(MainMenuFragment1.MainWnd_Fragment_ID);
            buttonEdit.setVisibility(View.GONE);
            testButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * UI elements initialization for Main Window
     */
    void initUI() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ViewTreeObserver ob = toolbar.getViewTreeObserver();
        ob.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        // The toolbar replaces the action bar, and the title, custom view and up arrow are
        // switched off so only the layout's own buttons show.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(null);

        navigationButton = (ImageView) findViewById(R.id.naviagtionButton);
        testButton = (ImageView) findViewById(R.id.testButton);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Registers this activity for the open and close callbacks that play the menu sounds and
        // shift the navigation button.
        mDrawerLayout.setDrawerListener(this);
        mLeftMenuLayout = (ScrollView) findViewById(R.id.scrollView);
        mMenuListView = (LinearLayout) findViewById(R.id.menuList);
        navigationButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        // Each string becomes one drawer row in setMenu, and its position is the tag that selects
        // the screen on click.
        mMenuArray = getResources().getStringArray(R.array.menu_array);
        mUserName = (CustomTextView) findViewById(R.id.userName);
        mUserImage = (CircleImageView) findViewById(R.id.userImage);
        mHeader = (RelativeLayout) findViewById(R.id.header);
        buttonEdit = (CustomTextView) findViewById(R.id.buttonEdit);
        // Runs after every view above is found, because setMenu writes into mUserName, mUserImage,
        // mHeader and the menu list.
        this.setMenu();

        // Feeds values from 0 to 1, decelerating over 500 ms, into onDrawerSlide with the drawer
        // layout as the view.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float slideOffset = (Float) valueAnimator.getAnimatedValue();
                MainActivity.this.onDrawerSlide(mDrawerLayout, slideOffset);
            }
        });
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Set data to Left menu
     */
    private void setMenu() {
        mUserName.setText(appUser.userFullName);
        // The login type picks the avatar source: "f" loads from the public Graph picture URL
        // built from the social ID, "g" from the stored avatar URL, and "local" from the stored
        // URL only when it is not empty; any other type keeps the layout's image.
        if (appUser.loginType.equalsIgnoreCase("f")) {
                            Picasso.with(MainActivity.this)
                                    .load("https://graph.facebook.com/" + appUser.socialId + "/picture?type=large")
                                    .placeholder(R.drawable.default_profile_picture)
                                    .resize(50, 50).into(mUserImage, new Callback() {
                                @Override
                                public void onSuccess() {
                                    AppLogger.printLog("Picasso Success");
                                }

                                @Override
                                public void onError() {
                                    AppLogger.printLog("Picasso Error");
                                }
                            });
        } else if (appUser.loginType.equalsIgnoreCase("g")) {
                            // replace changes every "50" in the URL to "200", so a path ending in
                            // "sz=50" would request "sz=200"; the result is still resized to 50 by
                            // 50 pixels.
                            Picasso.with(MainActivity.this)
                                    .load(appUser.avatarUrl.replace("50","200"))
                                    .placeholder(R.drawable.default_profile_picture)
                                    .resize(50, 50).into(mUserImage);

        } else if (appUser.loginType.equalsIgnoreCase("local")) {
            if (!TextUtils.isEmpty(appUser.avatarUrl)) {
                                Picasso.with(MainActivity.this)
                                        .load(appUser.avatarUrl)
                                        .placeholder(R.drawable.default_profile_picture)
                                        .resize(50, 50).into(mUserImage);
            }
        }
        // Tapping the header closes the drawer, resets the toolbar buttons and returns to the main
        // menu screen.
        mHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigationButton.setTranslationX(0);
                mDrawerLayout.closeDrawer(mLeftMenuLayout);
                buttonEdit.setVisibility(View.GONE);
                testButton.setVisibility(View.VISIBLE);
                setFragment(MainMenuFragment1.MainWnd_Fragment_ID);
            }
        });
        // One row is inflated per menu string; if menu_array has more entries than mMenuImages,
        // the image lookup below throws an index exception.
        for (int i = 0; i < mMenuArray.length; i++) {
            View convertView = getLayoutInflater().inflate(R.layout.layout_menu_item, null);
            final CustomTextView menuName = (CustomTextView) convertView.findViewById(R.id.TextView08);
            final CustomTextView levelTest = (CustomTextView) convertView.findViewById(R.id.TextView09);
            // Reassigned on every pass, so after the loop this field holds the last row's counter
            // view.
            completedTest = (CustomTextView) convertView.findViewById(R.id.TextView10);
            final ImageView menuImage = (ImageView) convertView.findViewById(R.id.ImageView08);
            menuName.setText(mMenuArray[i]);
            menuImage.setImageDrawable(getResources().getDrawable(mMenuImages[i]));
            // Only the first row shows the level label and only the second shows the taken-test
            // count; the others hide them.
            if (i == 0)
                levelTest.setVisibility(View.VISIBLE);
            else
                levelTest.setVisibility(View.GONE);

            if (i == 1)
                completedTest.setVisibility(View.VISIBLE);
            else
                completedTest.setVisibility(View.GONE);

            // Thresholds apply to the passed percentage: below 20 is Nivel 1, and so on up to below
            // 100 for Nivel 5. A value of 100 or more leaves the layout's text.
            if (getCompletionPercent() < 20) {
                levelTest.setText("Nivel 1");
            } else if (getCompletionPercent() < 40) {
                levelTest.setText("Nivel 2");
            } else if (getCompletionPercent() < 60) {
                levelTest.setText("Nivel 3");
            } else if (getCompletionPercent() < 80) {
                levelTest.setText("Nivel 4");
            } else if (getCompletionPercent() < 100) {
                levelTest.setText("Nivel 5");
            }
            // Counts every non-empty entry in the current type's list, so a test counts as taken
            // whether or not it passed.
            completedTest.setText(getTakenTestCount() + "");
            mMenuListView.addView(convertView);
            // The row's position is stored as its tag so the shared click listener below can
            // switch on it.
            convertView.setTag(i);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationButton.setTranslationX(0);
                    // Positions 0 to 5 and 8 swap the container's fragment, 6 and 7 open an
                    // outside page, and 9 finishes the activity; 8 alone shows the edit button in
                    // place of the test button.
                    switch ((Integer) v.getTag()) {
                        case 0:
                            buttonEdit.setVisibility(View.GONE);
                            testButton.setVisibility(View.VISIBLE);
                            setFragment(TestTabFragment.MainWnd_Fragment_ID);

                            break;

                        case 1:
                            buttonEdit.setVisibility(View.GONE);
                            testButton.setVisibility(View.VISIBLE);
                            setFragment(ExamineListFragment.MainWnd_Fragment_ID);

                            break;
                        case 2:
                            buttonEdit.setVisibility(View.GONE);
                            testButton.setVisibility(View.VISIBLE);
                            setFragment(FragmentVideo.MainWnd_Fragment_ID);

                            break;

                        case 3:
                            buttonEdit.setVisibility(View.GONE);
                            testButton.setVisibility(View.VISIBLE);
                            setFragment(ExaminemetroFragment.MainWnd_Fragment_ID);

                            break;
                        case 4:
                            buttonEdit.setVisibility(View.GONE);
                            testButton.setVisibility(View.VISIBLE);
                            setFragment(CalendarFragment.MainWnd_Fragment_ID);
                            break;
                        case 5:
                            buttonEdit.setVisibility(View.GONE);
                            testButton.setVisibility(View.VISIBLE);
                            setFragment(SocialSettingFragment.MainWnd_Fragment_ID);
                            break;
                        case 6:
                            redirectToOtherAPP("http://drivingschool.example/");
                            break;
                        case 7:
                            redirectToOtherAPP("https://play.google.com/store/apps/details?id=com.driver.apps&hl=en");
                            break;
                        case 8:
                            buttonEdit.setVisibility(View.VISIBLE);
                            testButton.setVisibility(View.GONE);
                            setFragment(EditProfileFragment.MainWnd_Fragment_ID);
                            break;
                        case 9:
                            MainActivity.this.finish();
                            break;

                    }
                    // Runs for every position, including 9, after the chosen action.
                    mDrawerLayout.closeDrawer(mLeftMenuLayout);
                }
            });
        }
    }

    /**
     * Any failure to start the view intent, such as no installed app able to open the URL, shows a
     * toast instead of crashing.
     */
    private void redirectToOtherAPP(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "Invalid Url", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the container's fragment with the registered instance for this ID and records the
     * ID; asking for the fragment already shown does nothing.
     */
    public void setFragment(int fragmentID) {
        if (mCurrentFragmentID != fragmentID) {
            Fragment fragment = mFragmentsList.get(fragmentID);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            // The test tabs get fresh arguments on each visit, asking for no start animation and
            // test number 0.
            if (fragmentID == TestTabFragment.MainWnd_Fragment_ID) {
                Bundle bundle = new Bundle();
                bundle.putString("START_ANIMATION", "N");
                bundle.putInt("TEST_NUMBER", 0);
                fragment.setArguments(bundle);
            }
            AppLogger.printLog("transaction : " + transaction);
            AppLogger.printLog("fragment : " + fragment);
            transaction.replace(MAIN_FRAGMENT_CONTAINER_ID, fragment);
            transaction.commit();
            // Recorded after commit, so onBackPressed and the next setFragment compare against the
            // screen just requested.
            mCurrentFragmentID = fragmentID;
        }
    }

    /**
     * Reads each type's saved list; an empty one is padded with empty strings to its fixed size
     * (102, 20, 33, 9 and 9) so isPast can index up to those bounds without an out-of-range error.
     */
    void loadData() {
        error_array = DriverTestPreferenceManager.loadArray("errors");
        error_array_bike = DriverTestPreferenceManager.loadArray("errorsbike");
        error_array_super_bike = DriverTestPreferenceManager.loadArray("errorssuperbike");
        error_array_truck = DriverTestPreferenceManager.loadArray("errorstruck");
        error_array_bus = DriverTestPreferenceManager.loadArray("errorsbus");

        // A non-empty saved list is kept at its stored length; if it is shorter than the fixed
        // size, isPast returns false for the missing indices through its catch.
        if (error_array.isEmpty()) {
            for (int i = 0; i < 102; i++) {
                error_array.add("");
            }
        }
        if (error_array_bike.isEmpty()) {
            for (int i = 0; i < 20; i++) {
                error_array_bike.add("");
            }
        }
        if (error_array_super_bike.isEmpty()) {
            for (int i = 0; i < 33; i++) {
                error_array_super_bike.add("");
            }
        }
        if (error_array_truck.isEmpty()) {
            for (int i = 0; i < 9; i++) {
                error_array_truck.add("");
            }
        }
        if (error_array_bus.isEmpty()) {
            for (int i = 0; i < 9; i++) {
                error_array_bus.add("");
            }
        }
    }

    /**
     * Empties the car list back to 102 blank entries and resets the saved test time, while setting
     * the calendar-clear and help-show flags to true.
     */
    public void formatData() {
        error_array.clear();
        for (int i = 0; i < 102; i++) {
            error_array.add("");
        }

        DriverTestPreferenceManager.setInt("test_time", 0);
        DriverTestPreferenceManager.setBoolean("clear_calendar", true);
        DriverTestPreferenceManager.setBoolean("help_show", true);
    }

    /**
     * Passes the following test's number to the start-test fragment under "test_number", so
     * calling with 4 sets 5 before that fragment is shown.
     */
    public void gotoNextTest(int current_test_num) {
        setFragment(TestListFragment.MainWnd_Fragment_ID);
        StartTestFragment fragment = (StartTestFragment) mFragmentsList
                .get(StartTestFragment.MainWnd_Fragment_ID);
        Bundle bundle = new Bundle();
        bundle.putInt("test_number", current_test_num + 1);
        fragment.setArguments(bundle);
        setFragment(StartTestFragment.MainWnd_Fragment_ID);

    }

    /**
     * Hands the test type and test list IDs to the results list fragment before showing it.
     */
    public void gotoRegisterFallio(int current_test_num, String testTypeId,
                                   String testListId) {
        Bundle bundle = new Bundle();
        ExamineListFragment examineFragment = (ExamineListFragment) mFragmentsList
                .get(ExamineListFragment.MainWnd_Fragment_ID);
        bundle.putString("TestTypeId", testTypeId);
        bundle.putString("TEST_LIST_ID", testListId);
        examineFragment.setArguments(bundle);
        setFragment(ExamineListFragment.MainWnd_Fragment_ID);
    }

    @Override
    protected void onDestroy() {
        // Uses the same five keys as loadData, so the lists read on the next launch are the ones
        // held in the static fields now.
        DriverTestPreferenceManager.saveArray("errors", error_array);
        DriverTestPreferenceManager.saveArray("errorsbike", error_array_bike);// bike Error
        DriverTestPreferenceManager.saveArray("errorssuperbike", error_array_super_bike);// super_bike
        DriverTestPreferenceManager.saveArray("errorstruck", error_array_truck);
        DriverTestPreferenceManager.saveArray("errorsbus", error_array_bus);
        super.onDestroy();
    }

    /**
     * Handles the two toolbar buttons wired in initUI; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.naviagtionButton:
                // Toggles the drawer and shifts the navigation button 20 pixels left while it is
                // open, matching onDrawerOpened and onDrawerClosed.
                if (mDrawerLayout.isDrawerOpen(mLeftMenuLayout)) {
                    mDrawerLayout.closeDrawer(mLeftMenuLayout);
                    navigationButton.setTranslationX(0);
                } else {
                    mDrawerLayout.openDrawer(mLeftMenuLayout);
                    navigationButton.setTranslationX(-20);

                }
                break;
            case R.id.testButton:
                // Shows the test tabs with a slide-up animation, unlike setFragment, and runs even
                // when they are already shown.
                if (mDrawerLayout.isDrawerOpen(mLeftMenuLayout)) {

                    mDrawerLayout.closeDrawer(mLeftMenuLayout);
                }
                // The catch covers setArguments, which throws IllegalStateException when the
                // fragment is already active, for example on a second tap.
                try {
                    Fragment fragment = mFragmentsList
                            .get(TestTabFragment.MainWnd_Fragment_ID);
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    Bundle bundle = new Bundle();
                    bundle.putString("START_ANIMATION", "N");
                    bundle.putInt("TEST_NUMBER", 0);
                    fragment.setArguments(bundle);
                    transaction.setCustomAnimations(R.anim.slide_in_up_frag,
                            R.anim.no_change);
                    transaction.replace(R.id.fragment_frame, fragment);
                    transaction.commit();
                    // Set by hand because this path bypasses setFragment, keeping back navigation
                    // and later setFragment calls in step.
                    mCurrentFragmentID = TestTabFragment.MainWnd_Fragment_ID;
                } catch (Exception e) {
                    e.printStackTrace();

                }

                break;

            default:
                break;
        }
    }

    /**
     * Plays the open sound only when the sound preference is "Y", which is also the default; the
     * player releases itself on completion, and any failure such as create returning null is
     * caught and logged.
     */
    private void alertMenuOpen() {
        try {
            if (DriverTestPreferenceManager.getString("preference_sound", "Y")
                    .equalsIgnoreCase("Y")) {
                MediaPlayer mp = MediaPlayer.create(MainActivity.this,
                        R.raw.manu_out);
                mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as alertMenuOpen but with the closing sound.
     */
    private void alertMenuClose() {
        try {
            if (DriverTestPreferenceManager.getString("preference_sound", "Y")
                    .equalsIgnoreCase("Y")) {
                MediaPlayer mp = MediaPlayer.create(MainActivity.this,
                        R.raw.manu_in);
                mp.setOnCompletionListener(AppUtility.releaseOnCompletion);
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Called whether the drawer opened by swipe or by the navigation button, so the sound and
     * button shift stay in step with both.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        alertMenuOpen();
        navigationButton.setTranslationX(-20);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        alertMenuClose();
        navigationButton.setTranslationX(0);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    /**
     * Passes every result to the PDK client so it can finish an OAuth login started from this
     * activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PDKClient.getInstance().onOauthResponse(requestCode, resultCode, data);

    }

    /**
     * Returns the percentage of the current type's tests that pass isPast. The loop bounds 102,
     * 20, 33, 9 and 9 must match the padding sizes in loadData. Any type above 3 falls to the last
     * branch and also scans 9 entries.
     */
    public double getCompletionPercent() {
        // Counts passed tests among the first fixed number of indices for the current type, not
        // over the list's actual length.
        int completion_count = 0;
        if (AutoescuelaApplication.type == 0) {
            for (int i = 0; i < 102; i++) {
                if (isPast(i)) {
                    completion_count += 1;
                }
            }
            // Each count is scaled to a percentage of its type's total; 51 passed car tests give
            // 51 × 100.0 / 102 = 50.0, which setMenu shows as Nivel 3.
            return completion_count * 100.0 / 102;
        } else if (AutoescuelaApplication.type == 1) {
            for (int i = 0; i < 20; i++) {
                if (isPast(i)) {
                    completion_count += 1;
                }
            }
            return completion_count * 100.0 / 20;
        } else if (AutoescuelaApplication.type == 2) {
            for (int i = 0; i < 33; i++) {
                if (isPast(i)) {
                    completion_count += 1;
                }
            }
            return completion_count * 100.0 / 33;
        } else if (AutoescuelaApplication.type == 3) {
            for (int i = 0; i < 9; i++) {
                if (isPast(i)) {
                    completion_count += 1;
                }
            }
            return completion_count * 100.0 / 9;
        } else {
            for (int i = 0; i < 9; i++) {
                if (isPast(i)) {
                    completion_count += 1;
                }
            }
            return completion_count * 100.0 / 9;
        }

    }

    /**
     * Reads the entry at this index from the list of the current type and decides pass or fail
     * from its text; a type outside 0 to 4 leaves the entry empty and returns false.
     */
    public boolean isPast(int index) {
        try {
            String result_data = "";

            if (AutoescuelaApplication.type == 0) {
                result_data = error_array.get(index);
            } else if (AutoescuelaApplication.type == 1) {
                result_data = error_array_bike.get(index);

            } else if (AutoescuelaApplication.type == 2) {
                result_data = error_array_super_bike.get(index);

            } else if (AutoescuelaApplication.type == 3) {
                result_data = error_array_truck.get(index);

            } else if (AutoescuelaApplication.type == 4) {
                result_data = error_array_bus.get(index);
            }

            // An empty entry means the test was not taken and counts as not passed.
            if (!result_data.equals("")) {
                if (result_data.equals("ok")) {
                    return true;
                } else {

                    // A pass allows up to three failed questions: "3,7,12" splits into 3 parts and
                    // passes, "1,2,3,4" splits into 4 and fails.
                    String[] falsed_questions = result_data.split(",");
                    if (falsed_questions.length > 3)
                        return false;
                    else
                        return true;
                }
            }
        } catch (Exception e) {
            // Covers an index beyond the list's length, or a null entry, by treating that test as
            // not passed.
            return false;
        }

        return false;
    }

    /**
     * Counts non-empty entries over the whole list for the current type, so a saved list longer
     * than its fixed size adds its extra entries; a type outside 0 to 4 gives 0.
     */
    public int getTakenTestCount() {
        int takenTestCount = 0;
        if (AutoescuelaApplication.type == 0) {
            for (int i = 0; i < error_array.size(); i++) {
                if (!error_array.get(i).equals(""))
                    takenTestCount++;
            }
        } else if (AutoescuelaApplication.type == 1) {
            for (int i = 0; i < error_array_bike.size(); i++) {
                if (!error_array_bike.get(i).equals(""))
                    takenTestCount++;
            }
        } else if (AutoescuelaApplication.type == 2) {
            for (int i = 0; i < error_array_super_bike.size(); i++) {
                if (!error_array_super_bike.get(i).equals(""))
                    takenTestCount++;
            }
        } else if (AutoescuelaApplication.type == 3) {
            for (int i = 0; i < error_array_truck.size(); i++) {
                if (!error_array_truck.get(i).equals(""))
                    takenTestCount++;
            }
        } else if (AutoescuelaApplication.type == 4) {
            for (int i = 0; i < error_array_bus.size(); i++) {
                if (!error_array_bus.get(i).equals(""))
                    takenTestCount++;
            }
        }
        return takenTestCount;
    }
}
