/*
 * Shows a splash screen that fades in a logo over a few seconds, then opens the next screen based
 * on the stored user's state. onCreate prepares the database, crash reporting and the saved
 * AppUser, then init finds the views and applyAnimationToImage plays the sound and schedules the
 * fade. A Handler waits 700 ms before the fade starts, and a Timer then ticks once a second on its
 * own thread. Each tick's alpha change is posted back to the UI thread, and on the fourth tick the
 * timer stops and the activity routes onward and finishes. onDestroy tears down the handler, timer
 * and player.
 */
package com.driver.apps.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.driver.apps.R;
import com.driver.apps.databaseutil.DatabaseHelper;
import com.driver.apps.model.AppUser;
import com.driver.apps.model.ETestType;
import com.driver.apps.util.CreateSDCardStorage;
import com.driver.apps.util.DriverTestPreferenceManager;
import com.driver.apps.widget.CustomTextView;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {


    private ImageView centerImage;
    private CustomTextView copyrightText;
    /**
     * Starting opacity of the logo; each timer tick adds 0.25, so it reads 0.5, 0.75 and 1.0 on
     * the first three ticks.
     */
    private float imageAlpha = 0.25f;
    /**
     * Milliseconds counted by timer ticks, 1000 per tick; reaching 4000 ends the splash.
     */
    private int time;
    /**
     * Read once in onCreate and used on the fourth tick to pick the next screen.
     */
    private AppUser appUser = null;

    private MediaPlayer mp;
    private Handler handler;
    private Timer timer;
    private CreateSDCardStorage createSDCardStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DatabaseHelper.init(this);
        appUser = AppUser.getAppUser();

        Mint.initAndStartSession(SplashActivity.this, "YOUR_MINT_API_KEY");
        try {
            DatabaseHelper.copyDatabaseToSdCard(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Computes a SHA digest of each signing certificate of the named package and logs it
        // Base64-encoded; if that package is not installed or the algorithm is missing, the step
        // is skipped silently.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.app.test", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {
        }

        DatabaseHelper.databaseExists();
        init();
        createSDCardStorage=new CreateSDCardStorage();
    }

    private void init() {
        centerImage = (ImageView) findViewById(R.id.centerImage);
        copyrightText = (CustomTextView) findViewById(R.id.copyrightText);

        mp = MediaPlayer.create(SplashActivity.this, R.raw.splash_sound);
        applyAnimationToImage();
    }

    private void applyAnimationToImage() {
        // Sound plays while the stored preference equals "Y" in any case, and "Y" is also the
        // value used when nothing is stored.
        if (DriverTestPreferenceManager.getString("preference_sound", "Y").equalsIgnoreCase("Y")) {
            mp.start();
        }


        handler = new Handler();
        handler.postDelayed(new Runnable() { // Starts animating the center image
            @Override
            @TargetApi(11)
            public void run() {
                centerImage.setVisibility(View.VISIBLE);
                centerImage.setAlpha(imageAlpha);
                copyrightText.setVisibility(View.VISIBLE);

                // Fixed-rate ticks every 1000 ms, the first at once: ticks 1 to 3 raise alpha to
                // 0.5, 0.75 and 1.0, and tick 4 navigates, about 3.7 s after the fade is scheduled
                // once the 700 ms delay is counted.
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {

                    @Override
                    public void run() {

                        time = time + 1000;
                        imageAlpha = imageAlpha + 0.25f;

                        // The fourth tick skips the alpha update, so the 1.25 value is never
                        // applied.
                        if (time == 4000) { // Ends the animation
                            timer.cancel();
                            // Users with completed signup go to permission selection when no test
                            // type is available, otherwise to the main screen in a fresh task;
                            // everyone else goes to the page slider.
                            if (appUser.isLoggedIn && appUser.isSignupComplete)  /* If user is logged in and signup complete */ {
                                mp.stop();

                                if(!ETestType.isTestTypeAvailable(SplashActivity.this)){
                                    Intent intent = new Intent(SplashActivity.this, SelectPermissionActivity.class);
                                    startActivity(intent);
                                    finish();

                                }
                                else {
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    // These flags clear any existing task so the main screen
                                    // becomes the root and back does not return here.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();

                                }


                            } else {
                                mp.stop();
                                Intent intent = new Intent(SplashActivity.this, PageSlideActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        else {
                            // The TimerTask runs off the main thread, so the view change has to be
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    centerImage.setAlpha(imageAlpha);
                                }
                            });
                        }

                    }

                }, 0, 1000);
            }
        }, 700);
    }

    /** Leaving during the splash cancels the fade, so no next screen opens later. */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // The timer is only created once the 700 ms delay has passed, so it may still be null
        // here.
        if (timer != null) {
            timer.cancel();
        }
        mp.release();
    }
}
