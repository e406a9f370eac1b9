/*
 * Binds an array of menu labels to list rows. Each row's views are looked up once and kept in a
 * MenuViewHolder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.driver.apps.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.driver.apps.R;
import com.driver.apps.widget.CustomTextView;

public class MenuAdapter extends BaseAdapter {
    private final String[] mMenuArray;
    private final Context mContext;
    private final LayoutInflater mInflater;

    public MenuAdapter(Context c, String[] menuArray) {
        mContext = c;
        mMenuArray = menuArray;
        mInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return mMenuArray.length;
    }

    @Override
    public String getItem(int position) {

        return mMenuArray[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the array is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder menuViewHolder;
        View v = convertView;
        if (v == null) {
            // Inflated without a parent, so the row's layout parameters come from the list when it
            // attaches the row.
            v = mInflater.inflate(R.layout.layout_menu_item, null);
            menuViewHolder = new MenuViewHolder();

            menuViewHolder.menuName = (CustomTextView) v.findViewById(R.id.TextView08);
            menuViewHolder.menuImage = (ImageView) v.findViewById(R.id.ImageView08);
            v.setTag(menuViewHolder);
        } else {

            menuViewHolder = (MenuViewHolder) v.getTag();
        }

        // Only the label text is bound per row.
        menuViewHolder.menuName.setText(mMenuArray[position]);
        return v;
    }
}
