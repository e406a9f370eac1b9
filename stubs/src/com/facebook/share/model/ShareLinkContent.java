// Stand-in for the Facebook SDK's ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    /**
     * These are public fields here, while the real class exposes getters such as getContentUrl.
     */
    public final Uri contentUrl;
    public final String contentDescription;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        contentDescription = builder.contentDescription;
    }

    public static class Builder {
        private Uri contentUrl;
        private String contentDescription;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
