/*
 * Tests how the activity shows ads and forwards analytics calls. The ad and analytics classes
 * record what they receive in static fields, so beforeStart empties those fields before each
 * activity starts. Every ad shown adds one Adjust event whose callback parameters describe it, and
 * results for Unity are read from UnityPlayer.messages. SDKAgent.reset() clears the loaded ads,
 * which puts each placement on its "nothing to show" path.
 */
package com.obnovex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.boomgames.battleoflegion.SDKAgent;
import com.bytedance.applog.AppLog;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AdsTest extends AppTest {

    @Override
    protected void beforeStart() {
        SDKAgent.reset();
        Adjust.events.clear();
        MobclickAgent.events.clear();
        AppLog.events.clear();
        AppLog.config = null;
        AppLog.userUniqueId = null;
        Utils.logEnable = true;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private List<ShadowLog.LogItem> logs(String tag) {
        return ShadowLog.getLogsForTag("ObnoVex/" + tag);
    }

    @Test
    public void showAdsRewardsAndTracksEachShownVideo() throws Exception {
        // The page and the token set here come back as ad_page and as the Adjust event's token.
        activity.setAdPage("level2");
        activity.setLtvToken("tok");
        activity.showAds();
        // Each await takes its message out of the list, so the second showAds() below needs a
        // fresh reward message.
        assertEquals("standin", await("onShowAdsSuccessCallBack"));
        assertEquals("standin", await("onShowAdsRewardCallBack"));
        assertEquals("standin", await("onShowAdsClosedCallBack"));
        AdjustEvent event = Adjust.events.get(0);
        Map<String, String> parameters = event.callbackParameters;
        assertEquals("tok", event.eventToken);
        assertEquals("video", parameters.get("ad_adtype"));
        assertEquals("standin", parameters.get("ad_adnet"));
        assertEquals("level2", parameters.get("ad_page"));
        assertEquals("1", parameters.get("ad_event"));
        // ad_date is in seconds since the epoch, and it must be within 60 s of now.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(now - Long.parseLong(parameters.get("ad_date"))) < 60);

        activity.showAds();
        assertEquals("standin", await("onShowAdsRewardCallBack"));
        // Each shown video gets its own ad_pid.
        assertNotEquals(parameters.get("ad_pid"), Adjust.events.get(1).callbackParameters.get("ad_pid"));

        SDKAgent.reset();
        activity.showAds();
        assertEquals("No video to show!", ShadowToast.getTextOfLatestToast());
        // With nothing loaded, showAds only shows a toast, so the count of Adjust events stays at
        // 2.
        assertEquals(2, Adjust.events.size());
    }

    @Test
    public void placementsShowHideAndToastWhenNothingLoaded() {
        // Starting the activity produces seven load successes. After the six placements are shown
        // the count is 13, so each show loads one more ad (7 + 6).
        assertEquals(7, Collections.frequency(UnityPlayer.messages, "onAdLoadSucceeded:standin"));
        AdSdk ads = activity.adSDK;
        ads.setNative(true, 300, 200);
        ads.setBanner(true);
        ads.showInterstitial(1);
        ads.setIcon(true, 0, 0, 64, 64);
        ads.showOffer();
        ads.showMore();
        ads.setNative(false, 0, 0);
        ads.setBanner(false);
        ads.setIcon(false, 0, 0, 0, 0);
        List<String> types = new ArrayList<>();
        for (AdjustEvent event : Adjust.events) {
            types.add(event.callbackParameters.get("ad_adtype"));
        }
        // Six events come from nine calls, so the three hide calls add no Adjust event; events
        // stay in the order the ads were shown.
        assertEquals(Arrays.asList("native", "banner", "interstitial", "icon", "offer", "more"), types);
        // One closed message comes for each of the six placements shown.
        assertEquals(6, Collections.frequency(UnityPlayer.messages, "onShowAdsClosedCallBack:standin"));
        assertEquals(13, Collections.frequency(UnityPlayer.messages, "onAdLoadSucceeded:standin"));
        ads.setLevel(12);
        assertEquals(12, SDKAgent.level);

        SDKAgent.reset();
        ads.setNative(true, 300, 200);
        // With nothing loaded, each placement shows its own toast text instead of an ad.
        assertEquals("No Native to show!", ShadowToast.getTextOfLatestToast());
        ads.setBanner(true);
        assertEquals("No Banner to show!", ShadowToast.getTextOfLatestToast());
        ads.showInterstitial(1);
        assertEquals("No Interstitial Data!", ShadowToast.getTextOfLatestToast());
        ads.setIcon(true, 0, 0, 64, 64);
        assertEquals("no icon data", ShadowToast.getTextOfLatestToast());
        ads.showOffer();
        assertEquals("No Offer to show!", ShadowToast.getTextOfLatestToast());
        ads.showMore();
        assertEquals("No More to show!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyExitDialog() {
        activity.onBackPressed();
        // Neither button closes the app right away: idle() runs the work the click posted before
        // isFinishing() is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adgustLtvTracksTheKey() throws Exception {
        activity.AdgustLTV("tok9", "purchase");
        // The token becomes the key, and the second argument is stored under "key".
        assertEquals(Collections.singletonMap("key", "purchase"), SDKAgent.events.get("tok9"));
    }

    @Test
    public void umengEventKeepsItsFields() {
        // The three trailing arguments map, in order, to fun_view, btn_position and other_content.
        activity.umengEvent("shop_click", "shop", "top", "gold");
        Map<String, Object> event = MobclickAgent.events.get("shop_click");
        assertEquals("shop", event.get("fun_view"));
        assertEquals("top", event.get("btn_position"));
        assertEquals("gold", event.get("other_content"));
    }

    @Test
    public void appLogSettingsAndEvents() throws Exception {
        // initAppLog sets the app id, turns autoStart on, and puts 8 under the header key "level".
        activity.initAppLog("1234", "game");
        assertEquals("1234", AppLog.config.appId);
        assertTrue(AppLog.config.autoStart);
        assertEquals(8, AppLog.headerInfo.get("level"));
        activity.setUserId("u7");
        assertEquals("u7", AppLog.userUniqueId);
        activity.eventV3("level_up", "{\"level\":3}");
        assertEquals(3, AppLog.events.get("level_up").getInt("level"));
        // A string that is not valid JSON records no event, and no exception reaches the test.
        activity.eventV3("broken", "{level");
        assertFalse(AppLog.events.containsKey("broken"));
        activity.eventAdClick("ad9", "0.5", "shop");
        // The third argument of eventAdClick becomes place_name of the ad_button_click event.
        assertEquals("shop", AppLog.events.get("ad_button_click").getString("place_name"));
    }

    @Test
    public void installTrackingNeedsPlayServices() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The missing-package exception is only printed, so System.err is captured to see it; the
        // finally block restores it so later output is printed normally.
        System.setErr(new PrintStream(printed, true));
        try {
            activity.trackInstallationGAID();
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("NameNotFoundException"));
        assertTrue(logs("----AppInstall adid").isEmpty());

        // Once the Play Services package is registered, the tracked id is logged and matches what
        // AdvertisingIdClient returns.
        install("com.google.android.gms");
        activity.trackInstallationGAID();
        String id = AdvertisingIdClient.getGoogleAdId(activity);
        assertEquals(id, logs("----AppInstall adid").get(0).msg);
    }

    @Test
    public void reviewFlowNeedsPlayStore() {
        activity.showCommnetView();
        // Without the Play Store package, only the "failure " line is logged and no review request
        // is made.
        assertEquals("failure ", logs("showCommnetView").get(0).msg);
        assertTrue(logs("requestReviewFlow").isEmpty());

        install("com.android.vending");
        activity.showCommnetView();
        // With the package present, the request and the launch are each logged as successful.
        assertEquals("success ", logs("requestReviewFlow").get(0).msg);
        assertEquals("success ", logs("launchReviewFlow").get(0).msg);
    }
}
