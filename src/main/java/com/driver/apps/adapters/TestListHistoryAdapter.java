/*
 * Lists past test results as rows with the test name, a 1-based row number and an error count
 * badge. getView inflates or reuses a row, then setData fills it and wires a click that reports
 * the row's ETestList to the supplied listener. Every row has its own view type, so the list only
 * hands back a view that was built for the same position.
 */
package com.driver.apps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.apps.R;
import com.driver.apps.model.ETestList;
import com.driver.apps.widget.CustomTextView;

import java.util.ArrayList;

public class TestListHistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ETestList> testListArrayList = new ArrayList<>();
    /**
     * Called on row click with the item and its 1-based number.
     */
    private OnTestListClickListener listClickListener = null;

    int[] drawable_array = new int[]{R.drawable.bg_item_1,
            R.drawable.bg_item_2,
            R.drawable.bg_item_3,
            R.drawable.bg_item_4,
            R.drawable.bg_item_5,
            R.drawable.bg_item_6,
            R.drawable.bg_item_7,
            R.drawable.bg_item_8,
            R.drawable.bg_item_9};

    public TestListHistoryAdapter(Context c, ArrayList<ETestList> testListArrayList
            , OnTestListClickListener listClickListener) {
        context = c;
        this.testListArrayList = testListArrayList;
        this.listClickListener = listClickListener;

    }

    @Override
    public int getCount() {
        return testListArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return testListArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returning the position as the type, together with getViewTypeCount below, gives each row its
     * own type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least one type must be reported, so an empty list returns 1 instead of 0.
        return testListArrayList.size() == 0 ? 1 : testListArrayList.size();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final View view;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.list_register_fail, null);
            holder.txtTestListName = (CustomTextView) view.findViewById(R.id.txtTestListName);
            holder.txtTestNumber = (TextView) view.findViewById(R.id.txtTestNumber);
            holder.txtErrorNum = (TextView) view.findViewById(R.id.txtErrorNum);
            holder.background = (LinearLayout) view.findViewById(R.id.item_background);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Passes i + 1, so setData works with 1-based numbers and the first row shows "1".
        setData(holder, testListArrayList.get(i), i + 1);
        return view;
    }

    private class ViewHolder {
        CustomTextView txtTestListName;
        TextView txtTestNumber;
        TextView txtErrorNum;
        LinearLayout background;
    }

    /**
     * Everything sits in one try block, so a failure such as a non-numeric error count leaves the
     * remaining steps for that row undone and only prints the stack trace.
     */
    private void setData(ViewHolder holder, final ETestList eTestList, final int position) {
        try {
            holder.txtTestListName.setText("Permiso " + eTestList.testListName);
            /*set test number*/
            holder.txtTestNumber.setText(position + "");
            holder.txtErrorNum.setText(eTestList.errorCount);

            // Backgrounds cycle through nine drawables by the 1-based number: row 1 gets
            // bg_item_2, and row 9 wraps to bg_item_1.
            holder.background.setBackgroundResource(drawable_array[position % 9]);
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listClickListener.onTestListClick(eTestList, position);
                }
            });
            int resId;
            // More than three errors gives a red badge, so "4" is red and "3" is green.
            if(Integer.parseInt(eTestList.errorCount) >3)
                resId = R.drawable.bg_red_circle;
            else
                resId = R.drawable.bg_green_circle;
            holder.txtErrorNum.setBackgroundResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public interface OnTestListClickListener {
        void onTestListClick(ETestList eTestList, int position);
    }
}
