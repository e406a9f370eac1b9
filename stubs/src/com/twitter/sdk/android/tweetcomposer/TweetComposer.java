// Stand-in for Twitter's TweetComposer: posts nowhere, logs the tweet that would be composed.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.util.Log;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private String text = "";
        private URL url;

        public Builder(Context context) {
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        /**
         * Only logs, where the real Builder starts an activity to compose the tweet.
         */
        public void show() {
            Log.i("ShareStandIn", "Twitter: " + text + (url != null ? " " + url : ""));
        }
    }
}
