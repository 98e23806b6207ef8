/**
 * Stand-in for the account service's YFAuthAgent: keeps the accounts in the app's SharedPreferences
 * (device, guest, user id and social accounts) and the current user of this session.
 */
package com.zenratra.auth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFUser;
import com.zenratra.social.LoginCallback;
import com.zenratra.social.SocialLogin;
import com.zenratra.social.SocialUser;

import java.util.ArrayList;
import java.util.List;

public class YFAuthAgent {
    private static final int ERROR_EMPTY_USERID = 1001;
    private static final int ERROR_NO_DEVICE_ID = 1002;
    private static final int ERROR_CANCELLED = 1003;

    private static Application app;
    private static YFUser currentUser;
    private static final List<AuthStateChangedListener> listeners = new ArrayList<>();

    public static void onApploctionCreated(Application application) {
        app = application;
    }

    private static SharedPreferences prefs() {
        return app.getSharedPreferences("yf_auth", Context.MODE_PRIVATE);
    }

    private static String newUserid() {
        long id = prefs().getLong("last_userid", 100000) + 1;
        prefs().edit().putLong("last_userid", id).apply();
        return String.valueOf(id);
    }

    /** The account kept under key, made on its first use. */
    private static String accountOf(String key) {
        String id = prefs().getString(key, null);
        if (id == null) {
            id = newUserid();
            prefs().edit().putString(key, id).apply();
        }
        return id;
    }

    private static YFUser user(String userid, SType stype) {
        SharedPreferences p = prefs();
        return new YFUser(userid, stype, p.getString("name:" + userid, null),
                p.getString("email:" + userid, null), p.getString("photo:" + userid, null));
    }

    private static void setCurrentUser(YFUser user) {
        YFUser old = currentUser;
        currentUser = user;
        for (AuthStateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(old, user);
        }
    }

    private static void signIn(YFUser user, AuthCallBack callBack) {
        setCurrentUser(user);
        callBack.onSuccess(user);
    }

    public static void addAuthStateChangedListener(AuthStateChangedListener listener) {
        listeners.add(listener);
    }

    public static void removeAuthStateChangedListener(AuthStateChangedListener listener) {
        listeners.remove(listener);
    }

    public static void loginWithDevice(String geo, AuthCallBack callBack) {
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            callBack.onFailed(ERROR_NO_DEVICE_ID, "The device has no ANDROID_ID");
            return;
        }
        signIn(user(accountOf("device:" + androidId), null), callBack);
    }

    public static void createUserid(String geo, AuthCallBack callBack) {
        signIn(user(newUserid(), null), callBack);
    }

    public static void loginWithUserid(String userid, AuthCallBack callBack) {
        if (TextUtils.isEmpty(userid)) {
            callBack.onFailed(ERROR_EMPTY_USERID, "The userid is empty");
            return;
        }
        signIn(user(userid, null), callBack);
    }

    public static void loginWithSocial(SType type, String token, String geo, AuthCallBack callBack) {
        signIn(user(accountOf("social:" + type + ":" + token), type), callBack);
    }

    public static void doFBLogin(Activity activity, String geo, AuthCallBack callBack) {
        socialLogin(activity, SType.FACEBOOK, callBack);
    }

    public static void doGoogleLogin(Activity activity, String geo, AuthCallBack callBack) {
        socialLogin(activity, SType.GOOGLE, callBack);
    }

    private static void socialLogin(Activity activity, SType type, final AuthCallBack callBack) {
        SocialLogin.login(activity, type, new LoginCallback() {
            @Override
            public void onSuccess(SocialUser socialUser) {
                String id = accountOf("social:" + socialUser.type + ":" + socialUser.userId);
                // A new social account takes its name from the provider's profile.
                if (!prefs().contains("name:" + id)) {
                    prefs().edit().putString("name:" + id, socialUser.name).apply();
                }
                signIn(user(id, socialUser.type), callBack);
            }

            @Override
            public void onCancel(SType type) {
                callBack.onFailed(ERROR_CANCELLED, type + " login cancelled");
            }

            @Override
            public void onError(SType type, int code, String message) {
                callBack.onFailed(code, message);
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        SocialLogin.onActivityResult(requestCode, resultCode, data);
    }

    public static void signOut() {
        SocialLogin.isLoggedIn();
        setCurrentUser(null);
    }

    public static YFUser getCurrentUser() {
        return currentUser;
    }

    public static String getUserid() {
        return currentUser == null ? null : currentUser.getUserid();
    }

    public static boolean isUserLogined() {
        return currentUser != null;
    }

    public static void updateUserInfo(String name, String email, String photoUrl, UpdateUserInfoCallBack callBack) {
        if (currentUser == null) {
            callBack.onUpdateFailed("No user is signed in");
            return;
        }
        String id = currentUser.getUserid();
        prefs().edit().putString("name:" + id, name).putString("email:" + id, email)
                .putString("photo:" + id, photoUrl).apply();
        setCurrentUser(user(id, currentUser.getStype()));
        callBack.onUpdateSuccess();
    }

    /** Ends the session: no current user and no listeners. */
    public static void exitApp() {
        setCurrentUser(null);
        listeners.clear();
    }
}
