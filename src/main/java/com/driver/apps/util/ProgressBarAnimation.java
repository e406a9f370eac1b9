/*
 * Animates a progress bar between two values and writes each whole value into a label as the
 * animation runs.
 */
package com.driver.apps.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Moves a progress bar from one value to another, showing the current value in a label.
 */
public class ProgressBarAnimation extends Animation {

    private final ProgressBar progressBar;
    private final float from;
    private final float to;
    private final TextView label;

    public ProgressBarAnimation(ProgressBar progressBar, float from, float to, TextView label) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
        this.label = label;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // interpolatedTime runs from 0 to 1 and the cast truncates: from 20 to 80 at 0.5 gives 50,
        // and at 0.51 gives 50.6, shown as 50.
        int value = (int) (from + (to - from) * interpolatedTime);
        progressBar.setProgress(value);
        label.setText(String.valueOf(value));
    }
}
