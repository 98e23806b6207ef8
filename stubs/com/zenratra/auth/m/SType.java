/** Stand-in for the account service's SType: the social providers an account can come from. */
package com.zenratra.auth.m;

public enum SType {
    FACEBOOK, GOOGLE, WEIXIN
}
