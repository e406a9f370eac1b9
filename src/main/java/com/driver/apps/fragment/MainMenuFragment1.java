/*
 * Builds the main menu screen: the user's name, age and avatar, a looping pager of four profile
 * pages, a spinner of test types and an info message. The current AppUser is loaded when the view
 * is created and again on resume. Choosing a test type stores it on that user, pushes it to the
 * four static page listeners and re-attaches the pager adapter. Tapping the avatar, when it still
 * carries the default picture tag and the device is online, opens the camera; the photo is
 * previewed, uploaded on a Timer task, and the returned image URL is saved on the user.
 * getCompletionPercent and isPast score progress from error lists held statically on MainActivity,
 * chosen by AutoescuelaApplication.type.
 */
package com.driver.apps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;
import com.driver.apps.adapters.SpinnerImageAdapter;
import com.driver.apps.adapters.SpinnerImgAdapter;
import com.driver.apps.customview.CircleImageView;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestType;
import com.driver.apps.timertask.UserProfileUploadTask;
import com.driver.apps.util.AppConstants;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.AppUtility;
import com.driver.apps.util.AutoescuelaApplication;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.util.NetLoadingDailog;
import com.driver.apps.volley.APIController;
import com.driver.apps.widget.CustomTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.LoopingCirclePageIndicator;
import com.viewpagerindicator.LoopingPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONObject;

public class MainMenuFragment1 extends Fragment implements View.OnClickListener {
    public static int MainWnd_Fragment_ID = 0;

    public View mFragmentView;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ImageView buttonForward;
    private ImageView buttonBackward;
    private CustomTextView mUserName;
    private CustomTextView mUserAge;
    private CircleImageView mUserImage;
    private CustomTextView info;

    private Spinner spinner;
    private SpinnerImgAdapter spinnerAdapter;
    private LoopingCirclePageIndicator pageIndicator;
    private AppUser appUser = null;
    private SpinnerImageAdapter spinnerImageAdapter;
    Integer[] image = {R.drawable.car, R.drawable.bike,R.drawable.supe,R.drawable.truck,R.drawable.bus,R.drawable.carn,};
    /**
     * Replaced in onCreateView. Its indices line up with spinner positions, which onItemSelected
     * and setTestTypeSelected rely on.
     */
    private ArrayList<ETestType> testTypeArrayList = new ArrayList<>();
    private MainActivity mParentActivity;
    /**
     * Null until startCamera runs. setImagePreview and uploadUserProfile both read this path after
     * the camera returns.
     */
    private String profileCapturePath = null;
    /**
     * Taken once when the view is built and sent later as driverId by uploadUserProfile.
     */
    private String userId;

    private ImageView imageEditProfile;

