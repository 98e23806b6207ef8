/** Stand-in for the account service's AuthStateChangedListener: hears each change of the current user. */
package com.zenratra.auth;

import com.zenratra.auth.m.YFUser;

public interface AuthStateChangedListener {
    void onStateChanged(YFUser oldUser, YFUser newUser);
}
