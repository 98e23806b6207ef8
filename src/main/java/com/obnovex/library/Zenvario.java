/*
 * Wraps YFZenvario registration, login, payment limits and play time for a Unity game. Building it
 * calls init with a listener that relays registration results and the time-limit exit to the Unity
 * object AndroidManager; the other callbacks only log. The remaining methods pass straight through
 * to YFZenvario, and the host activity must forward resume, pause and destroy.
 */
package com.obnovex.library;

import android.app.Activity;
import android.widget.Toast;

import com.zenratra.zenvario.Listener;
import com.zenratra.zenvario.YFZenvario;
import com.unity3d.player.UnityPlayer;

public class Zenvario {
    Activity activity;

    Zenvario(Activity activity) {
        this.activity = activity;

        onCreate();
    }


    void onCreate() {
        YFZenvario.init(activity, new Listener() {
            @Override
            public void regSuccess(String userId) {
                Utils.log("Zenvario", "regSuccess");
                UnityPlayer.UnitySendMessage("AndroidManager", "onZenvarioRegCallBack", "success");
            }

            @Override
            public void regError(final String msg) {
                Utils.log("Zenvario", "regError: " + msg);
                // The toast is posted with runOnUiThread so it is shown on the UI thread. The
                // Unity message right after it is sent without waiting for the toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
                    }
                });
                // Unity gets only "error"; the message text goes only to the log and the toast.
                UnityPlayer.UnitySendMessage("AndroidManager", "onZenvarioRegCallBack", "error");
            }

            @Override
            public void loginSuccess() {
                Utils.log("Zenvario", "loginSuccess");
            }

            @Override
            public void loginError(String message) {
                Utils.log("Zenvario", "loginError: " + message);
            }

            @Override
            public void loginOut() {
                Utils.log("Zenvario", "loginOut:");
            }

            @Override
            public void checkSuccess(boolean isAble) {
                Utils.log("Zenvario", "checkSuccess: " + "isAble => " + isAble);
            }

            @Override
            public void checkError(String message) {
                Utils.log("Zenvario", "checkError: " + message);
            }

            @Override
            public void exit() {
                // Unity receives an empty string here, and nothing on the Java side closes the app
                // in this callback.
                UnityPlayer.UnitySendMessage("AndroidManager", "onZenvarioTimeArrivalCallBack", "");
            }

            @Override
            public void dialogDismiss() {
                Utils.log("Zenvario", "dialogDismiss: 用户没有进行实名注册! ");
            }
        });
        // An unregistered user only causes a log line; the dialog appears only when
        // showRealNameView is called.
        if (!isRegistered()) {
            Utils.log("Zenvario", "showRealNameDialog 开始实名注册");
        }
        Utils.log("Zenvario", "userId " + YFZenvario.getUserId());
    }

    protected void register(String username, String identity) {
        YFZenvario.register(username, identity);
    }

    protected boolean isRegistered() {
        return YFZenvario.isRegistered();
    }

    protected void showRealNameView() {
        YFZenvario.showRealNameDialog(activity);
    }

    protected void login(String userId) {
        YFZenvario.login(userId);
    }

    protected void loginOut() {
        YFZenvario.loginOut();
    }

    protected void pay(int price) {
        YFZenvario.pay(price);
    }

    protected boolean canPay(int price) {
        return YFZenvario.canPay(price);
    }

    protected int getMaxAmount() {
        return YFZenvario.maxAmount();
    }

    protected int getLeftAmount() {
        return YFZenvario.leftAmount();
    }

    protected int getMaxTime() {
        return YFZenvario.maxTime();
    }

    protected int getLeftTime() {
        return YFZenvario.leftTime();
    }

    protected void onResume() {
        YFZenvario.onResume();
    }

    protected void onPause() {
        YFZenvario.onPause();
    }

    /**
     * Destroy maps to exitApp, not to a lifecycle-named YFZenvario method.
     */
    protected void onDestroy() {
        YFZenvario.exitApp();
    }


}
