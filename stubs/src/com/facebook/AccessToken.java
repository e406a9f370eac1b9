// Stand-in for the Facebook SDK's AccessToken: the token of the stand-in identity.
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
