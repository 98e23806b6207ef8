package com.zenratra.social;

import com.zenratra.auth.m.SType;

/**
 * A user signed in through a social provider.
 */
public class SocialUser {
    public SType type;
    public String userId;
    public String name;
    /** The provider's credential: FacebookTokenHolder or GoogleAccountHolder. */
    public Object tokenHolder;
}
