/*
 * Runs 300 ms scale animations around a view's centre. animationIn grows the view from nothing.
 * animationOut shrinks it to nothing and then calls the listener, so the caller can close the
 * screen once the animation has ended.
 */
package com.driver.apps.util;

import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Zooms a screen's container in when it shows and out before it closes.
 */
public class ActivitySwitcher {

    private static final long DURATION = 300;

    public interface AnimationFinishedListener {
        void onAnimationFinished();
    }

    public static void animationIn(View container, WindowManager windowManager) {
        container.startAnimation(zoom(0f, 1f));
    }

    /**
     * setFillAfter keeps the view at zero size after the animation instead of snapping back before
     * the screen closes; a null listener is allowed.
     */
    public static void animationOut(View container, WindowManager windowManager, final AnimationFinishedListener listener) {
        Animation animation = zoom(1f, 0f);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        container.startAnimation(animation);
    }

    private static Animation zoom(float from, float to) {
        // The pivot at 0.5 of the view's own width and height makes the scale happen about its
        // centre.
        Animation animation = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION);
        return animation;
    }
}
