/*
 * Fills a grid with test types, each cell showing a logo that depends on whether the type has been
 * downloaded. getView builds a cell once and attaches a click handler that reports the type at
 * that position, then setData picks and loads the logo with Picasso. Each position has its own
 * view type, so a recycled cell returns only to the position it was built for.
 */
package com.driver.apps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.driver.apps.R;
import com.driver.apps.model.ETestType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TestTypeAdapter extends BaseAdapter {
    private Context context;
    private OnTestTypeClickListener listener;
    private ArrayList<ETestType> testTypeList = new ArrayList<>();


    public TestTypeAdapter(Context c, ArrayList<ETestType> testTypeList
            , OnTestTypeClickListener listener) {
        context = c;
        this.testTypeList = testTypeList;
        this.listener = listener;

    }

    @Override
    public int getCount() {
        return testTypeList.size();
    }

    @Override
    public Object getItem(int i) {
        return testTypeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // An empty list still reports one view type.
        return testTypeList.size() == 0 ? 1 : testTypeList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_test_type_gridview_adapter, null, false);
            holder.testTypeLayout = (RelativeLayout) view.findViewById(R.id.testTypeLayout);
            holder.img_car = (ImageView) view.findViewById(R.id.img_car);
            holder.carPercent = (TextView) view.findViewById(R.id.carPercent);

            // Set only when the cell is first built and captures i; the per-position view types
            // keep that index matching the cell on reuse.
            holder.testTypeLayout.setOnClickListener(new View.OnClickListener() {  /* on clicking each test type */
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onTestTypeClick(testTypeList.get(i));
                    }
                }
            });
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        setData(holder, testTypeList.get(i));
        return view;
    }

    private static class ViewHolder {
        RelativeLayout testTypeLayout;
        ImageView img_car;
        TextView carPercent;
    }

    private void setData(ViewHolder holder, ETestType testType) {
      /*------Loading testype image from url--------*/
        if(testType.typeIsDownloaded!=null && testType.typeIsDownloaded.equalsIgnoreCase("N")) {
            Picasso.with(context).load(testType.typeLogo).into(holder.img_car);
        }
        else {
            Picasso.with(context).load(testType.typeLogoAfterDownload).into(holder.img_car);
        }
        Picasso.with(context).load(testType.typeTabIconUrl);
    }

    public interface OnTestTypeClickListener {
        void onTestTypeClick(ETestType testType);
    }
}
