/*
 * Routes social sign-in requests to a Facebook or Google provider singleton chosen by SType, and
 * keeps the most recently chosen one in a static field. getProvider picks or reuses that provider
 * only when the matching SDK class is reported present, and records each provider it hands out in
 * a list. onActivityResult forwards results to every provider in that list, so a login must have
 * gone through getProvider before its result arrives. isLoggedIn signs out the current user's
 * channel, or every recorded channel when there is no user with a type.
 */
package com.zenratra.social;

import android.app.Activity;
import android.content.Intent;

import com.zenratra.social.provider.SocialLoginProvider;
import com.zenratra.social.facebook.FacebookLogin;
import com.zenratra.social.google.GoogleLogin;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.SType;
import com.zenratra.auth.m.YFUser;
import com.zenratra.t.ClassExistence;
import com.zenratra.utils.DLog;

import java.util.ArrayList;
import java.util.List;

public class SocialLogin {
    private static String logTag = "[SocialLogin] ";

    /**
     * 最近的一次登陆的渠道
     */
    private static SocialLoginProvider currentProvider;
    /**
     * 登陆提供者集合
     */
    private static List<SocialLoginProvider> loginProviders;

    /**
     * Returns null when the type is neither FACEBOOK nor GOOGLE, or when its SDK class is missing;
     * in both cases currentProvider is reset to null as a side effect. A provider of the right
     * class that is already held is reused without checking the SDK again.
     */
    private static SocialLoginProvider getProvider(SType type)
    {
        switch (type)
        {

            case FACEBOOK:
                if (currentProvider == null || !(currentProvider instanceof FacebookLogin))
                {
                    // FacebookLogin is only touched once the SDK's LoginManager class is reported
                    // present, so an app without the SDK gets a null provider and an error log
                    // instead.
                    if(ClassExistence.checkClass("com.facebook.login.LoginManager")){
                        currentProvider = FacebookLogin.getInstance();
                    }else {
                        DLog.e(logTag + "App has not integrated 'facebook-login' SDK");
                        currentProvider = null;
                        // The break leaves the switch before the debug log below, which would
                        // otherwise dereference the null provider.
                        break;
                    }
                }
                if(DLog.isDebug())
                    DLog.d(logTag + "getLoginInstance FACEBOOK " + currentProvider.hashCode());
                break;
            case GOOGLE:
                if (currentProvider == null || !(currentProvider instanceof GoogleLogin))
                {
                    if(ClassExistence.checkClass("com.google.android.gms.auth.api.signin.GoogleSignIn")){
                        currentProvider = GoogleLogin.getInstance();
                    }else {
                        DLog.e(logTag + "App has not integrated google 'play-services-auth' SDK");
                        currentProvider = null;
                        break;
                    }
                }
                if(DLog.isDebug())
                    DLog.d(logTag + "getLoginInstance GOOGLE " + currentProvider.hashCode());
                break;
            default:
                currentProvider = null;
        }
        // 添加到渠道列表
        if (currentProvider != null)
        {
            if (loginProviders == null)
            {
                loginProviders = new ArrayList<>();
            }
            // Providers are singletons, so this check keeps one list entry per channel across
            // repeated logins, and onActivityResult reaches each provider once.
            if (!loginProviders.contains(currentProvider))
            {
                loginProviders.add(currentProvider);
            }
        }
        return currentProvider;
    }

    /**
     * 在Activity#onActivityResult中触发
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // There is nothing to dispatch until getProvider has returned a provider at least once.
        if(loginProviders == null) return;
        for (SocialLoginProvider provider : loginProviders)
        {
            // Each provider filters for itself: GoogleLogin reacts only to its own request code,
            // and FacebookLogin only after a login has created its callback manager.
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 发起第三方渠道登陆
     *
     * @param activity
     * @param type
     * @param loginCallback
     */
    public static void login(Activity activity, SType type, LoginCallback loginCallback)
    {
        currentProvider = getProvider(type);
        if(currentProvider != null)  DLog.d(logTag + "login Instace " + currentProvider.hashCode());
        if(currentProvider == null){
            // Error code 3 covers both an unknown type and a missing SDK, because getProvider
            // returns null for either.
            if(loginCallback != null) loginCallback.onError(type, 3, "The SType is not supported");
            return;
        }else{
            currentProvider.login(activity, loginCallback);
        }
    }

    /**
     * 退出当前用户所在渠道的登陆，没有当前用户时退出所有登陆过的渠道
     *
     * @return
     */
    public static boolean isLoggedIn()
    {
        // Signs out rather than querying. When the current user has a type, only that channel's
        // provider logs out and its result is returned; if that type maps to no provider, the call
        // still returns true.
        YFUser user = YFAuthAgent.getCurrentUser();
        if (user != null && user.getStype() != null)
        {
            // getProvider also replaces currentProvider here, so the provider used by the last
            // login may change.
            SocialLoginProvider provider = getProvider(user.getStype());
            if(provider != null) return provider.logout();
            return true;
        }
        // 循环登陆渠道，退出没退出的账号
        if(loginProviders == null){
            // If no provider was ever handed out, there is nothing to sign out, and that counts as
            // success.
            return true;
        }
        try
        {
            for (SocialLoginProvider provider : loginProviders)
            {
                // Individual logout results are ignored. Only an exception from a provider ends
                // the loop early and makes the call return false, and later providers are then
                // left signed in.
                provider.logout();
            }
            return true;
        }
        catch (Exception e)
        {
            DLog.e(e);
            return false;
        }
    }


}