    /**
     * Created in onCreateView, so showLoadingDialog must not be called before the view exists.
     */
    NetLoadingDailog   dlg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_menu, null);
        // Test types and the user are loaded before initUI, which fills the spinner and reads the
        // user's name, login type, avatar and age.
        testTypeArrayList = ETestType.getTestTypes(getActivity());
        appUser = AppUser.getAppUser();
        userId = appUser.userId;
        dlg = new NetLoadingDailog(getActivity());
        initUI();
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mParentActivity = (MainActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that changes stored elsewhere show up, then the spinner is
        // pointed back at the stored test type.
        appUser = AppUser.getAppUser();
        setTestTypeSelected();
    }

    void initUI() {
        mPager = (ViewPager) mFragmentView.findViewById(R.id.pager);
        pageIndicator = (LoopingCirclePageIndicator) mFragmentView.findViewById(R.id.pageIndicator);
        mUserImage = (CircleImageView) mFragmentView.findViewById(R.id.userImage);
        mUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUserImageClicked();
            }
        });

        mUserName = (CustomTextView) mFragmentView.findViewById(R.id.userName);
        mUserAge = (CustomTextView) mFragmentView.findViewById(R.id.userAge);
        buttonBackward = (ImageView) mFragmentView.findViewById(R.id.buttonBackward);
        buttonForward = (ImageView) mFragmentView.findViewById(R.id.buttonForward);
        spinner = (Spinner) mFragmentView.findViewById(R.id.spinner);

        info = (CustomTextView) mFragmentView.findViewById(R.id.info);

        mUserName.setText(appUser.userFullName);

        // The avatar source depends on login type. f builds a Graph API picture URL from socialId,
        // g loads avatarUrl, and local loads avatarUrl only when it is non-empty. Any other type
        // keeps the layout's image.
        if (appUser.loginType.equalsIgnoreCase("f")) {
            Picasso.with(getActivity()).load("https://graph.facebook.com/" + appUser.socialId + "/picture?type=large").placeholder(R.drawable.default_profile_picture).resize(80, 80)
                    .into(mUserImage, new Callback() {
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
            // String.replace swaps every occurrence of 50 for 200, so an avatar URL ending in
            // sz=50 requests sz=200. resize then scales the result to 80 by 80.
            Picasso.with(getActivity()).load(appUser.avatarUrl.replace("50", "200")).placeholder(R.drawable.default_profile_picture).resize(80, 80)
                    .into(mUserImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });
        } else if (appUser.loginType.equalsIgnoreCase("local")) {
            // Only local logins get this tag, and onUserImageClicked opens the camera only when
            // the tag equals this drawable. With no tag, the int cast there throws and its catch
            // swallows it. The tag is not changed after an upload, so a local user can capture
            // again.
            mUserImage.setTag(R.drawable.default_profile_picture);
            if (!TextUtils.isEmpty(appUser.avatarUrl)) {
                Picasso.with(getActivity()).load(appUser.avatarUrl).placeholder(R.drawable.default_profile_picture).resize(80, 80).into(mUserImage, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }

        mUserAge.setText(appUser.age);
        // A limit of four offscreen pages keeps all four profile fragments alive around the
        // current one.
        mPager.setOffscreenPageLimit(4);
        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Position 4 maps to index 0 in getItem, so the first page shown is ProfileFragment1 while
        // position 3 still lies to its left for swiping back.
        mPager.setCurrentItem(4);
        pageIndicator.setViewPager(mPager);

        buttonBackward.setOnClickListener(this);
        buttonForward.setOnClickListener(this);

        setTestTypeImageAdapter();
        setUserInfoMessage();
    }

    /**
     * The spinner is made visible and wired only when there is at least one test type; otherwise
     * it keeps the visibility set in the layout.
     */
    private void setTestTypeImageAdapter() {
        try {
            if (testTypeArrayList.size() > 0) {
                spinner.setVisibility(View.VISIBLE);
                spinnerImageAdapter = new SpinnerImageAdapter(getActivity(), testTypeArrayList);
                spinner.setAdapter(spinnerImageAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen type is stored on the user and persisted before any listener
                        // runs, so listeners reading AppUser see the new value. Null listener
                        // slots are skipped.
                        appUser.eTestType = testTypeArrayList.get(position);
                        AppUser.storeAppUser(appUser);
                        if (profileOneListener != null) {
                            profileOneListener.onTestTypeChange(appUser.eTestType);
                        }

                        if (profileTwoListener != null) {
                            profileTwoListener.onTestTypeChange(appUser.eTestType);
                        }

                        if (profileThreeListener != null) {
                            profileThreeListener.onTestTypeChange(appUser.eTestType);
                        }

                        if (profileFourListener != null) {
                            profileFourListener.onTestTypeChange(appUser.eTestType);
                        }

                        // Re-attaching the same adapter makes the pager drop and rebuild its pages
                        // for the new type.
                        mPager.setAdapter(mPagerAdapter);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                // Points the spinner at the user's saved type once the adapter is set, since
                // setSelection needs the adapter's positions.
                setTestTypeSelected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Selects the first type whose typeId equals the user's, ignoring case. If none matches, the
     * selection is left as is. A null eTestType throws inside the loop and is swallowed, which
     * also leaves the selection unchanged.
     */
    private void setTestTypeSelected() {
        try {
            for (int i = 0; i < testTypeArrayList.size(); i++) {
                ETestType testType = testTypeArrayList.get(i);
                if (testType.typeId.equalsIgnoreCase(appUser.eTestType.typeId)) {
                    spinner.setSelection(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arrow buttons step one page without animation and wrap between 0 and 3: back from 0
     * jumps to 3, and forward from 3 jumps to 0. From the starting position 4, back goes to 3 and
     * forward goes to 5, which getItem maps to index 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonBackward:
                if (mPager.getCurrentItem() != 0)
                    mPager.setCurrentItem(mPager.getCurrentItem() - 1, false);
                else
                    mPager.setCurrentItem(3, false);
                break;
            case R.id.buttonForward:
                if (mPager.getCurrentItem() != 3)
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1, false);
                else
                    mPager.setCurrentItem(0, false);
                break;
            default:
                break;
        }
    }

    /**
     * Reports Integer.MAX_VALUE pages so the pager can be swiped without end. getRealCount, from
     * LoopingPagerAdapter, returns the four distinct pages.
     */
    private class ScreenSlidePagerAdapter extends
            FragmentStatePagerAdapter implements LoopingPagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map round-robin onto four fragments; for example, position 6 gives 6 % 4 =
            // 2 and so ProfileFragment3. Each call creates a new instance.
            int index = position % 4;
            if (index == 0) {
                return new ProfileFragment1();
            } else if (index == 1) {
                return new ProfileFragment2();
            } else if (index == 2) {
                return new ProfileFragment3();
            } else {
                return new ProfileFragment4();
            }
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getRealCount() {
            return 4;
        }

        /**
         * Returning null here and ignoring restoreState means the adapter keeps no page state
         * across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Returns a fraction from 0 to 1, not a percentage: the number of passed entries among the
     * first N of the current type's error list, divided by N. N is 102, 20, 33 and 9 for types 0
     * to 3, and 9 for any other type. For example, type 1 with 5 passed entries gives 5 / 20.0 =
     * 0.25.
     */
    public double getCompletionPercent() {
        int completion_count = 0;
        if (AutoescuelaApplication.type == 0) {
            for (int i = 0; i < 102; i++) {
                if (isPast(i)) {
                    completion_count++;
                }
            }

            return completion_count / 102.0;
        } else if (AutoescuelaApplication.type == 1) {
            for (int i = 0; i < 20; i++) {
                if (isPast(i)) {
                    completion_count++;
                }
            }

            return completion_count / 20.0;
        } else if (AutoescuelaApplication.type == 2) {
            for (int i = 0; i < 33; i++) {
                if (isPast(i)) {
                    completion_count++;
                }
            }

            return completion_count / 33.0;
        }
        else if (AutoescuelaApplication.type == 3) {
            for (int i = 0; i < 9; i++) {
                if (isPast(i)) {
                    completion_count++;
                }
            }

            return completion_count / 9.0;
        }
        else
        {
            for (int i = 0; i < 9; i++) {
                if (isPast(i)) {
                    completion_count++;
                }
            }

            return completion_count / 9.0;
        }
    }

    /**
     * Types 0 to 4 each read their own MainActivity list; any other type leaves result empty and
     * returns false. An entry of ok passes. Any other non-empty entry is split on commas: 3,7,12
     * gives three items and passes, 1,2,3,4 gives four and fails, and a single value such as 5
     * passes. An index out of range or a missing list throws, is swallowed, and counts as not
     * passed.
     */
    public boolean isPast(int index) {
        try {
            String result = "";
            if (AutoescuelaApplication.type == 0) {
                result = MainActivity.error_array.get(index);
            } else if (AutoescuelaApplication.type == 1) {
                result = MainActivity.error_array_bike.get(index);
            } else if (AutoescuelaApplication.type == 2) {
                result = MainActivity.error_array_super_bike.get(index);
            }
            else if (AutoescuelaApplication.type == 3) {
                result = MainActivity.error_array_truck.get(index);
            }
            else if (AutoescuelaApplication.type == 4) {
                result = MainActivity.error_array_bus.get(index);
            }

            if (!result.equals("")) {
                if (result.equals("ok")) {
                    return true;
                } else {
                    // Passed when at most three questions were answered wrong
                    String[] falsed_questions = result.split(",");
                    if (falsed_questions.length <= 3) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {

        }

        return false;
    }

    /**
     * Callback that receives the newly chosen test type from the spinner handler.
     */
    public interface OnTestTypeChangeListener {
        void onTestTypeChange(ETestType testType);
    }

    /**
     * Static slots, one per profile page, each holding whatever listener was last set through its
     * setter. Because they are static, every instance of this fragment shares them, and they keep
     * their listener after the instance is gone.
     */
    public static OnTestTypeChangeListener profileOneListener;
    public static OnTestTypeChangeListener profileTwoListener;
    public static OnTestTypeChangeListener profileThreeListener;
    public static OnTestTypeChangeListener profileFourListener;

    public static void setProfileOneListener(OnTestTypeChangeListener listener) {
        profileOneListener = listener;
    }

    public static void setProfileTwoListener(OnTestTypeChangeListener listener) {
        profileTwoListener = listener;
    }

    public static void setProfileThreeListener(OnTestTypeChangeListener listener) {
        profileThreeListener = listener;
    }

    public static void setProfileFourListener(OnTestTypeChangeListener listener) {
        profileFourListener = listener;
    }

    /**
     * When online, the message is fetched, shown and cached under USER_LAST_INFO_MESSAGE. When
     * offline, the cached value is shown, or an empty string if none was saved. A failed request
     * leaves the text unchanged.
     */
    private void setUserInfoMessage() {
        try {
            if (AppUtility.isDeviceOnline(getActivity())) {
                String url = getResources().getString(R.string.BASE_DRIVER_APP_URL) + getResources().getString(R.string.ACTION_GET_USER_INFO_MESSAGE);
                HashMap<String, String> params = new HashMap<>();
                params.put("key", AppConstants.getMD5Key(getActivity()));
                params.put("timestamp", System.currentTimeMillis() / 1000 + "");

                APIController.processJsonObjectRequest(getActivity(), Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null && response.optString("status").equalsIgnoreCase("success") && response.optString("code").equalsIgnoreCase("200")) {
                            // The message text is the name field of the list object in the
                            // response.
                            JSONObject object = response.optJSONObject("list");
                            String msg = object.optString("name");
                            info.setText(msg);
                            DriverTestPreferenceManager.setString("USER_LAST_INFO_MESSAGE", msg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            } else {
                String msg = DriverTestPreferenceManager.getString("USER_LAST_INFO_MESSAGE", "");
                info.setText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUserImageClicked() {
        try {
            if (AppUtility.isDeviceOnline(getActivity())) {
                // The camera opens only while the avatar is tagged with the default picture, which
                // initUI sets for local logins only.
                if ((int) mUserImage.getTag() == R.drawable.default_profile_picture) {
                    AppLogger.printLog("Default pic found");
                    startCamera();
                }
            } else {
                AppUtility.showToastMessage(getActivity(), getActivity().getResources().getString(R.string.no_internet_connection_message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCamera() {
        // The file path is generated before launching so that onActivityResult can find the photo.
        // Request code 101 ties the result back here.
        profileCapturePath = AppUtility.generateImageFileName(getActivity());
        Intent intent = AppUtility.getImageIntent(profileCapturePath);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 101 proceeds. The preview is shown before the
        // upload, and both use profileCapturePath.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setImagePreview();
            //Upload to server
            uploadUserProfile();
        }
    }

    private void uploadUserProfile() {
        try {
            showLoadingDialog(true);
            HashMap<String, String> params = new HashMap<>();
            params.put("key", AppConstants.getMD5Key(getActivity()));
            params.put("timestamp", System.currentTimeMillis() / 1000 + "");
            params.put("driverId", userId);

            // Scheduled with no delay, the task runs once on the timer's own thread. Each outcome
            // cancels the timer, which ends that thread, and hides the dialog.
            final Timer timer = new Timer();
            timer.schedule(new UserProfileUploadTask(getActivity(), params, profileCapturePath, "user_image",
                    new UserProfileUploadTask.OnUserProfileUploadListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            timer.cancel();
                            updateUserProfileToLocal(response);
                            showLoadingDialog(false);
                        }

                        @Override
                        public void onFailed() {
                            timer.cancel();
                            showLoadingDialog(false);
                        }
                    }), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setImagePreview() {
        try {

            // Tells the content resolver that the file at this path changed, so observers of that
            // URI pick up the new photo.
            getActivity().getContentResolver().notifyChange(Uri.fromFile(new File(profileCapturePath)), null);
            ExifInterface exif = new ExifInterface(profileCapturePath);
            // The EXIF orientation is mapped to degrees: the 90, 180 and 270 rotations give those
            // values, and every other value, including normal and mirrored ones, gives 0.
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = 0;
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
                default:
                    break;
            }

            // The rotation is passed on with the path; Picasso then loads the file from the same
            // path into the avatar.
            AppUtility.saveImageProperty(getActivity(), profileCapturePath, rotationInDegrees);

            Picasso.with(getActivity()).load(Uri.fromFile(new File(profileCapturePath)))
                    .placeholder(R.drawable.default_profile_picture)
                    .into(mUserImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUserProfileToLocal(JSONObject response) {
        JSONObject userObject = response.optJSONObject("list");
        // Only avatarUrl is updated from the server reply and persisted, because the avatar view
        // already shows the local photo.
        appUser.avatarUrl = userObject.optString("image");
        AppUser.storeAppUser(appUser);
    }

    public void showLoadingDialog(boolean isShow) {
        if (isShow) {
            dlg.loading();
        } else {
            dlg.dismissDialog();
        }
    }
}
