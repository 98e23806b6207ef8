package com.zenratra.social.facebook;

import com.facebook.AccessToken;

/**
 * Holds the access token of a Facebook SocialUser.
 */
public class FacebookTokenHolder {
    public final AccessToken accessToken;

    public FacebookTokenHolder(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
