/*
 * Builds a tab strip from a list of ETestType, loading each tab icon from its URL with Picasso.
 * Selection is read from each item's isSelected flag, and taps on the icon are reported with the
 * item and position to the listener. The adapter never changes the flags itself, so the highlight
 * moves only after the caller updates them and rebinds.
 */
package com.driver.apps.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.driver.apps.R;
import com.driver.apps.model.ETestType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TestTabAdapter extends RecyclerView.Adapter<TestTabAdapter.ViewHolder> {

    private final Context context;
    private ArrayList<ETestType> testTypeList = new ArrayList<>();
    int[] drawableArray = new int[]{R.drawable.car, R.drawable.bike, R.drawable.supe
            , R.drawable.truck, R.drawable.bus, R.drawable.carn};
    /**
     * May be null, in which case taps are ignored.
     */
    private OnTestTypeClickListener listener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public View tabSelector, tab;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.tabImage);
            tabSelector = v.findViewById(R.id.tabSelector);
            tab = v;
        }

    }

    public TestTabAdapter(Context context, ArrayList<ETestType> testTypeList, OnTestTypeClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.testTypeList = testTypeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.tab_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Picasso.with(context).load(testTypeList.get(position).typeTabIconUrl).into(holder.imageView);
        // A fresh listener is set on every bind, capturing this bind's position, so a reused
        // holder reports its current item.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTestTypeClick(testTypeList.get(position), position);
                }
            }
        });
        // Both branches reset the indicator and background, since a holder may keep state from an
        // earlier bind.
        if (!testTypeList.get(position).isSelected) {
            holder.tabSelector.setVisibility(View.INVISIBLE);
            holder.tab.setBackgroundColor(Color.parseColor("#fafafa"));

        } else {
            holder.tabSelector.setVisibility(View.VISIBLE);
            holder.tab.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return testTypeList.size();
    }

    /**
     * Each position is its own view type, so the recycler only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    public interface OnTestTypeClickListener {
        void onTestTypeClick(ETestType testType, int position);
    }
}
