/** Stand-in for the account service's UpdateUserInfoCallBack: the outcome of updateUserInfo. */
package com.zenratra.auth;

public interface UpdateUserInfoCallBack {
    void onUpdateSuccess();

    void onUpdateFailed(String msg);
}
