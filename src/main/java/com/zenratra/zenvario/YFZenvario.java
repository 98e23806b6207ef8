/*
 * Exposes the ZenvaRioManager singleton through one-line pass-through methods. Every call except
 * getVersion fetches the instance afresh and forwards its arguments unchanged. The listener passed
 * to init is handed to the manager, and the Listener callbacks come from there. getVersion returns
 * a fixed string without touching the manager.
 */
package com.zenratra.zenvario;

import app.zenvario.ZenvaRioManager;

import android.app.Activity;
import android.content.Context;

/**
 * Static facade over the ZenvaRioManager singleton. Only isAble is an instance method, so
 * calling it needs an object.
 */
public class YFZenvario{
    /**
     * Although it is an instance method, it keeps no state, so any YFZenvario object gives the
     * same answer.
     */
    public boolean isAble(){
        return ZenvaRioManager.getInstance().isAble();
    }
    public static String getVersion(){
        return "1.2.0";
    }
    public static void setBundleId(String bundleId){
        ZenvaRioManager.getInstance().setBundleId(bundleId);
    }
    public static void init(Context con, Listener listener){
        ZenvaRioManager.getInstance().init(con, listener);
    }

    public static void register(String username, String idCard){
        ZenvaRioManager.getInstance().register(username, idCard);
    }

    public static void login(String userId){
        ZenvaRioManager.getInstance().login(userId);
    }

    public static boolean isRegistered(){
        return ZenvaRioManager.getInstance().isRegistered();
    }

    public static int maxTime(){
        return ZenvaRioManager.getInstance().getMaxTimeLimit();
    }

    public static int leftTime(){
        return ZenvaRioManager.getInstance().getRemainingTime();
    }

    public static void onResume(){
        ZenvaRioManager.getInstance().resumeSession();
    }

    /**
     * Pause forwards to reportUsedTime, while onResume above forwards to resumeSession; neither
     * does anything else.
     */
    public static void onPause(){
        ZenvaRioManager.getInstance().reportUsedTime();
    }

    public static String getUserId(){
        return ZenvaRioManager.getInstance().getCachedUserId();
    }

    public static String getUserType(){
        return ZenvaRioManager.getInstance().getUserTypeValue();
    }

    public static void loginOut(){
        ZenvaRioManager.getInstance().logout();
    }

    /**
     * exitApp forwards to the manager's reset and does nothing more.
     */
    public static void exitApp(){
        ZenvaRioManager.getInstance().reset();
    }


    public static int maxAmount(){
        return ZenvaRioManager.getInstance().getMaxAmountLimit();
    }

    public static int leftAmount(){
        return ZenvaRioManager.getInstance().getRemainingAmount();
    }

    /**
     * Only asks the manager; nothing is recorded until pay is called.
     */
    public static boolean canPay(int cash){
        return ZenvaRioManager.getInstance().canPay(cash);
    }

    public static void showRealNameDialog(Activity activity){
        ZenvaRioManager.getInstance().showRealNameDialog(activity);
    }

    public static void checkAbled(){
        ZenvaRioManager.getInstance().checkSwitch();
    }

    /**
     * pay records the amount through addAmount without calling canPay first, so callers must check
     * separately.
     */
    public static void pay(int amount){
        ZenvaRioManager.getInstance().addAmount(amount);
    }
}
