/*
 * Holds a video row's thumbnail and text views so the row can be rebound without repeated lookups.
 */
package com.driver.apps.adapters;

import com.driver.apps.widget.CustomTextView;
import com.facebook.drawee.view.SimpleDraweeView;

class ViewHolderVideoList {
    SimpleDraweeView videoThumbnail;
    CustomTextView videoTitle, uploadedBy, videoViews, videoDuration, elapsedTime;
}
