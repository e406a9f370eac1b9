/*
 * Adds nothing to SpinnerImageAdapter; the constructor passes both arguments straight through, so
 * it behaves identically.
 */
package com.driver.apps.adapters;

import android.content.Context;

import com.driver.apps.model.ETestType;

import java.util.ArrayList;

/**
 * Another name for SpinnerImageAdapter.
 */
public class SpinnerImgAdapter extends SpinnerImageAdapter {

    public SpinnerImgAdapter(Context context, ArrayList<ETestType> testTypes) {
        super(context, testTypes);
    }
}
