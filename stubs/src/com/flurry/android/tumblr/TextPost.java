// Stand-in for Flurry's Tumblr TextPost.
package com.flurry.android.tumblr;

public class TextPost {
    final String text;
    String title;
    String webLink;
    PostListener listener;

    public TextPost(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWebLink(String webLink) {
        this.webLink = webLink;
    }

    public void setPostListener(PostListener listener) {
        this.listener = listener;
    }
}
