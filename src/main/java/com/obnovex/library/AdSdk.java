/*
 * Bridges a Unity game to the SDKAgent ad SDK. Building it registers the listeners and starts ad
 * loading. The game then calls the show and hide methods, which check whether an ad is available
 * for the current page and either show it or show a toast. Ad events come back through adListener
 * and are relayed to the Unity object AndroidManager, and each shown ad is also reported to
 * Adjust. curPage is shared state that scopes most availability checks, and the host activity must
 * forward resume, pause and destroy.
 */
package com.obnovex.library;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.boomgames.battleoflegion.AdListener;
import com.boomgames.battleoflegion.ExitListener;
import com.boomgames.battleoflegion.GDPRListener;
import com.boomgames.battleoflegion.SDKAgent;
import com.boomgames.battleoflegion.TaskActiveListener;
import com.boomgames.battleoflegion.ads.model.AdBase;
import com.zenratra.analytics.utils.YiException;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ConcurrentHashMap;

public class AdSdk {


    /**
     * Context for every SDKAgent call that needs one and for the toasts.
     */
    Activity activity;
    /**
     * Placement key passed to the native, banner, interstitial and video checks and shows; it
     * stays "main" until setPage changes it. The icon, offer and more checks do not use it.
     */
    String curPage = "main";
    /**
     * adjustLTV reads this each time it builds an event, so setLtvToken only affects events
     * tracked after it is called.
     */
    String ltvToken = "ADJUST_EVENT_TOKEN";

    /**
     * onCalls onCreate at once. The listener fields below are already assigned by then, because
     * Java runs field initializers before the constructor body.
     */
    AdSdk(Activity activity) {
        this.activity = activity;

        onCreate();
    }

    protected void onCreate() {
        SDKAgent.setDebug(Utils.logEnable);

        // The listeners are registered before SDKAgent.onCreate and onLoadAds, so they are in
        // place before ad loading begins.
        SDKAgent.setAdListener(adListener);
        SDKAgent.setTaskActivedListener(taskActiveListener);
        SDKAgent.setGDPRListener(gdprListener);
        SDKAgent.onCreate(activity);
        SDKAgent.onLoadAds(activity);

        Utils.log("Author", "countryCode "+SDKAgent.getGeo());
    }

    public void setLtvToken(String token){
        log("setLtvToken "+token);
        ltvToken = token;
    }

