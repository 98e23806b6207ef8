/** Stand-in for the ad SDK's AdListener: told of each ad's load, show, reward and close. */
package com.boomgames.battleoflegion;

import com.boomgames.battleoflegion.ads.model.AdBase;

public interface AdListener {
    void onAdLoadSucceeded(AdBase adBase);

    void onAdNoFound(AdBase adBase);

    void onAdError(AdBase adBase, String error, Exception e);

    void onAdShow(AdBase adBase);

    void onRewarded(AdBase adBase);

    void onAdClosed(AdBase adBase);

    void onAdClicked(AdBase adBase);
}
