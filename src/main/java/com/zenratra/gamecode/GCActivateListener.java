/*
 * Callback for an activation: completion with the key, or an error.
 */
package com.zenratra.gamecode;

public interface GCActivateListener {

    void onCompleted(String cdkey);

    void onError(String cdkey, int errcode, String extra);
}
