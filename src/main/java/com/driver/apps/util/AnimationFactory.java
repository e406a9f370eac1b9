/*
 * Builds view animations for screen steps. flipTransition installs a paired out and in scale
 * animation on a ViewAnimator. The slide helpers return translations measured in parent widths,
 * with the given duration and interpolator.
 */
package com.driver.apps.util;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

/**
 * The animations of RegisterActivity's steps.
 */
public class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT, RIGHT_LEFT
    }

    /**
     * Sets a card-flip pair (the old step folds to its edge, the new one unfolds from the other)
     * on the animator; the caller then shows the step it wants.
     */
    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction, long duration) {
        // LEFT_RIGHT folds the old view toward its left edge and unfolds the new one from its
        // right edge; RIGHT_LEFT mirrors both.
        float pivot = direction == FlipDirection.LEFT_RIGHT ? 0f : 1f;
        Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 1f - pivot, Animation.RELATIVE_TO_SELF, 0.5f);
        out.setDuration(duration / 2);
        in.setDuration(duration / 2);
        // The new view waits for the old one to finish: with a duration of 600, out runs from 0 to
        // 300 ms and in from 300 to 600 ms.
        in.setStartOffset(duration / 2);
        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
    }

    public static Animation inFromRightAnimation(long duration, Interpolator interpolator) {
        return slide(1f, 0f, duration, interpolator);
    }

    public static Animation outToLeftAnimation(long duration, Interpolator interpolator) {
        return slide(0f, -1f, duration, interpolator);
    }

    private static Animation slide(float fromX, float toX, long duration, Interpolator interpolator) {
        // With RELATIVE_TO_PARENT, 1f is one parent width, so inFromRight starts just off the
        // right edge and outToLeft ends just off the left edge.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        return animation;
    }
}
