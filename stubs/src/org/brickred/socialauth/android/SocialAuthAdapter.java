// Stand-in for SocialAuth's SocialAuthAdapter: authorising always succeeds, and a status update
// posts nowhere: it logs the text and answers 200 through the listener.
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class SocialAuthAdapter {

    public enum Provider {
        GOOGLEPLUS
    }

    private final DialogListener listener;
    private Provider provider;

    public SocialAuthAdapter(DialogListener listener) {
        this.listener = listener;
    }

    public void authorize(Context context, Provider provider) {
        this.provider = provider;
        listener.onComplete(new Bundle());
    }

    public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareOption) {
        Log.i("ShareStandIn", provider + ": " + message);
        listener.onExecute(String.valueOf(provider), 200);
    }
}
