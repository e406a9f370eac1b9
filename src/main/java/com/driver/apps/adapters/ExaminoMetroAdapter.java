/*
 * Feeds a tab strip with six fixed vehicle images and marks one tab as selected. Selection comes
 * from the static previousPosition on ExaminemetroFragment, so the highlight only moves after that
 * value changes and the adapter is rebound.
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
import com.driver.apps.fragment.ExaminemetroFragment;

public class ExaminoMetroAdapter extends RecyclerView.Adapter<ExaminoMetroAdapter.ViewHolder> {


    private final Context context;
    /**
     * The order here sets both the tab order and the item count of six.
     */
    int[] drawableArray = new int[]{R.drawable.car, R.drawable.bike, R.drawable.supe
            , R.drawable.truck, R.drawable.bus, R.drawable.carn};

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


    public ExaminoMetroAdapter(Context context) {
        this.context = context;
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
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.imageView.setImageDrawable(context.getResources().getDrawable(drawableArray[position]));
        // Unselected tabs hide the indicator on an off-white background, and the selected one
        // shows it on white. Both branches set both values because a holder may carry state from
        // an earlier position.
        if (ExaminemetroFragment.previousPosition != position) {
            holder.tabSelector.setVisibility(View.INVISIBLE);
            holder.tab.setBackgroundColor(Color.parseColor("#fafafa"));

        } else {
            holder.tabSelector.setVisibility(View.VISIBLE);
            holder.tab.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return drawableArray.length;
    }




}
