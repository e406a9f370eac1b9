/*
 * Shows a full-screen layout that keeps the display on, slides its main container in on every
 * resume, and slides it out before closing. The activity closes after the exit animation, which is
 * started by a tap on the image, by a 500 ms timer started in onCreate, or by the back button.
 * Every exit path passes the finishing step to the animation's completion listener and turns off
 * the system transition, so only the custom animation is seen.
 */
package com.driver.apps.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.driver.apps.R;
import com.driver.apps.util.ActivitySwitcher;

public class ReloadLifeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_reloadlife);
		
		ImageView touchImage = (ImageView) findViewById(R.id.touchImage);
		touchImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap starts the exit animation and finishes the activity only when that
				// animation reports completion.
				ActivitySwitcher.animationOut(findViewById(R.id.mainContainer),
						getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
							@Override
							public void onAnimationFinished() {
								ReloadLifeActivity.this.finish();
								ReloadLifeActivity.this.overridePendingTransition(0, 0);
							}
						});
			}
		});
		
		Handler handler = new Handler();
		// Half a second after creation the same exit path runs without any tap.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ActivitySwitcher.animationOut(findViewById(R.id.mainContainer),
				getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
					@Override
					public void onAnimationFinished() {
						ReloadLifeActivity.this.finish();
						ReloadLifeActivity.this.overridePendingTransition(0, 0);
					}
				});
			}
		}, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, including the first display after onCreate.
		ActivitySwitcher.animationIn(findViewById(R.id.mainContainer),
				getWindowManager());
	}

	@Override
	public void onBackPressed() {
		// The default back handling waits until the exit animation ends; calling super from the
		// listener keeps the normal back behaviour after the animation.
		ActivitySwitcher.animationOut(findViewById(R.id.mainContainer),
				getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
					@Override
					public void onAnimationFinished() {
						ReloadLifeActivity.super.onBackPressed();
						ReloadLifeActivity.this.overridePendingTransition(0, 0);
					}
				});
	}
}
