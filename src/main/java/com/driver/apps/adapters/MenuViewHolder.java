/*
 * Holds a menu row's image and label so MenuAdapter can reuse rows without new lookups.
 */
package com.driver.apps.adapters;

import android.widget.ImageView;

import com.driver.apps.widget.CustomTextView;

class MenuViewHolder {
    ImageView menuImage;
    CustomTextView menuName;
}
