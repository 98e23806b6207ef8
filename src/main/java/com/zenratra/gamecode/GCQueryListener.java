/*
 * Callback for a query: a list of GC.GameCode, or an error code.
 */
package com.zenratra.gamecode;

import com.zenratra.gamecode.p.GC;

import java.util.List;

public interface GCQueryListener {

    void onCompleted(List<GC.GameCode> codes);

    void onFailed(int errcode, String extra);
}
