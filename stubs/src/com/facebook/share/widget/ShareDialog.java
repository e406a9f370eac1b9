// Stand-in for the Facebook SDK's ShareDialog: posts nowhere, logs what would be posted.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
        Log.i("ShareStandIn", "Facebook: " + content.contentUrl + " " + content.contentDescription);
    }
}
