/*
 * Google sign-in provider kept as a lazily created singleton. login stores the caller's callback,
 * builds a GoogleSignInClient that requests email on top of the default sign-in options, and
 * launches its sign-in intent with request code 9001. The host activity must pass the result to
 * onActivityResult, which reads the account from the intent, builds a SocialUser from it and
 * reports success, cancel or error to the stored callback. logout signs out through the client
 * built by the last login.
 */
package com.zenratra.social.google;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zenratra.social.LoginCallback;
import com.zenratra.social.SocialUser;
import com.zenratra.social.provider.SocialLoginProvider;
import com.zenratra.auth.m.SType;
import com.zenratra.utils.DLog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

/**
 * Google 登陆渠道接口实现
 */
public class GoogleLogin implements SocialLoginProvider {
    private String logTag = "[GoogleLogin] ";

    private SocialUser user;
    /**
     * Only the latest login's callback is kept, so a result for an earlier login is reported to
     * it.
     */
    private LoginCallback loginCallback;

    /**
     * Static, and set by each login. It is null until the first login, so a logout before then
     * only clears the user.
     */
    private static GoogleSignInClient signInClient;

    private GoogleLogin()
    {

    }

    private static class InstanceHolder {
        static GoogleLogin instance = new GoogleLogin();
    }

    public static GoogleLogin getInstance()
    {
        return InstanceHolder.instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 9001 matches the request code passed to startActivityForResult in login; results for any
        // other code are left to other providers.
        if (requestCode == 9001)
        {
            if(DLog.isDebug())
                DLog.d(logTag + "onActivityResult");
            try
            {
                Task<GoogleSignInAccount> signInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when sign-in failed, which sends the failure to
                // the catch block below.
                GoogleSignInAccount _account = signInAccountTask.getResult(ApiException.class);
                DLog.d(logTag + "_account: " + _account.getDisplayName() + "_" + _account.getEmail() + "_" + _account.getId());
                // An account without an id is reported as a failure with code 3.
                if (_account == null || TextUtils.isEmpty(_account.getId()))
                {
                    if (loginCallback != null)
                    {
                        loginCallback.onError(SType.GOOGLE, 3, "Can't get google account");
                    }
                    return;
                }
                GoogleAccountHolder accountHolder = new GoogleAccountHolder(_account);
                user = new SocialUser();
                user.tokenHolder = accountHolder;
                user.type = SType.GOOGLE;
                user.name = _account.getDisplayName();
                user.userId = _account.getId();
                if (loginCallback != null)
                {
                    loginCallback.onSuccess(user);
                }
            }
            catch (ApiException e)
            {
                if(DLog.isDebug())
                    DLog.d(logTag + " error: " + e.getStatusCode());
                // Both the sign-in-specific and the general cancel status count as a user cancel.
                // Any other status is passed on as the error code, together with the exception
                // message.
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED || e.getStatusCode() == CommonStatusCodes.CANCELED)
                {
                    if (loginCallback != null) loginCallback.onCancel(SType.GOOGLE);
                }
                else
                {
                    if (loginCallback != null)
                    {
                        loginCallback.onError(SType.GOOGLE, e.getStatusCode(), e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void login(Activity activity, LoginCallback loginCallback) {
        this.loginCallback = loginCallback;

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(activity.getApplicationContext(), options);

        // The result returns through the activity's onActivityResult with code 9001, and it has to
        // be forwarded to this class's onActivityResult.
        activity.startActivityForResult(signInClient.getSignInIntent(), 9001);
    }

    @Override
    public boolean logout() {
        if(DLog.isDebug())
            DLog.d(logTag + "logout");
        try
        {
            if (signInClient != null)
            {
                // The task returned by signOut is not awaited, so true means the request was
                // issued, not that sign-out has finished.
                signInClient.signOut();
            }
            user = null;
            return true;
        }
        catch (Exception e)
        {
            DLog.e(e);
            return false;
        }
    }
}
