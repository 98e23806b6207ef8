/**
 * Stand-in for Google sign-in's GoogleSignIn: reads the sign-in screen's answer, an Intent with the
 * account's "id", "name" and "email" extras or a "status" extra with the error code; no Intent means
 * the user cancelled (SIGN_IN_CANCELLED).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** The account signed in, until GoogleSignInClient.signOut. */
    static GoogleSignInAccount signedInAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return new Task<>(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        if (data.hasExtra("status")) {
            return new Task<>(null, new ApiException(data.getIntExtra("status", 0)));
        }
        signedInAccount = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"),
                data.getStringExtra("email"));
        return new Task<>(signedInAccount, null);
    }
}
