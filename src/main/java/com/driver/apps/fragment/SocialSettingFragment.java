/*
 * Shows the signed-in user's profile and settings: picture, email and name, five notification
 * switches, four web links and a clear-session action. onCreateView finds the widgets in initUi,
 * restores the switches from stored "Y"/"N" preferences, attaches the listeners only after that,
 * and then fills in the profile. Each switch change writes its own preference and then posts all
 * five values to the server through APIController, which shows a toast with the result. Clearing
 * the session resets the stored user and restarts the app at PageSlideActivity in a fresh task.
 */
package com.driver.apps.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.driver.apps.R;
import com.driver.apps.activity.PageSlideActivity;
import com.driver.apps.customview.CircleImageView;
import com.driver.apps.model.AppUser;
import com.driver.apps.util.AppConstants;
import com.driver.apps.util.AppLogger;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.volley.APIController;
import com.driver.apps.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

public class SocialSettingFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public static int MainWnd_Fragment_ID = 5;
    /**
     * Root view set in onCreateView; initUi looks every widget up inside it, so it must be
     * assigned before initUi runs.
     */
    private View mFragementView = null;


    private CircleImageView userImage;
    private CustomTextView buttonClearSession;
    private CustomTextView userEmail, userName;

    /**
     * Five toggles, each bound to one preference key that holds "Y" or "N".
     */
    private ToggleButton toggleSound;
    private ToggleButton toggleNotification;
    private ToggleButton toggleSoundNotification;
    private ToggleButton toggleVibrationNotification;
    private ToggleButton toggleEmail;
    private AppUser appUser = null;

    private RelativeLayout layoutProfile;
    private RelativeLayout ComoAutoTrivialButton, faqButton, AcercadeButton, termsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_preferences, container, false);
        mFragementView = mView;

        // Read once per view creation; setData uses its login type, pictures and names, and
        // updateNotification sends its userId.
        appUser = AppUser.getAppUser();
        // Order matters: widgets must be found before the switches are restored and before the
        // profile fields are filled.
        initUi();
        setNotificationSettings();
        setData();
        return mView;
    }

    private void setData() {
        // The picture source depends on the login type. "f" builds a Facebook Graph picture URL
        // from socialId, "g" reuses avatarUrl, and "local" uses avatarUrl if it has one. For any
        // other value no picture is loaded, but email and name are still set.
        if (appUser.loginType.equalsIgnoreCase("f")) {
            Picasso.with(getActivity()).load("https://graph.facebook.com/"
                    + appUser.socialId + "/picture?type=large").into(userImage);

        } else if (appUser.loginType.equalsIgnoreCase("g")) {
            // String.replace rewrites every "50" in the URL to "200" to ask for a larger picture;
            // for example "...?sz=50" becomes "...?sz=200".
            Picasso.with(getActivity()).load(appUser.avatarUrl.replace("50", "200")).into(userImage);

        } else if (appUser.loginType.equalsIgnoreCase("local")) {


            // A null or empty avatarUrl falls back to the bundled default picture. Otherwise the
            // default is shown while the download runs, and the result is scaled to 50 by 50
            // pixels.
            if (!TextUtils.isEmpty(appUser.avatarUrl))
                Picasso.with(getActivity()).load(appUser.avatarUrl).placeholder(R.drawable.default_profile_picture).resize(50, 50).into(userImage);
            else
                userImage.setImageResource(R.drawable.default_profile_picture);
        }
        userEmail.setText(appUser.emailId);
        // The name is shown with a leading "@", so "Driver" is displayed as "@Driver".
        userName.setText("@" + appUser.userFullName);
    }


    /**
     * Only looks widgets up; no listener is attached here, so setting their state afterwards fires
     * nothing.
     */
    private void initUi() {
        layoutProfile = (RelativeLayout) mFragementView.findViewById(R.id.layoutProfile);
        userImage = (CircleImageView) mFragementView.findViewById(R.id.userImage);
        buttonClearSession = (CustomTextView) mFragementView.findViewById(R.id.buttonClearSession);
        userEmail = (CustomTextView) mFragementView.findViewById(R.id.userEmail);
        userName = (CustomTextView) mFragementView.findViewById(R.id.userName);
        toggleSound = (ToggleButton) mFragementView.findViewById(R.id.toggleSound);
        toggleNotification = (ToggleButton) mFragementView.findViewById(R.id.toggleNotification);

        toggleSoundNotification = (ToggleButton) mFragementView.findViewById(R.id.toggleSoundNotification);
        toggleVibrationNotification = (ToggleButton) mFragementView.findViewById(R.id.toggleVibrationNotification);
        toggleEmail = (ToggleButton) mFragementView.findViewById(R.id.toggleEmail);

        ComoAutoTrivialButton = (RelativeLayout) mFragementView.findViewById(R.id.ComoAutoTrivialButton);
        faqButton = (RelativeLayout) mFragementView.findViewById(R.id.faqButton);
        AcercadeButton = (RelativeLayout) mFragementView.findViewById(R.id.AcercadeButton);
        termsButton = (RelativeLayout) mFragementView.findViewById(R.id.termsButton);
    }

    /**
     * Restores each toggle from its stored string. "Y" in any case checks it, any other stored
     * value unchecks it, and a missing key leaves the layout's default state.
     */
    private void setNotificationSettings() {
        try {
            if (DriverTestPreferenceManager.getString("preference_sound", null) != null) {
                if (DriverTestPreferenceManager.getString("preference_sound", null).equalsIgnoreCase("Y")) {
                    toggleSound.setChecked(true);
                } else {
                    toggleSound.setChecked(false);
                }
            }
            if (DriverTestPreferenceManager.getString("preference_notification", null) != null) {
                if (DriverTestPreferenceManager.getString("preference_notification", null).equalsIgnoreCase("Y")) {
                    toggleNotification.setChecked(true);
                } else {
                    toggleNotification.setChecked(false);
                }

            }

            if (DriverTestPreferenceManager.getString("preference_sound_notification", null) != null) {
                if (DriverTestPreferenceManager.getString("preference_sound_notification", null).equalsIgnoreCase("Y")) {
                    toggleSoundNotification.setChecked(true);
                } else {
                    toggleSoundNotification.setChecked(false);
                }

            }
            if (DriverTestPreferenceManager.getString("preference_vibration_notification", null) != null) {
                if (DriverTestPreferenceManager.getString("preference_vibration_notification", null).equalsIgnoreCase("Y")) {
                    toggleVibrationNotification.setChecked(true);
                } else {
                    toggleVibrationNotification.setChecked(false);
                }
            }
            if (DriverTestPreferenceManager.getString("preference_email", null) != null) {
                if (DriverTestPreferenceManager.getString("preference_email", null).equalsIgnoreCase("Y")) {
                    toggleEmail.setChecked(true);
                } else {
                    toggleEmail.setChecked(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Listeners are attached only after restoring, so the setChecked calls above do not reach
        // onCheckedChanged. If they did, they would rewrite the preferences and post to the
        // server. This call sits outside the try, so it still runs if a lookup throws.
        setListener();
    }

    /**
     * Registers this fragment as the one handler for every toggle and clickable row;
     * onCheckedChanged and onClick tell them apart by view id.
     */
    private void setListener() {
        buttonClearSession.setOnClickListener(this);
        toggleSound.setOnCheckedChangeListener(this);
        toggleNotification.setOnCheckedChangeListener(this);

        toggleSoundNotification.setOnCheckedChangeListener(this);
        toggleVibrationNotification.setOnCheckedChangeListener(this);
        toggleEmail.setOnCheckedChangeListener(this);

        layoutProfile.setOnClickListener(this);
        ComoAutoTrivialButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
        AcercadeButton.setOnClickListener(this);
        termsButton.setOnClickListener(this);
    }

    /**
     * Each toggle stores "Y" or "N" under its own key and then calls updateNotification, which
     * sends all five settings, not only the changed one. For example, switching email off posts
     * email_notification=N along with the four other stored values.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.toggleSound:
                if (isChecked) {
                    DriverTestPreferenceManager.setString("preference_sound", "Y");
                } else {
                    DriverTestPreferenceManager.setString("preference_sound", "N");
                }
                updateNotification();
                break;
            case R.id.toggleNotification:
                if (isChecked) {
                    DriverTestPreferenceManager.setString("preference_notification", "Y");
                } else {
                    DriverTestPreferenceManager.setString("preference_notification", "N");
                }
                updateNotification();
                break;
            case R.id.toggleSoundNotification:
                if (isChecked) {
                    DriverTestPreferenceManager.setString("preference_sound_notification", "Y");
                } else {
                    DriverTestPreferenceManager.setString("preference_sound_notification", "N");
                }
                updateNotification();
                break;
            case R.id.toggleVibrationNotification:
                if (isChecked) {
                    DriverTestPreferenceManager.setString("preference_vibration_notification", "Y");
                } else {
                    DriverTestPreferenceManager.setString("preference_vibration_notification", "N");
                }
                updateNotification();
                break;
            case R.id.toggleEmail:
                if (isChecked) {
                    DriverTestPreferenceManager.setString("preference_email", "Y");
                } else {
                    DriverTestPreferenceManager.setString("preference_email", "N");
                }
                updateNotification();
                break;

        }
    }


    /**
     * Four rows open a fixed web page outside the app, and the clear-session row asks for
     * confirmation first. Views with no case here are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ComoAutoTrivialButton:
                redirectToOtherAPP("http://drivingapp.example/comojugarautotrivia");
                break;
            case R.id.faqButton:
                redirectToOtherAPP("http://drivingapp.example/faq");
                break;
            case R.id.AcercadeButton:
                redirectToOtherAPP("http://drivingapp.example/acercade");
                break;
            case R.id.buttonClearSession:
                showFullScreenDialog();
                break;
            case R.id.termsButton:
                redirectToOtherAPP("http://drivingapp.example/teriminosycondiciones");
                break;
        }

    }

    /**
     * ACTION_VIEW lets the system choose an app for the URL. If no activity can handle it,
     * startActivity throws, and the user sees a toast instead of a crash.
     */
    private void redirectToOtherAPP(String urlString){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlString));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Invalid Url", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new full-screen, translucent dialog is built from its own layout on every tap, so no
     * dialog state carries over between showings.
     */
    private void showFullScreenDialog() {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        dialog.setContentView(R.layout.clear_session_poup);
        CustomTextView btnYes = (CustomTextView) dialog.findViewById(R.id.btnYes);
        CustomTextView btnNo = (CustomTextView) dialog.findViewById(R.id.btnNo);

        // No only closes the dialog; the session is kept.
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the stored user, then starts PageSlideActivity as the root of a new task.
                // FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK removes the old task's
                // activities, so Back cannot return to this signed-in screen. The host activity is
                // finished as well.
                AppUser.resetAppUser();
                Intent intent = new Intent(getActivity(), PageSlideActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();

                // Closed explicitly, because finishing the activity does not dismiss a dialog
                // shown over it.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts the whole settings set to BASE_DRIVER_APP_URL followed by the update-action path.
     * Besides the five flags, the request carries a key from AppConstants.getMD5Key, the current
     * Unix time in seconds and the driver id.
     */
    private void updateNotification() {
        try {
            String url = getResources().getString(R.string.BASE_DRIVER_APP_URL) + getResources().getString(R.string.ACTION_UPDATE_NOTIFICATION_SETTINGS);

            HashMap<String, String> params = new HashMap<>();
            params.put("key", AppConstants.getMD5Key(getActivity()));
            // Milliseconds are divided down to whole seconds; for example 123456789012 ms is sent
            // as "123456789".
            params.put("timestamp", (System.currentTimeMillis() / 1000L) + "");
            params.put("driverId", appUser.userId);
            // A key that was never stored is sent as "N", so the server always receives all five
            // fields.
            if (DriverTestPreferenceManager.getString("preference_sound", null) != null) {
                params.put("sound", DriverTestPreferenceManager.getString("preference_sound", ""));
            } else {
                params.put("sound", "N");
            }

            if (DriverTestPreferenceManager.getString("preference_notification", null) != null) {
                params.put("notification", DriverTestPreferenceManager.getString("preference_notification", null));
            } else {
                params.put("notification", "N");
            }

            if (DriverTestPreferenceManager.getString("preference_sound_notification", null) != null) {
                params.put("sound_notification", DriverTestPreferenceManager.getString("preference_sound_notification", null));
            } else {
                params.put("sound_notification", "N");
            }

            if (DriverTestPreferenceManager.getString("preference_vibration_notification", null) != null) {
                params.put("vibrate_notification", DriverTestPreferenceManager.getString("preference_vibration_notification", null));
            } else {
                params.put("vibrate_notification", "N");
            }

            if (DriverTestPreferenceManager.getString("preference_email", null) != null) {
                params.put("email_notification", DriverTestPreferenceManager.getString("preference_email", null));
            } else {
                params.put("email_notification", "N");
            }

            // The reply may come after the user has left this screen, so its toast uses the
            // application's context.
            final Context context = getActivity().getApplicationContext();
            APIController.processJsonObjectRequest(getActivity(), Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppLogger.printLog("Update Notification Settings : " + response.toString());

                            // Success needs status "success" and code "200", both compared as
                            // strings ignoring case. optString returns "" for a missing field, so
                            // a reply lacking either one gets the error toast.
                            if (response != null && response.optString("status").equalsIgnoreCase("success") && response.optString("code").equalsIgnoreCase("200")) {
                                Toast.makeText(context, "Settings updated successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, "Error updating user settings", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures show the same toast as a rejected reply.
                            // The preference written before the request stays, so the switch keeps
                            // the user's choice.
                            Toast.makeText(context, "Error updating user settings", Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        } catch (Exception e) {
            // A failure while building the request, such as a missing string resource, is only
            // printed; no toast appears and nothing is sent.
            e.printStackTrace();
        }
    }

}
