/**
 * Stand-in for the Facebook SDK's CallbackManager: reads the login screen's answer from the activity
 * result (extras "id" and "name", RESULT_CANCELED, or an "error" extra) and calls the callback
 * registered through LoginManager.registerCallback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 0xFACE;

    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return;
        }
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            loginCallback.onError(new FacebookException(error));
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            loginCallback.onCancel();
        } else {
            AccessToken accessToken = new AccessToken(data.getStringExtra("id"), data.getStringExtra("name"));
            AccessToken.setCurrentAccessToken(accessToken);
            loginCallback.onSuccess(new LoginResult(accessToken));
        }
    }
}
