// Stand-in for the Facebook SDK's AccessToken: the signed-in user's token, user id and permissions.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final List<String> permissions;
    private final long expiresAtMillis;

    public AccessToken(String token, String userId, Collection<String> permissions, long expiresAtMillis) {
        this.token = token;
        this.userId = userId;
        this.permissions = new ArrayList<>(permissions);
        this.expiresAtMillis = expiresAtMillis;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    // Set by login (null on logout); tests may set one, e.g. an expired token.
    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public List<String> getPermissions() {
        return permissions;
    }
}
