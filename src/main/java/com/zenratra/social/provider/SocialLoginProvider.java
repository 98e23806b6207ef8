package com.zenratra.social.provider;

import android.app.Activity;
import android.content.Intent;

import com.zenratra.social.LoginCallback;

/**
 * 第三方平台
 */
public interface SocialLoginProvider {
    /**
     * 在Activity .onActivityResult中调用
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 第三方登陆
     *
     * @param activity
     * @param loginCallback
     */
    void login(Activity activity, LoginCallback loginCallback);

    /**
     * 退出登陆
     *
     * @return
     */
    boolean logout();
}
