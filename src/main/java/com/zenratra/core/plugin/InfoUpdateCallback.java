/*
 * A callback with no arguments; GeoUtils.updateGeo calls it after storing the area code.
 */
package com.zenratra.core.plugin;

public interface InfoUpdateCallback {
    void onCall();
}