    /**
     * Reports one ad impression to Adjust. Null fields of the AdBase are replaced in place with
     * empty strings, so every callback parameter gets a value. ad_event is always "1" and ad_date
     * is in whole seconds, for example 12,345,678 ms becomes "12345". Any exception is printed and
     * swallowed, so a tracking failure does not escape the ad callback.
     */
    void adjustLTV(AdBase base){
        try{
            if(base.type==null){
                base.type = "";
            }
            if(base.page==null){
                base.page = "";
            }
            if(base.name==null){
                base.name = "";
            }
            if(base.adId==null){
                base.adId = "";
            }

            AdjustEvent event = new AdjustEvent(ltvToken);
            event.addCallbackParameter("ad_pid",base.adId);
            event.addCallbackParameter("ad_adtype", base.type);
            event.addCallbackParameter("ad_adnet", base.name);
            event.addCallbackParameter("ad_page",base.page);
            event.addCallbackParameter("ad_event","1");
            event.addCallbackParameter("ad_date",""+(int)(System.currentTimeMillis()/1000));

            Adjust.trackEvent(event);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setPage(String page){
        log("[setPage] "+page);
        this.curPage = page;
    }

    /**
     * Wraps the key in a map under the entry "key" and sends it through SDKAgent.trackEvent with
     * the caller's token. Unlike adjustLTV, this lets YiException reach the caller.
     */
    public void adgustLTV(String token,String key) throws YiException {
        log("[adgustLTV] key " + key);
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        map.put("key",key);
        SDKAgent.trackEvent(token,map);
    }

    public void setNative(boolean isShow,int x,int y){
        // x and y are logged as width and height but are passed to showNative as its first two
        // arguments, followed by -1, 0 and the current page.
        log("[setNative] isShow "+isShow+" width "+x+" height "+y);
        if(isShow){
            if(SDKAgent.hasNative(curPage)){
                SDKAgent.showNative(activity,x,y,-1,0,curPage);
            }else{
                Toast.makeText(activity,"No Native to show!",Toast.LENGTH_SHORT).show();
            }
        }else{
            SDKAgent.hideNative(activity);
        }
    }

    public void setBanner(boolean isShow){
        log("[setBanner] isShow "+isShow);
        // Hiding skips the availability check; showing needs a banner for curPage. For example,
        // isShow=false always calls hideBanner, while isShow=true with no banner only shows the
        // toast.
        if(!isShow || SDKAgent.hasBanner(curPage)){
            if(isShow){
                SDKAgent.showBanner(activity, Gravity.BOTTOM);
            }else{
                SDKAgent.hideBanner(activity);
            }
        }else{
            Toast.makeText(activity,"No Banner to show!",Toast.LENGTH_SHORT).show();
        }

    }

    public void setLevel(int level){
        log("[setLevel] levelNum "+level);
        SDKAgent.setLevel(level);
    }

    public void showInterstitial(int type){
        log("[showInterstitial] type "+type);
        // type is passed to SDKAgent unchanged.
        if(SDKAgent.hasInterstitial(curPage)){
            SDKAgent.showInterstitial(curPage,type);
        }else{
            Toast.makeText(activity,"No Interstitial Data!",Toast.LENGTH_SHORT).show();
        }
    }

    public void setIcon(boolean isShow,int x,int y,int width,int height){
        log("[setIcon] isShow "+isShow);
        // The availability check covers both branches, so with no icon data even a hide request
        // only shows the toast.
        if(SDKAgent.hasIcon()){
            if(isShow){
                SDKAgent.showIcon(activity,x, y, width, height,null);
            }else{
                SDKAgent.hideIcon(activity);
            }
        }else{
            Toast.makeText(activity,"no icon data",Toast.LENGTH_SHORT).show();
        }
    }

    public void showVideo(){
        log("[showVideo]");
        if(SDKAgent.hasVideo(curPage)){
            SDKAgent.showVideo(curPage);
        }else{
            Toast.makeText(activity,"No video to show!",Toast.LENGTH_SHORT).show();
        }
    }

    public void showOffer(){
        log("[showOffer]");

        if(SDKAgent.hasOffer()){
            SDKAgent.showOffer();
        }else{
            Toast.makeText(activity,"No Offer to show!",Toast.LENGTH_SHORT).show();
        }
    }

    public void showMore(){
        log("[showMore]");
        if(SDKAgent.hasMore()){
            SDKAgent.showMore();
        }else{
            Toast.makeText(activity,"No More to show!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The reward callback only logs and sends nothing to Unity.
     */
    TaskActiveListener taskActiveListener = new TaskActiveListener() {
        @Override
        public void onReward(Context context, int value) {
            log("[onReward] "+value);
        }
    };

    GDPRListener gdprListener = new GDPRListener() {
        @Override
        public void agree() {

        }

        @Override
        public void disagree() {

        }
    };

    /**
     * Shows the SDK's exit prompt. Only the confirm branch calls SDKAgent.exit; declining just
     * logs.
     */
    public void onBackPressed(){
        SDKAgent.showExit(activity, new ExitListener(){

            @Override
            public void onExit() {
                log("[onBackPressed] onExit");
                SDKAgent.exit(activity);
            }

            @Override
            public void onNo() {
                log("[onBackPressed] onNo");
            }
        });
    }

    /**
     * The host activity must call these three from its own lifecycle callbacks; each one only
     * forwards to SDKAgent.
     */
    protected void onResume() {
        SDKAgent.onResume(activity);
    }

    protected void onPause() {
        SDKAgent.onPause(activity);
    }

    protected void onDestroy() {
        SDKAgent.onDestroy(activity);
    }

    /**
     * Relays ad events to the Unity GameObject "AndroidManager" by method name, with adBase.name
     * as the string argument. onAdNoFound only logs.
     */
    AdListener adListener = new AdListener() {

        @Override
        public void onAdLoadSucceeded(AdBase adBase) {
            log("[onAdLoadSucceeded],"+adBase.type+","+adBase.name+","+adBase.page+","+adBase.adId);
            UnityPlayer.UnitySendMessage("AndroidManager", "onAdLoadSucceeded", adBase.name);
        }

        @Override
        public void onAdNoFound(AdBase adBase) {
            log("[onAdNoFound]");
        }

        @Override
        public void onAdError(AdBase adBase, String error, Exception e) {
            log("[onAdError] "+error+","+adBase.type+","+adBase.name+","+adBase.page+","+adBase.adId);
            UnityPlayer.UnitySendMessage("AndroidManager", "onShowAdsFailedCallBack", adBase.name);
        }

        @Override
        public void onAdShow(AdBase adBase) {
            log("[onAdShow] ,"+adBase.type+","+adBase.name+","+adBase.page+","+adBase.adId);
            UnityPlayer.UnitySendMessage("AndroidManager", "onShowAdsSuccessCallBack", adBase.name);
            // Only shown ads are reported to Adjust; loads, errors, clicks, closes and rewards are
            // not.
            adjustLTV(adBase);
        }

        @Override
        public void onRewarded(AdBase adBase) {
            log("[onRewarded] ,"+adBase.type+","+adBase.name+","+adBase.page+","+adBase.adId);
            UnityPlayer.UnitySendMessage("AndroidManager", "onShowAdsRewardCallBack", adBase.name);
        }

        @Override
        public void onAdClosed(AdBase adBase) {
            log("[onAdClosed] "+adBase.type+","+adBase.name+","+adBase.page+","+adBase.adId);
            UnityPlayer.UnitySendMessage("AndroidManager", "onShowAdsClosedCallBack", adBase.name);
        }

        @Override
        public void onAdClicked(AdBase adBase) {
            log("[onAdClicked] "+adBase.type+","+adBase.name+","+adBase.page+","+adBase.adId);
            UnityPlayer.UnitySendMessage("AndroidManager", "onShowAdsClickedCallBack", adBase.name);
        }
    };

    public void log(String s) {
        Utils.log("AdSdk", s);
    }
}
