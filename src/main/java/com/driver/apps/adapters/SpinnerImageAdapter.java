/*
 * Backs a spinner with a list of ETestType, one row per type. Each row shows the type's name and a
 * logo that Picasso loads from typeLogoAfterDownload. Rows are inflated only when no recycled view
 * is supplied. BaseAdapter's default drop-down view also comes from this getView, so the open list
 * looks the same.
 */
package com.driver.apps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.apps.R;
import com.driver.apps.model.ETestType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The home page's licence spinner: each downloaded licence type with its logo and name.
 */
public class SpinnerImageAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ETestType> testTypes;

    public SpinnerImageAdapter(Context context, ArrayList<ETestType> testTypes) {
        this.context = context;
        this.testTypes = testTypes;
    }

    @Override
    public int getCount() {
        return testTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return testTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.spinner_image_item, parent, false);
        }
        ETestType testType = testTypes.get(position);
        ((TextView) view.findViewById(R.id.text)).setText(testType.typeName);
        // The load runs asynchronously, and Picasso ties the request to the ImageView, so a
        // recycled row's earlier request is replaced by this one.
        Picasso.with(context).load(testType.typeLogoAfterDownload).into((ImageView) view.findViewById(R.id.image1));
        return view;
    }
}
