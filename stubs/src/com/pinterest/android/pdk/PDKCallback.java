// Stand-in for Pinterest PDK's PDKCallback.
package com.pinterest.android.pdk;

public class PDKCallback {
    public void onSuccess(PDKResponse response) {
    }

    public void onFailure(PDKException exception) {
    }
}
