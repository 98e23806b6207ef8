/*
 * Drives the activity's Google Play purchase calls against BillingClient, whose next connection
 * and purchase answers a test sets before acting, then checks the callbacks the activity sends and
 * the lines googlePayment logs. Most tests run init first, which connects and asks for two
 * products, and buyPaid then has BillingClient answer a paid purchase. The cases are a failed
 * connection, cancel, pending, an unknown product, verification with consumption, an already owned
 * item, a verification error and timeout, and the Google Play services check.
 */
package com.obnovex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class PurchaseTest extends AppTest {
    private static final int OK = BillingClient.BillingResponseCode.OK;

    @Override
    protected void beforeStart() {
        // BillingClient keeps purchases and preset answers in static fields, so reset runs here to
        // keep an earlier test's purchase from making an item owned in this one.
        BillingClient.reset();
        Utils.logEnable = true;
    }

    private void init() throws InterruptedException {
        activity.InitGoogleSdk(new String[]{"gem_100", "gem_500"});
        assertEquals("Success:", await("onInitGoogleCallback"));
    }

    private void buyPaid(String sku) throws InterruptedException {
        // The preset is used up by the next purchase screen and then falls back to canceled, so
        // each paid buy needs its own call.
        BillingClient.answerNextPurchase(OK, Purchase.PurchaseState.PURCHASED);
        activity.Purchase(sku);
        assertEquals("0", await("onPurchaseSuccessCallback"));
    }

    @Test
    public void initGoogleSdkConnectsAndQueriesTheProducts() throws Exception {
        // Code 3 makes the connection fail, so the activity reports Failed:3 and a purchase right
        // after finds the client not ready; init then connects with the default OK.
        BillingClient.answerNextConnection(3);
        activity.InitGoogleSdk(new String[]{"gem_100"});
        assertEquals("Failed:3", await("onInitGoogleCallback"));
        activity.Purchase("gem_100");
        assertEquals("billing client not ready", await("onPurchaseErrorCallback"));
        init();
        awaitLog("GooglePayment", "sku: 100 Gems - gem_100 - $0.99");
        awaitLog("GooglePayment", "sku: 500 Gems - gem_500 - $3.99");
    }

    @Test
    public void purchaseIsCanceledPendingOrUnknown() throws Exception {
        activity.googlePayment.autoVerifyAble = false;
        init();
        // No answer was preset, so BillingClient answers USER_CANCELED and the cancel callback
        // carries an empty message.
        activity.Purchase("gem_100");
        assertEquals("", await("onPurchaseCanceledCallback"));
        BillingClient.answerNextPurchase(OK, Purchase.PurchaseState.PENDING);
        activity.Purchase("gem_500");
        assertEquals("0", await("onPurchasePendingCallback"));
        // checked by hand: the order server holds a pending purchase unpaid (state 1)
        awaitLog("GooglePayment", "订单无效");
        activity.Purchase("gem_999");
        assertTrue(await("onPurchaseErrorCallback").startsWith("no product gem_999"));
    }

    @Test
    public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
        init();
        buyPaid("gem_100");
        awaitLog("GooglePayment", "[onVerifyFinish] 订单有效");
        awaitLog("GooglePayment", "[onConsumeSuccess]");
        // Consumption removes the token from BillingClient's owned set, so no purchase is left to
        // find.
        assertTrue(activity.googlePayment.googleBillingUtil.queryPurchasesInApp().isEmpty());
    }

    @Test
    public void ownedItemIsConsumedOnCode7() throws Exception {
        // With auto consumption off the paid item stays owned, so buying it again gets 7,
        // ITEM_ALREADY_OWNED, and the activity then consumes it.
        activity.googlePayment.mAutoConsumeEnabled = false;
        init();
        buyPaid("gem_100");
        assertEquals(1, activity.googlePayment.googleBillingUtil.queryPurchasesInApp().size());
        activity.Purchase("gem_100");
        assertEquals("7", await("onPurchaseFailedCallback"));
        awaitLog("GooglePayment", "[onConsumeSuccess]");
        assertTrue(activity.googlePayment.googleBillingUtil.queryPurchasesInApp().isEmpty());
        // A token BillingClient never recorded cannot be consumed and answers 8, ITEM_NOT_OWNED.
        activity.googlePayment.googleBillingUtil.consumeAsync("unknown-token");
        awaitLog("GooglePayment", "inapp消耗失败 responseCode：8");
    }

    @Test
    public void verificationErrorAndTimeout() throws Exception {
        init();
        String url = System.getProperty("order.api.url");
        System.setProperty("order.api.url", url.replace("/order/", "/none/"));
        try {
            buyPaid("gem_100");
            awaitLog("GooglePayment", "订单验证出错 sku: gem_100; responseCode: 404");
        } finally {
            System.setProperty("order.api.url", url);
        }
        activity.googlePayment.verifyPurchaseUtil.setMaxVerifyTime(0);
        buyPaid("gem_500");
        awaitLog("GooglePayment", "超时时伪验证");
    }

    @Test
    public void googleServicesAvailability() throws Exception {
        // With no com.google.android.gms package the check answers 1 and shows a dialog; once a
        // package of that name is installed through Robolectric it answers 0.
        activity.checkGoogleServicesAvailable();
        assertEquals("1", await("onGoogleServicesStateCallback"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        Shadows.shadowOf(activity.getPackageManager()).installPackage(info);
        activity.checkGoogleServicesAvailable();
        assertEquals("0", await("onGoogleServicesStateCallback"));
    }
}
