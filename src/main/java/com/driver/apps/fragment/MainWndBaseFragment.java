/*
 * Base for main-window fragments: once the host activity exists it keeps that activity, cast to
 * MainActivity, and its layout inflater in protected fields, and offers nine item background
 * colour resource IDs.
 */
package com.driver.apps.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.driver.apps.R;
import com.driver.apps.activity.MainActivity;

public class MainWndBaseFragment extends Fragment
{
	protected MainActivity mParentActivity;
	protected LayoutInflater inflater;
	protected View mFragementView;
	// Item background colours
	public int[] color_array = {
            R.color.bg_item_1,
            R.color.bg_item_2,
            R.color.bg_item_3,
            R.color.bg_item_4,
            R.color.bg_item_5,
            R.color.bg_item_6,
            R.color.bg_item_7,
            R.color.bg_item_8,
            R.color.bg_item_9 };

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Called after super so getActivity() returns the attached host; overriding subclasses
		// must call super or both fields stay null.
		initializeComponents();
	}

	protected void initializeComponents()
	{
		mParentActivity = (MainActivity) getActivity();
		inflater = mParentActivity.getLayoutInflater();
	}
}
