// Stand-in for Pinterest PDK's PDKClient: login always succeeds, and createBoard posts nowhere:
// it logs the board and answers through the callback.
package com.pinterest.android.pdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class PDKClient {
    private static final PDKClient INSTANCE = new PDKClient();

    public static void configureInstance(Context context, String appId) {
    }

    public static PDKClient getInstance() {
        return INSTANCE;
    }

    public void onConnect(Context context) {
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void onOauthResponse(int requestCode, int resultCode, Intent data) {
    }

    public void login(Context context, List<String> permissions, PDKCallback callback) {
        callback.onSuccess(new PDKResponse("logged in, scopes " + permissions));
    }

    public void createBoard(String name, String description, PDKCallback callback) {
        Log.i("ShareStandIn", "Pinterest board: " + name);
        callback.onSuccess(new PDKResponse("board " + name));
    }
}
