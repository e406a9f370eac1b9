package com.driver.apps.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.driver.apps.R;

/**
 * Plays the YouTube video whose id FragmentVideo passes as "ID", in the site's embedded player.
 */
public class PlayerActivity extends Activity {

    public static final String EMBED_URL = "https://www.youtube.com/embed/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        WebView player = (WebView) findViewById(R.id.player);
        player.getSettings().setJavaScriptEnabled(true);
        player.loadUrl(EMBED_URL + getIntent().getStringExtra("ID") + "?autoplay=1");
    }
}
