// Stand-in for Splunk Mint: the session start only logs.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("MintStandIn", "session started");
    }
}
