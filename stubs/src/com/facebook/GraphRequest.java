// Stand-in for the Facebook SDK's GraphRequest: the /me request answers, on the main thread, with
// the identity of stubs/resources/social_identity.properties (only the asked-for fields).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.stubs.SocialIdentity;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    /**
     * The access token is ignored here; the real request sends it with the /me call to the Graph
     * API.
     */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String value = SocialIdentity.facebookField(field.trim());
                if (value != null) {
                    me.put(field.trim(), value);
                }
            }
        } catch (Exception e) {
            throw new FacebookException(e.toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
