/**
 * Stand-in for the ad SDK's SDKAgent: loads one ad of each kind, shows it through the listener,
 * loads the next, keeps tracked events and the values it is given. reset() empties it.
 */
package com.boomgames.battleoflegion;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.boomgames.battleoflegion.ads.model.AdBase;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class SDKAgent {
    private static final String TAG = "SDKAgent";
    /** Loaded ads and ads on screen (banner, native, icon), by kind. */
    static final Map<String, AdBase> loaded = new HashMap<>();
    static final Map<String, AdBase> shown = new HashMap<>();
    /** Tracked events: token -> parameters. */
    public static final Map<String, Map<String, String>> events = new LinkedHashMap<>();
    public static boolean debug;
    public static int level;
    /** Last lifecycle call ("onCreate", "onResume", "onPause", "onDestroy"). */
    public static String state;
    static AdListener adListener;
    static TaskActiveListener taskActiveListener;
    static GDPRListener gdprListener;
    static int count;

    /** Empties the stand-in: no ads loaded or shown, no events, values back to their start. */
    public static void reset() {
        loaded.clear();
        shown.clear();
        events.clear();
        debug = false;
        level = 0;
        state = null;
        count = 0;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static void setTaskActivedListener(TaskActiveListener listener) {
        taskActiveListener = listener;
    }

    public static void setGDPRListener(GDPRListener listener) {
        gdprListener = listener;
    }

    public static void onCreate(Activity activity) {
        state = "onCreate";
    }

    public static void onResume(Activity activity) {
        state = "onResume";
    }

    public static void onPause(Activity activity) {
        state = "onPause";
    }

    public static void onDestroy(Activity activity) {
        state = "onDestroy";
    }

    public static void onLoadAds(Activity activity) {
        for (String type : new String[]{"video", "interstitial", "banner", "native", "icon", "offer", "more"}) {
            load(type);
        }
    }

    private static void load(String type) {
        AdBase ad = new AdBase();
        ad.type = type;
        ad.name = "standin";
        ad.adId = type + "_" + (++count);
        loaded.put(type, ad);
        Log.i(TAG, "loaded " + ad.adId);
        adListener.onAdLoadSucceeded(ad);
    }

    /** Shows the loaded ad of this kind; a full-screen one closes at once, a view stays until hidden. */
    private static void show(String type, String page, boolean stays) {
        AdBase ad = loaded.remove(type);
        ad.page = page;
        adListener.onAdShow(ad);
        if (type.equals("video")) {
            adListener.onRewarded(ad);
        }
        if (stays) {
            hide(type);
            shown.put(type, ad);
        } else {
            adListener.onAdClosed(ad);
        }
        load(type);
    }

    private static void hide(String type) {
        AdBase ad = shown.remove(type);
        if (ad != null) {
            adListener.onAdClosed(ad);
        }
    }

    public static String getGeo() {
        return Locale.getDefault().getCountry();
    }

    public static void setLevel(int levelNum) {
        level = levelNum;
    }

    public static void trackEvent(String token, Map<String, String> map) {
        Log.i(TAG, "trackEvent " + token + " " + map);
        events.put(token, new HashMap<>(map));
    }

    public static boolean hasVideo(String page) {
        return loaded.containsKey("video");
    }

    public static void showVideo(String page) {
        show("video", page, false);
    }

    public static boolean hasInterstitial(String page) {
        return loaded.containsKey("interstitial");
    }

    public static void showInterstitial(String page, int type) {
        show("interstitial", page, false);
    }

    public static boolean hasBanner(String page) {
        return loaded.containsKey("banner");
    }

    public static void showBanner(Activity activity, int gravity) {
        show("banner", null, true);
    }

    public static void hideBanner(Activity activity) {
        hide("banner");
    }

    public static boolean hasNative(String page) {
        return loaded.containsKey("native");
    }

    public static void showNative(Activity activity, int width, int height, int x, int y, String page) {
        show("native", page, true);
    }

    public static void hideNative(Activity activity) {
        hide("native");
    }

    public static boolean hasIcon() {
        return loaded.containsKey("icon");
    }

    public static void showIcon(Activity activity, int x, int y, int width, int height, Object listener) {
        show("icon", null, true);
    }

    public static void hideIcon(Activity activity) {
        hide("icon");
    }

    public static boolean hasOffer() {
        return loaded.containsKey("offer");
    }

    public static void showOffer() {
        show("offer", null, false);
    }

    public static boolean hasMore() {
        return loaded.containsKey("more");
    }

    public static void showMore() {
        show("more", null, false);
    }

    public static void showExit(Activity activity, ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listener.onExit())
                .setNegativeButton("No", (dialog, which) -> listener.onNo())
                .show();
    }

    public static void exit(Activity activity) {
        activity.finish();
    }
}
