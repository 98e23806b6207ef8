/*
 * Bridges account login between a Unity game and the YFAuthAgent service, reporting each outcome
 * to Unity by sending onAuthorLoginSucceeded or onAuthorLoginFailed to the AndroidManager object.
 * Construction runs onCreate, which sets up a Facebook callback manager and an auth-state
 * listener; the host activity must then forward onActivityResult and onDestroy here. Unity drives
 * it through login, which picks a provider by a numeric type unless a user is already signed in.
 * Each provider callback answers Unity with the user id on success or the error code and message
 * on failure, except device login, which falls back to guest login.
 */
package com.obnovex.library;

import android.app.Activity;
import android.content.Intent;

import com.boomgames.battleoflegion.SDKAgent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenratra.auth.AuthCallBack;
import com.zenratra.auth.AuthStateChangedListener;
import com.zenratra.auth.UpdateUserInfoCallBack;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFUser;
import com.unity3d.player.UnityPlayer;

public class Author {
    /**
     * Host activity handed to the Facebook and Google login calls.
     */
    Activity activity;

    /**
     * Calls onCreate at once, so the callback manager and listener exist before any login call or
     * onActivityResult reaches this object.
     */
    Author(Activity activity){
        this.activity = activity;
        this.onCreate();
    }

    /**
     * Receives activity results through onActivityResult; it is null until onCreate runs, which
     * the constructor guarantees.
     */
    CallbackManager callbackManager;
    /**
     * Kept so onDestroy can remove the same instance that onCreate registered.
     */
    AuthStateChangedListener authStateChangedListener;
    void onCreate(){
        callbackManager = CallbackManager.Factory.create();
        // This callback only logs the outcome; Unity is told only from the AuthCallBack passed in
        // loginWithFaceBook.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Utils.log("FaceBookCallback", "onSuccess " + loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Utils.log("FaceBookCallback", "onCancel ");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Utils.log("FaceBookCallback", "onError " + exception.toString());
                    }
                });

        // The field is assigned inside the call so the stored reference is exactly the registered
        // instance; the listener only logs both users it receives.
        YFAuthAgent.addAuthStateChangedListener(authStateChangedListener = new AuthStateChangedListener() {
            @Override
            public void onStateChanged(final YFUser yfUser, final YFUser yfUser1) {
                Utils.log("Author", "addAuthStateChanged yfUser " + yfUser);
                Utils.log("Author", "addAuthStateChanged yfUser1 " + yfUser1);
            }
        });

        YFAuthAgent.removeAuthStateChangedListener(new AuthStateChangedListener() {
            @Override
            public void onStateChanged(final YFUser yfUser, final YFUser yfUser1) {
                Utils.log("Author", "removeAuthStateChanged yfUser " + yfUser);
                Utils.log("Author", "removeAuthStateChanged yfUser1 " + yfUser1);
            }
        });
    }

      /*
        * 第三方系统登录：0：设备 1：google 2. Facebook 3. 游客登录 4. 用户ID 5. 社交账号
        */
      public void login(int type, String data){
          // An existing session skips provider selection: type and data are ignored and Unity gets
          // the current user id as a success. With no user signed in, a type outside 0 to 5 sends
          // nothing to Unity, so the game gets no reply.
          if(YFAuthAgent.getCurrentUser()==null)
          {
              if (type == 0) {
                  loginWithDevice();
              } else if (type == 1) {
                  loginWithGoogle();
              } else if (type == 2) {
                  loginWithFaceBook();
              } else if (type == 3) {
                  loginWithVisitors();
              } else if (type == 4) {
                  loginWithUserid(data);
              } else if (type == 5) {
                  loginWithSocial(data);
              }
          }
          else {
              Utils.log("Author", "已有账号 " + YFAuthAgent.getUserid());
              // Same success message as a fresh login, so Unity cannot tell a reused session from
              // a new one.
              UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginSucceeded", "" + YFAuthAgent.getUserid());
          }
    }

    public void loginWithSocial(String data){
        // Always passes SType.WEIXIN as the social type, whatever data holds; data and the geo
        // value from SDKAgent are passed through unchanged.
        YFAuthAgent.loginWithSocial(SType.WEIXIN, data, SDKAgent.getGeo(), new AuthCallBack() {
            @Override
            public void onSuccess(YFUser yfUser) {
                Utils.log("Author", "loginSuccess " + yfUser);
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginSucceeded", ""+yfUser.getUserid());
            }

            @Override
            public void onFailed(int code, String msg) {
                Utils.log("Author", "loginFailed " + code + " " + msg);
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginFailed", code+" "+msg);
            }
        });
    }

    public void loginWithUserid(String data){
        // data is passed straight through as the user id; unlike the other paths, neither outcome
        // is logged.
        YFAuthAgent.loginWithUserid(data, new AuthCallBack() {
            @Override
            public void onSuccess(YFUser yfUser) {
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginSucceeded", ""+yfUser.getUserid());
            }

            @Override
            public void onFailed(int code, String msg) {
                // Failure text is the code and message joined by a space, e.g. code 500 with
                // message "timeout" gives "500 timeout".
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginFailed", code+" "+msg);
            }
        });
    }

    public void loginWithDevice(){
        YFAuthAgent.loginWithDevice(SDKAgent.getGeo(), new AuthCallBack() {
            @Override
            public void onSuccess(YFUser yfUser) {
                Utils.log("loginWithDevice", "Success " + yfUser.toString());
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginSucceeded", ""+yfUser.getUserid());
            }

            @Override
            public void onFailed(int code, String msg) {
                Utils.log("loginWithDevice", "Failed " + code + " " + msg);
                // Device failure does not reach Unity directly; the guest flow then sends success
                // or failure, so one login call still yields one reply.
                loginWithVisitors();
            }
        });
    }

    public void loginWithVisitors(){
        YFAuthAgent.createUserid(SDKAgent.getGeo(), new AuthCallBack() {
            @Override
            public void onSuccess(YFUser yfUser) {
                // Guest success prefixes the id, so user id 42 arrives as "Guest42", while the
                // other paths send the bare id.
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginSucceeded", "Guest"+yfUser.getUserid());
            }

            @Override
            public void onFailed(int code, String msg) {
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginFailed", code+" "+msg);
            }
        });
    }

    public void loginWithFaceBook(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // isLoggedIn is only logged; doFBLogin runs whether or not a valid token already exists.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        Utils.log("loginWithFaceBook", "isLoggedIn " + isLoggedIn);
        YFAuthAgent.doFBLogin(activity, SDKAgent.getGeo(), new AuthCallBack() {
            @Override
            public void onSuccess(YFUser yfUser) {
                Utils.log("loginWithFaceBook", "Success " + yfUser.toString());
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginSucceeded", ""+yfUser.getUserid());
            }

            @Override
            public void onFailed(int code, String msg) {
                Utils.log("loginWithFaceBook", "Failed " + code + " " + msg);
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginFailed", code+" "+msg);
            }
        });
    }

    public void loginWithGoogle(){
        // Same reply pattern as the Facebook path: the user id on success, "code message" on
        // failure.
        YFAuthAgent.doGoogleLogin(activity, SDKAgent.getGeo(), new AuthCallBack() {
            @Override
            public void onSuccess(YFUser yfUser) {
                Utils.log("loginWithGoogle", "Success " + yfUser.toString());
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginSucceeded", ""+yfUser.getUserid());
            }

            @Override
            public void onFailed(int code, String msg) {
                Utils.log("loginWithGoogle", "Failed " + code + " " + msg);
                UnityPlayer.UnitySendMessage("AndroidManager", "onAuthorLoginFailed", code+" "+msg);
            }
        });
    }

    /**
     * Neither outcome is sent to Unity; success and failure are only logged.
     */
    public void updateUserInfo(String name,String email,String photoUrl){
        YFAuthAgent.updateUserInfo(name, email, photoUrl, new UpdateUserInfoCallBack() {
            @Override
            public void onUpdateSuccess() {
                Utils.log("Author", "updateUserInfo " );
            }

            @Override
            public void onUpdateFailed(String msg) {
                Utils.log("Author", "onUpdateFailed " + msg);
            }
        });
    }

    /**
     * Must be called from the host activity's onActivityResult so the Facebook callback registered
     * in onCreate receives the login result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    protected void onDestroy(){
        // Calls exitApp first, then removes the listener that onCreate registered.
        YFAuthAgent.exitApp();
        YFAuthAgent.removeAuthStateChangedListener(authStateChangedListener);
    }
}
