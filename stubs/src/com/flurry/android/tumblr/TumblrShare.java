// Stand-in for Flurry's TumblrShare: posts nowhere, logs the post and answers success.
package com.flurry.android.tumblr;

import android.content.Context;
import android.util.Log;

public class TumblrShare {
    private static long lastPostId = 0;

    public static void post(Context context, TextPost post) {
        Log.i("ShareStandIn", "Tumblr: " + post.title + " | " + post.text + " | " + post.webLink);
        if (post.listener != null) {
            post.listener.onPostSuccess(++lastPostId);
        }
    }
}
