/** Stand-in for the account service's AuthCallBack: the outcome of a login. */
package com.zenratra.auth;

import com.zenratra.auth.m.YFUser;

public interface AuthCallBack {
    void onSuccess(YFUser user);

    void onFailed(int code, String message);
}
