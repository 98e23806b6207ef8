/** Stand-in for the Facebook SDK's AccessToken: the token of the account the login screen answered. */
package com.facebook;

public class AccessToken {
    /** Lifetime of a token from the login screen: 60 days. */
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken currentAccessToken;

    private final String userId;
    /** The account's name, which the Graph "me" request answers. */
    final String name;
    private final long expires = System.currentTimeMillis() + LIFETIME_MILLIS;

    public AccessToken(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    @Override
    public String toString() {
        return "AccessToken{userId=" + userId + "}";
    }
}
