// Stand-in for the Facebook SDK's com.facebook.AccessToken: nobody is ever signed in, so there is no current token.
package com.facebook;

public final class AccessToken {

    private AccessToken() {
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public boolean isExpired() {
        return true;
    }
}
