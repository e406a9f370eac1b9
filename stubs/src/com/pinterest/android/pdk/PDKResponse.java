// Stand-in for Pinterest PDK's PDKResponse.
package com.pinterest.android.pdk;

public class PDKResponse {
    private final Object data;

    public PDKResponse(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
