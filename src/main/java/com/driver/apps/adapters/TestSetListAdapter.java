/*
 * Shows the test sets of a test type as rows with a number, an error badge, a read-only difficulty
 * rating and a lock state. getView inflates or reuses a row and setData fills it. Tapping a row
 * forwards the TestModel and its 0-based position to the listener only when the set's locked flag
 * is "N". Each row has its own view type, so reused views belong to the same position.
 */
package com.driver.apps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.driver.apps.R;
import com.driver.apps.model.TestModel;
import com.driver.apps.util.AppLogger;
import com.driver.apps.widget.CustomTextView;

import java.util.ArrayList;

public class TestSetListAdapter extends BaseAdapter {
    private Context context;
    private OnTestSetSelectedListener onTestSetSelectedListener;
    private ArrayList<TestModel> testSetList = new ArrayList<>();

    /**
     * Row colours repeat every nine rows; the array is public, so other code may read it.
     */
    public int[] color_array = new int[]{R.color.bg_item_1,
            R.color.bg_item_2,
            R.color.bg_item_3,
            R.color.bg_item_4,
            R.color.bg_item_5,
            R.color.bg_item_6,
            R.color.bg_item_7,
            R.color.bg_item_8,
            R.color.bg_item_9};

    public TestSetListAdapter(Context c, ArrayList<TestModel> testSetList
            , OnTestSetSelectedListener onTestSetSelectedListener) {
        context = c;
        this.testSetList = testSetList;
        this.onTestSetSelectedListener = onTestSetSelectedListener;

    }

    @Override
    public int getCount() {
        return testSetList.size();
    }

    @Override
    public Object getItem(int i) {
        return testSetList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Pairs with getItemViewType above to give every row its own type; an empty list still
        // reports one type.
        return testSetList.size() == 0 ? 1 : testSetList.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final View view;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_test, null, false);
            holder.txtNumber = (CustomTextView) view.findViewById(R.id.txtNumber);
            holder.txtIndex = (CustomTextView) view.findViewById(R.id.txtError);
            holder.ratingBar = (RatingBar) view.findViewById(R.id.rating_difficulty);
            holder.itemBackground = (LinearLayout) view.findViewById(R.id.item_background);
            holder.overLay = (RelativeLayout) view.findViewById(R.id.overLay);
            holder.imageLock = (ImageView) view.findViewById(R.id.imageLock);


            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Passes the 0-based index, and the shown number adds one to it.
        setData(holder, testSetList.get(i), i);
        return view;
    }

    private static class ViewHolder {
        CustomTextView txtNumber;
        CustomTextView txtIndex;
        RatingBar ratingBar;
        RelativeLayout overLay;
        ImageView imageLock;
        LinearLayout itemBackground;
    }

    private void setData(ViewHolder holder, final TestModel testModel, final int position) {
        try {
            //set test number
            holder.txtNumber.setText((position + 1) + "");
            holder.txtIndex.setText(testModel.index + "");
            //set difficulty rating
            holder.ratingBar.setRating(testModel.difficulty);
            // Disabled and unfocused so the bar only displays difficulty and cannot be changed by
            // touch.
            holder.ratingBar.setEnabled(false);
            holder.ratingBar.clearFocus();

            //set background color of the item by its position

            holder.itemBackground.setBackgroundColor(context.getResources().getColor(color_array[position % 9]));
            // Badge colour comes from the index: above 3 red, any other non-zero value green, and
            // 0 green only if the set was visited, else blue. For example 5 is red, 2 is green,
            // and an unvisited 0 is blue.
            int resource_id;
            if (testModel.index > 3) {
                resource_id = R.drawable.bg_red_circle;

            } else if (testModel.index != 0) {
                resource_id = R.drawable.bg_green_circle;

            } else {
                if (testModel.isVisited)
                    resource_id = R.drawable.bg_green_circle;
                else
                    resource_id = R.drawable.bg_blue_circle;
            }
            holder.txtIndex.setBackgroundResource(resource_id);

            //set lock icon and overlay
            if (testModel.locked.equalsIgnoreCase("Y")) {
                holder.imageLock.setImageDrawable(context.getResources().getDrawable(R.drawable.unlock));
                holder.overLay.setVisibility(View.VISIBLE);
            } else {
                holder.imageLock.setImageDrawable(context.getResources().getDrawable(R.drawable.lock));
                if (testModel.unlocked) {
                    holder.overLay.setVisibility(View.VISIBLE);
                } else {
                    holder.overLay.setVisibility(View.GONE);

                }
            }


            holder.itemBackground.setOnClickListener(new View.OnClickListener() {    //On clicking each test
                @Override
                public void onClick(View view) {
                    /*Checking whether the testset is locked or not*/
                    AppLogger.printLog("Testlist locked : " + testModel.locked);
                    // Only "N" forwards the tap, so a flag other than "Y" or "N" also ignores
                    // taps.
                    if (testModel.locked.equalsIgnoreCase("N")) {
                        //---perform this function only if testlist is unlocked one---
                        onTestSetSelectedListener.onTestSetSelected(testModel, position);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnTestSetSelectedListener {
        void onTestSetSelected(TestModel testModel, int position);
    }
}
