package com.driver.apps.adapters;

import android.widget.TextView;

/**
 * List item view holder.
 */
class ViewHolder {
    /**
     * Holds the single text view of a list row.
     */
    TextView text;
}
