package com.zenratra.social;

import com.zenratra.auth.m.SType;

/**
 * Outcome of a social login started by SocialLogin.login.
 */
public interface LoginCallback {
    void onSuccess(SocialUser user);

    void onCancel(SType type);

    void onError(SType type, int code, String message);
}
