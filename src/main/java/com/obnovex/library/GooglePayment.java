/*
 * Wraps a Google Play Billing helper library for a Unity game. It holds the in-app product ids,
 * builds the billing and purchase-verification helpers, starts purchases, and turns the helpers'
 * callbacks into log lines, toasts and UnitySendMessage calls to "AndroidManager". The instance
 * registers itself for setup, product-query, consume, unconsumed-order and history callbacks, and
 * for verification results; purchase results go through the separate onPurchaseFinishedListener
 * field. Calls must follow an order: setInAppSKUIDS before initSDK, which passes the current id
 * array on, and initSDK before purchaseInApp or purchaseSubs, which otherwise dereference a null
 * googleBillingUtil. currentPurchaseSKU links purchaseInApp to the failure handler.
 */
package com.obnovex.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;
import com.ralvodex.sdk.purchase.GoogleBillingUtil;
import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.VerifyPurchaseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GooglePayment implements GoogleBillingUtil.OnStartSetupFinishedListener, GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnConsumeFinishedListener, GoogleBillingUtil.OnQueryUnConsumeOrderListener, VerifyPurchaseUtil.OnVerifyPurchaseListener,
        GoogleBillingUtil.OnQueryHistoryPurchaseListener, GoogleBillingUtil.OnQuerySubValidListener {

    Activity activity = null;

    // 定义使用的变量
    private List<Purchase> subPurchaseList;//查询到的订阅商品信息
    private List<Purchase> inappPurchaseList;//查询到的消耗商品信息
    private String[] inAppSKUS;

    // 自定义参数
    boolean mAutoConsumeEnabled = true;//自动消耗模式，默认开启
    boolean autoVerifyAble = true;//自动验证模式，默认开启

    /**
     * Overwritten by each purchaseInApp call, so only the most recent in-app purchase is tracked.
     * onPurchaseFailed reads it to find an item that is already owned.
     */
    private String currentPurchaseSKU = "";

    // 定义对象
    GoogleBillingUtil googleBillingUtil = null;
    VerifyPurchaseUtil verifyPurchaseUtil = null;

    GooglePayment(Activity activity) {
        this.activity = activity;
    }

    // 设置inapp商品ID
    public void setInAppSKUIDS(String[] ids) {
        // Copies the ids into a new array, so later changes to the caller's array don't change
        // what initSDK passes on. A null argument throws NullPointerException here.
        inAppSKUS = new String[ids.length];

        for (int i = 0; i < ids.length; i++) {
            inAppSKUS[i] = ids[i];
        }
    }

    // 初始化 SDK
    public void initSDK() {

        // Built before the billing helper because it is handed to that helper through
        // setAutoVerifyPurchase when autoVerifyAble is true. Its results arrive at onVerifyFinish
        // and onVerifyError.
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance().setMaxVerifyTime(15).setOnVerifyPurchaseListener(this).build(this.activity);
        // Subscription ids are an empty array, and in-app ids come from setInAppSKUIDS. When
        // autoVerifyAble is false, null is passed instead of the verifier, so purchases are
        // verified by hand in onPurchaseFinishedListener.
        googleBillingUtil = GoogleBillingUtil.getInstance().setDebugAble(Utils.logEnable).setAutoConsumeAsync(mAutoConsumeEnabled).setAutoVerifyPurchase(autoVerifyAble ? verifyPurchaseUtil : null).setInAppSKUS(inAppSKUS).setSubsSKUS(new String[0])
                .setOnStartSetupFinishedListener(this).setOnQueryFinishedListener(this).setOnQueryUnConsumeOrderListener(this).
                        setOnPurchaseFinishedListener(onPurchaseFinishedListener).setOnConsumeFinishedListener(this).setOnQueryHistoryPurchaseListener(this).build(this.activity);

    }

    // 检测google play 服务
    public boolean isGooglePlayServicesAvailable() {
        int code = GoogleApiAvailability.getInstance().

                isGooglePlayServicesAvailable(this.activity);

        // Unity receives the raw status code before any dialog is shown, so it learns the result
        // even on the paths that return false.
        log("[isGooglePlayServicesAvailable] " + code);
        //Unity端调用AndroidManager对应的回调函数，传int值（返回码）参数回去
        UnityPlayer.UnitySendMessage("AndroidManager", "onGoogleServicesStateCallback", code + "");

        if (code == ConnectionResult.SUCCESS) {
            return true;
        }
        final Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this.activity, code, 0);
        // 无法由用户解决的错误没有对应的对话框
        if (dialog == null) {
            return false;
        }
        // Cancelling (e.g. the back button) closes the dialog explicitly.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
            }
        });
        dialog.show();

        // Returns false even after showing the resolution dialog, so the caller must check again
        // once the user has acted.
        return false;
    }


    // 购买consume类型商品
    public void purchaseInApp(String skuID) {

        log("[purchaseInApp] skuId " + skuID);

        // Stored before the purchase starts so onPurchaseFailed can look this id up if Google
        // reports it as already owned.
        currentPurchaseSKU = skuID;
        googleBillingUtil.purchaseInApp(this.activity, skuID);
    }

    // 购买subs类型订阅商品
    public void purchaseSubs(String sku) {
        googleBillingUtil.purchaseSubs(this.activity, sku);
    }


    //////////////////////////////////////////////////////--------------Google Play Billing回调-----------------------------------------------

    // 购买结果回调
    GoogleBillingUtil.OnPurchaseFinishedListener onPurchaseFinishedListener = new GoogleBillingUtil.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseCompleted(int code, Purchase purchase) {
            // With automatic verification off, the purchase goes to verifyPurchaseUtil here with
            // an extra string argument. With it on, the verifier was already given to the billing
            // helper in initSDK. Either way Unity then gets the response code.
            if (!autoVerifyAble) {//关闭自动验证之后手动验证的方式
                verifyPurchaseUtil.verifyPurchase(code, purchase, "拓展字段测试----");
            }

            log("[onPurchaseSuccess] 购买成功 responseCode: " + code);
            //Unity端调用AndroidManager对应的回调函数，传int值（返回码）参数回去
            UnityPlayer.UnitySendMessage("AndroidManager", "onPurchaseSuccessCallback", code + "");
        }

        @Override
        public void onPurchasePending(int code, Purchase purchase) {

            log("[onPurchaseCanceled] " + "Purchase on Pending，等待用户完成购买");
            if (!autoVerifyAble) {//关闭自动验证之后手动验证的方式
                // Pending purchases use the two-argument verifyPurchase without the extra string.
                verifyPurchaseUtil.verifyPurchase(code, purchase);
            }
            // Toasts must be shown on the UI thread, so they are posted through runOnUiThread,
            // while the Unity message is sent on the calling thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Purchase on Pending，等待用户完成购买", Toast.LENGTH_LONG).show();
                }
            });
            //Unity端调用AndroidManager对应的回调函数，传int值（返回码）参数回去
            UnityPlayer.UnitySendMessage("AndroidManager", "onPurchasePendingCallback", code + "");
        }

        @Override
        public void onPurchaseCanceled() {
            log("[onPurchaseCanceled] 取消购买");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "取消购买", Toast.LENGTH_LONG).show();
                }
            });
            //Unity端调用AndroidManager对应的回调函数
            UnityPlayer.UnitySendMessage("AndroidManager", "onPurchaseCanceledCallback", "");
        }

        @Override
        public void onPurchaseFailed(int code) {

            log("[onPurchaseFailed] 购买失败 responseCode: " + code);

            // 7: ITEM_ALREADY_OWNED，商品已拥有
            if (code == 7) {
                // On code 7 the lookup and consume are posted to the UI thread. hasBuyInApp
                // queries owned in-app purchases again, and if one matches currentPurchaseSKU its
                // token is consumed. Unity still receives the failure code, e.g. "7", whether or
                // not a match is found.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Purchase purchase = hasBuyInApp(currentPurchaseSKU);
                        if (purchase != null) {
                            Toast.makeText(activity, "你已经购买了本商品，开始自动消耗 " + currentPurchaseSKU, Toast.LENGTH_LONG).show();
                            googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                        }
                    }
                });
            }
            //Unity端调用AndroidManager对应的回调函数，传int值（返回码）参数回去
            UnityPlayer.UnitySendMessage("AndroidManager", "onPurchaseFailedCallback", code + "");
        }

        @Override
        public void onPurchaseError(String error) {
            log("[onPurchaseError] 购买出现异常 " + error);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "购买出现异常", Toast.LENGTH_LONG).show();
                }
            });
            //Unity端调用AndroidManager对应的回调函数，传错误信息回去
            UnityPlayer.UnitySendMessage("AndroidManager", "onPurchaseErrorCallback", error + "");
        }
    };

    //查询订阅商品
    private Purchase hasBuySub(String subSku) {
        // Caches the queried list in subPurchaseList and returns the first purchase whose sku
        // equals subSku. Returns null when the list is null, empty, or has no match. hasBuyInApp
        // works the same way for in-app items.
        subPurchaseList = googleBillingUtil.queryPurchasesSubs();
        if (null != subPurchaseList && subPurchaseList.size() > 0) {
            for (Purchase purchase : subPurchaseList) {
                if (subSku.equals(purchase.getSku())) return purchase;
            }
        }
        return null;
    }

    //查询inapp商品
    private Purchase hasBuyInApp(String inAppSku) {
        inappPurchaseList = googleBillingUtil.queryPurchasesInApp();
        if (null != inappPurchaseList && inappPurchaseList.size() > 0) {
            for (Purchase purchase : inappPurchaseList) {
                if (inAppSku.equals(purchase.getSku())) return purchase;
            }
        }
        return null;
    }

    // 查询商品信息的回调
    @Override
    public void onQuerySuccess(String SKUType, List<SkuDetails> skuDetails) {
        log("[onQuerySuccess] 查询商品详情成功 skuType: " + SKUType);
        // The detail list may be null, and then only the type is logged.
        if (null != skuDetails) {
            for (SkuDetails sd : skuDetails) {
                log("[onQuerySuccess] sku: " + sd.getTitle() + " - " + sd.getSku() + " - " + sd.getPrice());
            }
        }
    }

    @Override
    public void onQueryFail(int responseCode, String SKUType, List<SkuDetails> skuDetails) {
        log("[onQueryFail] 查询商品详情失败 skuType: " + SKUType + "; responseCode: " + responseCode);
    }

    @Override
    public void onQueryError() {
        log("[onQueryError] " + "查询商品详情error");
    }

    // Inapp商品消耗成功回调
    @Override
    public void onConsumeSuccess(String purchaseToken) {
        // Consume outcomes, including the one started after code 7, are only logged; Unity is not
        // told.
        log("[onConsumeSuccess] inapp消耗成功 purchaseToken：" + purchaseToken);
    }

    @Override
    public void onConsumeFail(int responseCode, String purchaseToken) {
        log("[onConsumeFail] inapp消耗失败 responseCode：" + responseCode + "; purchaseToken：" + purchaseToken);
    }

    @Override
    public void onRepeatConsume(String purchaseToken) {
        log("[onRepeatConsume] " + purchaseToken);
    }


    // 订阅有效期查询回调
    @Override
    public void onQuerySubValidFinish(final GooglePurchase purchase) {
        // format is declared further down, but field initialisers run when the object is built, so
        // it is set before any callback arrives. Both millisecond values are formatted in the
        // device's time zone.
        log("[onQuerySubValidFinish] 查询订阅有效期成功 sbuSKU: " + purchase.getProductId() +
                "; isValidSub" + purchase.isValidSub() + "; isAutoRenewing: " + purchase.isAutoRenewing() +
                "; ServerTimeMillis: " + format.format(new Date(purchase.getServerTimeMillis())) +
                "; ExpiryTimeMillis: " + format.format(new Date(purchase.getExpiryTimeMillis())) +
                "; subPaymentState: " + purchase.getSubPaymentState() + "; isValidSub: "
                + purchase.isValidSub());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "查询订阅有效期成功 sbuSKU: " + purchase.getProductId() +
                        "; isValidSub" + purchase.isValidSub() + "; isAutoRenewing: " + purchase.isAutoRenewing(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onQuerySubValidFail(final String subSKU, final int responseCode, final String msg) {
        log("[onQuerySubValidFail]查询订阅有效期失败 subSKU：" + subSKU + "; responseCode: " + responseCode + "; msg: " + msg);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "查询订阅有效期失败 subSKU：" + subSKU + "; responseCode: " + responseCode + "; msg: " + msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    //从our server中查询未消耗的商品
    @Override
    public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> ourServerUnConsumePurchases) {
        // Unconsumed-order and purchase-history results are only logged; the returned lists are
        // not used.
        log("[onQueryUnConsumeSuccess] 从our server中查询未消耗的商品，成功 responseCode：" + responseCode);
    }

    @Override
    public void onQueryUnConsumeFail(int responseCode, String msg) {
        log("[onQueryUnConsumeFail] 从our server中查询未消耗的商品，失败 responseCode：" + responseCode + "; msg：" + msg);
    }

    //从google play server中查询历史购买记录
    @Override
    public void onPurchaseHistoryResponse(String SKUType, int responseCode, List<Purchase> purchaseList) {
        log("[onPurchaseHistoryResponse] 从google play server查询历史购买记录 responseCode：" + responseCode + "; skuType: " + SKUType);
    }

    // SDK初始化回调
    @Override
    public void onSetupSuccess() {
        // All three setup outcomes use onInitGoogleCallback, and the prefix before the colon tells
        // them apart, e.g. response code 3 gives "Failed:3".
        log("[onSetupSuccess] sdk初始化成功");
        //Unity端调用AndroidManager对应的回调函数
        UnityPlayer.UnitySendMessage("AndroidManager", "onInitGoogleCallback", "Success:");
    }

    @Override
    public void onSetupFail(int responseCode) {
        log("[onSetupFail] sdk 初始化失败 responseCode：" + responseCode);
        //Unity端调用AndroidManager对应的回调函数，传失败标记和返回码回去
        UnityPlayer.UnitySendMessage("AndroidManager", "onInitGoogleCallback", "Failed:" + responseCode);
    }

    @Override
    public void onSetupError() {
        log("[onSetupError] sdk初始化error");
        //Unity端调用AndroidManager对应的回调函数
        UnityPlayer.UnitySendMessage("AndroidManager", "onInitGoogleCallback", "Error:");
    }

    //////////////////////////////////////////////////////--------------------------------------------------------------------

    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onVerifyFinish(GooglePurchase purchase) {
        log("[onVerifyFinish] 订单验证完成 sku: " + purchase.getProductId());
        // Purchase state -1 means not yet verified, 0 valid, and 2 a pseudo-verification after
        // timeout. Any other value, e.g. 1, is treated as invalid. These results are logged only
        // and never sent to Unity.
        if (purchase.getPurchaseState() == -1) {
            log("[onVerifyFinish] 还未验证");
        } else if (purchase.getPurchaseState() == 0) {
            log("[onVerifyFinish] 订单有效");
        } else if (purchase.getPurchaseState() == 2) {
            log("[onVerifyFinish] 超时时伪验证");
        } else {
            log("[onVerifyFinish] 订单无效");
        }
    }

    @Override
    public void onVerifyError(int responseCode, GooglePurchase purchase) {
        log("[onVerifyError] 订单验证出错 sku: " + purchase.getProductId() + "; responseCode: " + responseCode);
    }

    /**
     * Every message from this class is logged under the "GooglePayment" tag.
     */
    void log(String msg) {
        Utils.log("GooglePayment", msg);
    }
}
