/** Stand-in for Google sign-in's GoogleSignInClient: the intent of the sign-in screen, and sign-out. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("requestEmail", options.requestEmail);
    }

    public void signOut() {
        GoogleSignIn.signedInAccount = null;
    }
}
