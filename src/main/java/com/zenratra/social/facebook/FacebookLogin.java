/*
 * Facebook sign-in provider kept as a lazily created singleton. login registers a fresh
 * CallbackManager with the SDK's LoginManager and starts a read-permission login; the result comes
 * back through onActivityResult, which the host activity must call, into the registered callback.
 * On success it builds a SocialUser from the access token and the current Profile. When no Profile
 * is cached yet, it first fetches the name with a Graph "me" request. The built user and the
 * fetched name stay in fields until logout clears them.
 */
package com.zenratra.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenratra.social.LoginCallback;
import com.zenratra.social.SocialUser;
import com.zenratra.social.provider.SocialLoginProvider;
import com.zenratra.auth.m.SType;
import com.zenratra.utils.DLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Facebook loginProvider
 */
public class FacebookLogin implements SocialLoginProvider {
    private String logTag = "[FBLogin] ";


    /**
     * Replaced on every login, so results reach only the callback of the latest login. It is null
     * until the first login, which makes onActivityResult do nothing.
     */
    private CallbackManager callbackManager;
    private SocialUser user;
    /**
     * Name from the last Graph request, which buildUser uses as a fallback when no Profile is
     * cached.
     */
    private String profileName;

    private FacebookLogin()
    {

    }
    /**
     * Returns null when the token is missing or expired. Otherwise the user gets an id and a token
     * holder, plus a name taken from the current Profile, or else from profileName; with neither,
     * the user is returned without a name.
     */
    private SocialUser buildUser(final AccessToken accessToken){
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        SocialUser _user = null;
        if (isLoggedIn)
        {
            _user = new SocialUser();
            _user.type = SType.FACEBOOK;
            _user.userId = accessToken.getUserId();
            _user.tokenHolder = new FacebookTokenHolder(accessToken);
            Profile profile = Profile.getCurrentProfile();
            if (profile != null)
            {
                _user.name = profile.getName();
            }
            else
            {
                if (TextUtils.isEmpty(profileName))
                {
                    if(DLog.isDebug()){
                        DLog.d(logTag + "profile is null ");
                    }
                    // The name stays unset here, but the caller still receives a user with its id
                    // and token.
                    return _user;
                }
                _user.name = profileName;
            }
        }
        else
        {
            if(DLog.isDebug()) DLog.d(logTag + "isLoggedIn: " + isLoggedIn);
        }
        return _user;
    }
    /**
     * Asks the Graph API for only the id and name fields. The callback runs asynchronously, so
     * onSuccess reaches the caller after this method has returned.
     */
    private void requestProfile(final AccessToken accessToken, final LoginCallback loginCallback){
        DLog.d(logTag + " [requestProfile] start ");
        GraphRequest profileRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                // A null JSON object leaves profileName as it was, and the user is still built and
                // reported as a success, possibly without a name.
                if(jsonObject != null){
                    profileName = jsonObject.optString("name");
                    if(DLog.isDebug())
                        DLog.d(logTag + "graphRequest object: " + jsonObject.toString());
                }

                user = buildUser(accessToken);
                if (loginCallback != null)
                {
                    loginCallback.onSuccess(user);
                }
            }
        });
        Bundle _param = new Bundle();
        _param.putString("fields", "id,name");
        profileRequest.setParameters(_param);
        profileRequest.executeAsync();
    }

    /**
     * The holder class defers creating the singleton until getInstance first runs, and JVM class
     * initialization makes that creation happen only once.
     */
    private static class InstanceHolder {
        static FacebookLogin instance = new FacebookLogin();
    }

    public static FacebookLogin getInstance()
    {
        return InstanceHolder.instance;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null)
        {
            if(DLog.isDebug())
                DLog.d(logTag + "onActivityResult");
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void login(Activity activity, final LoginCallback loginCallback) {
        // A new manager is made for each login, and the previous one stops receiving results,
        // since onActivityResult only forwards to this field.
        callbackManager = CallbackManager.Factory.create();

        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                DLog.d(logTag + hashCode() + " loginManager:onSuccess- " + loginResult.getAccessToken());

                // 需要主动请求
                Profile profile = Profile.getCurrentProfile();
                // Without a cached Profile the name has to be fetched first, so success is then
                // reported from requestProfile's callback instead of here.
                if( profile == null ) {
                    requestProfile(loginResult.getAccessToken(), loginCallback);
                } else {
                    user = buildUser(loginResult.getAccessToken());
                    if (loginCallback != null)
                    {
                        loginCallback.onSuccess(user);
                    }
                }
            }

            @Override
            public void onCancel() {
                DLog.d(logTag + hashCode() + " loginManager:onCancel-");
                if (loginCallback != null)
                {
                    loginCallback.onCancel(SType.FACEBOOK);

                }
            }

            @Override
            public void onError(FacebookException e) {
                DLog.e(logTag + "loginManager:onError\n" + e.getMessage());
                if (loginCallback != null)
                {
                    // Facebook errors are reported with code 4, distinct from the 3 that
                    // SocialLogin uses for an unsupported type.
                    loginCallback.onError(SType.FACEBOOK, 4, e.getMessage());
                }
            }
        });

        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add("public_profile");
        // Only public_profile is requested; the outcome arrives later through onActivityResult and
        // the callback registered above.
        loginManager.logInWithReadPermissions(activity, permissionList);
    }

    @Override
    public boolean logout() {
        try
        {
            if(DLog.isDebug())
                DLog.d(logTag + "logout");
            // Clearing profileName stops a later buildUser from reusing the previous account's
            // name. Any exception from the SDK is logged and reported as false.
            LoginManager.getInstance().logOut();
            user = null;
            profileName = null;
            return true;
        }
        catch (Exception e)
        {
            DLog.e(e);
            return false;
        }
    }
}
