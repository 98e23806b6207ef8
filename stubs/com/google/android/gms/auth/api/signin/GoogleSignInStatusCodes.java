/** Stand-in for Google sign-in's GoogleSignInStatusCodes: the code of a cancelled sign-in. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public class GoogleSignInStatusCodes extends CommonStatusCodes {
    public static final int SIGN_IN_CANCELLED = 12501;
}
