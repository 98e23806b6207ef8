package com.zenratra.social.google;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Holds the account of a Google SocialUser.
 */
public class GoogleAccountHolder {
    public final GoogleSignInAccount account;

    public GoogleAccountHolder(GoogleSignInAccount account) {
        this.account = account;
    }
}
