/*
 * Inflates only fragment_screenslide1 as a page, with no state or logic. As in the other slide
 * pages, the layout suffix is one less than the class number, and the root is null.
 */
package com.driver.apps.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.driver.apps.R;

public class FragmentPageSlide2 extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screenslide1, null);
        return view;
    }
}
