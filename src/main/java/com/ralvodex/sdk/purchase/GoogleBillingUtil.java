/*
 * Wraps one BillingClient behind a single process-wide instance that is set up through chained
 * setters and then started by build. When the connection answers OK, setup runs the details and
 * history queries for each non-empty SKU list and, if a verifier is set, checks the owned in-app
 * purchases with it. A purchase starts in purchase, which looks up the product's details before
 * launching the flow. Its outcome arrives in purchasesUpdatedListener, which reports it, can
 * verify it and, for in-app products, can consume it. purchaseType and the consuming set are the
 * state shared between a launch, its answer and consumption.
 */
package com.ralvodex.sdk.purchase;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Google Play billing for the game: connects, queries the products, the purchase history and the
 * purchases still owned, buys, and verifies (VerifyPurchaseUtil) and consumes paid purchases.
 * Listeners are called on the main thread.
 */
public class GoogleBillingUtil {
    private static final String TAG = "GoogleBillingUtil";
    private static final int OK = BillingClient.BillingResponseCode.OK;
    /**
     * Created eagerly with the class, so every getInstance caller shares the same settings,
     * listeners and client.
     */
    private static final GoogleBillingUtil instance = new GoogleBillingUtil();

    private boolean debugAble;
    private boolean autoConsumeAsync;
    private VerifyPurchaseUtil verifyPurchaseUtil;
    /**
     * Empty by default, so query skips a type unless its SKUs are set before build.
     */
    private String[] inAppSKUS = new String[0];
    private String[] subsSKUS = new String[0];
    /**
     * No listener is checked for null before it is called, so each must be set before build or
     * before the call whose answers reach it.
     */
    private OnStartSetupFinishedListener onStartSetupFinishedListener;
    private OnQueryFinishedListener onQueryFinishedListener;
    private OnQueryUnConsumeOrderListener onQueryUnConsumeOrderListener;
    private OnPurchaseFinishedListener onPurchaseFinishedListener;
    private OnConsumeFinishedListener onConsumeFinishedListener;
    private OnQueryHistoryPurchaseListener onQueryHistoryPurchaseListener;

    /**
     * Null until build creates it; purchase and queryPurchases treat null as not ready, while
     * consumeAsync expects build to have run.
     */
    private BillingClient billingClient;
    /** SKU type of the purchase launched last: only in-app products are consumed. */
    private String purchaseType;
    /** Tokens whose consumption has not answered yet. */
    private final Set<String> consuming = new HashSet<>();

    public static GoogleBillingUtil getInstance() {
        return instance;
    }

    public GoogleBillingUtil setDebugAble(boolean debugAble) {
        this.debugAble = debugAble;
        return this;
    }

    public GoogleBillingUtil setAutoConsumeAsync(boolean autoConsumeAsync) {
        this.autoConsumeAsync = autoConsumeAsync;
        return this;
    }

    /** null: paid purchases are not verified automatically. */
    public GoogleBillingUtil setAutoVerifyPurchase(VerifyPurchaseUtil verifyPurchaseUtil) {
        this.verifyPurchaseUtil = verifyPurchaseUtil;
        return this;
    }

    public GoogleBillingUtil setInAppSKUS(String[] inAppSKUS) {
        this.inAppSKUS = inAppSKUS;
        return this;
    }

    public GoogleBillingUtil setSubsSKUS(String[] subsSKUS) {
        this.subsSKUS = subsSKUS;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        onStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        onQueryFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener listener) {
        onQueryUnConsumeOrderListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        onPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        onConsumeFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryHistoryPurchaseListener(OnQueryHistoryPurchaseListener listener) {
        onQueryHistoryPurchaseListener = listener;
        return this;
    }

    /** Connects to Google Play; once connected, queries products, history and owned purchases. */
    public GoogleBillingUtil build(Activity activity) {
        // The listener set here receives the outcome of every billing flow this client launches.
        billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                log("setup: " + result.getResponseCode());
                // Any code other than OK ends setup here: no queries run and only onSetupFail is
                // told.
                if (result.getResponseCode() != OK) {
                    onStartSetupFinishedListener.onSetupFail(result.getResponseCode());
                    return;
                }
                onStartSetupFinishedListener.onSetupSuccess();
                // The two product types are queried and then the owned in-app purchases; each
                // query answers on its own, so their callbacks may arrive in any order.
                query(BillingClient.SkuType.INAPP, inAppSKUS);
                query(BillingClient.SkuType.SUBS, subsSKUS);
                queryUnConsumeOrders();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection goes to onSetupError, kept apart from onSetupFail, which
                // reports a setup that answered with an error code.
                onStartSetupFinishedListener.onSetupError();
            }
        });
        return this;
    }

    private void query(final String type, String[] skus) {
        // An empty list skips both the details query and the history query for that type.
        if (skus.length == 0) {
            return;
        }
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(skus)).setType(type).build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
                        if (result.getResponseCode() == OK) {
                            onQueryFinishedListener.onQuerySuccess(type, skuDetails);
                        } else {
                            // The failure still passes on whatever details list came with it,
                            // together with the type, so the listener can tell the two product
                            // queries apart.
                            onQueryFinishedListener.onQueryFail(result.getResponseCode(), type, skuDetails);
                        }
                    }
                });
        // The history query is sent right after the details query without waiting for it, and is
        // answered whatever the details query returns.
        billingClient.queryPurchaseHistoryAsync(type, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records) {
                List<Purchase> purchases = new ArrayList<>();
                for (PurchaseHistoryRecord record : records) {
                    try {
                        // Each record is rebuilt as a Purchase from its JSON and signature so the
                        // listener gets a single type; a record whose JSON fails to parse is
                        // logged and left out, and the rest are still reported.
                        purchases.add(new Purchase(record.getOriginalJson(), record.getSignature()));
                    } catch (JSONException e) {
                        log("bad history record: " + e);
                    }
                }
                // The response code is passed on as it is, so a failed history query reaches this
                // same callback with its code rather than a separate error callback.
                onQueryHistoryPurchaseListener.onPurchaseHistoryResponse(type, result.getResponseCode(), purchases);
            }
        });
    }

    /** Checks the in-app purchases still owned with the order server. */
    private void queryUnConsumeOrders() {
        // Without a verifier the owned purchases are not looked up, and
        // onQueryUnConsumeOrderListener is never called from setup.
        if (verifyPurchaseUtil == null) {
            return;
        }
        // This query answers at once, without a callback, and covers in-app products only.
        Purchase.PurchasesResult owned = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (owned.getResponseCode() != OK) {
            onQueryUnConsumeOrderListener.onQueryUnConsumeFail(owned.getResponseCode(), "query purchases failed");
            return;
        }
        final List<Purchase> purchases = owned.getPurchasesList();
        final List<GooglePurchase> checked = new ArrayList<>();
        // With nothing owned, success is reported at once with an empty list, and the loop below
        // does nothing.
        if (purchases.isEmpty()) {
            onQueryUnConsumeOrderListener.onQueryUnConsumeSuccess(OK, checked);
        }
        for (Purchase purchase : purchases) {
            // request is called directly, so these checks have no time limit and do not reach the
            // verifier's own listener.
            verifyPurchaseUtil.request(OK, purchase, "", new VerifyPurchaseUtil.OnVerifyPurchaseListener() {
                @Override
                public void onVerifyFinish(GooglePurchase verified) {
                    checked.add(verified);
                    // Success fires once, on the answer that brings the count up to the number
                    // owned: with three purchases, the third verified answer reports all three.
                    // Any verify error keeps the count short, so success is then not reported, and
                    // each error is reported separately.
                    if (checked.size() == purchases.size()) {
                        onQueryUnConsumeOrderListener.onQueryUnConsumeSuccess(OK, checked);
                    }
                }

                @Override
                public void onVerifyError(int responseCode, GooglePurchase unverified) {
                    onQueryUnConsumeOrderListener.onQueryUnConsumeFail(responseCode, "verify failed: " + unverified.getProductId());
                }
            });
        }
    }

    public void purchaseInApp(Activity activity, String skuId) {
        purchase(activity, skuId, BillingClient.SkuType.INAPP);
    }

    public void purchaseSubs(Activity activity, String skuId) {
        purchase(activity, skuId, BillingClient.SkuType.SUBS);
    }

    private void purchase(final Activity activity, final String skuId, final String type) {
        // Null means build has not run; a client that is not ready is refused the same way.
        if (billingClient == null || !billingClient.isReady()) {
            onPurchaseFinishedListener.onPurchaseError("billing client not ready");
            return;
        }
        // The SKU's details are fetched first because the flow is launched from a SkuDetails
        // object, not from the id alone.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(skuId)).setType(type).build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
                        // An empty result covers both an unknown SKU and a failed query; the
                        // response code goes into the message.
                        if (skuDetails.isEmpty()) {
                            onPurchaseFinishedListener.onPurchaseError("no product " + skuId + " (" + result.getResponseCode() + ")");
                            return;
                        }
                        // Set just before launching so the flow's answer knows whether to consume;
                        // only the last launched type is kept, so a second launch before the first
                        // answers replaces it.
                        purchaseType = type;
                        // Only the first details entry is used, since the list was requested for a
                        // single SKU.
                        BillingResult launched = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(0)).build());
                        // OK here only means the flow opened; the purchase itself is reported
                        // later through purchasesUpdatedListener.
                        if (launched.getResponseCode() != OK) {
                            onPurchaseFinishedListener.onPurchaseFailed(launched.getResponseCode());
                        }
                    }
                });
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            int code = result.getResponseCode();
            log("purchase: " + code);
            // A cancellation is told apart from other failures, which go to onPurchaseFailed with
            // their code.
            if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                onPurchaseFinishedListener.onPurchaseCanceled();
            } else if (code != OK) {
                onPurchaseFinishedListener.onPurchaseFailed(code);
            } else {
                for (Purchase purchase : purchases) {
                    // Pending purchases are only reported, neither verified nor consumed here;
                    // purchases in any state other than pending or purchased are skipped.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        onPurchaseFinishedListener.onPurchasePending(code, purchase);
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // The completed callback comes before verification and consumption, which
                        // run asynchronously and answer through the verifier's listener and the
                        // consume listener.
                        onPurchaseFinishedListener.onPurchaseCompleted(code, purchase);
                        if (verifyPurchaseUtil != null) {
                            verifyPurchaseUtil.verifyPurchase(code, purchase);
                        }
                        // Only in-app products are consumed, judged by the type of the last
                        // launched flow; subscriptions are never consumed here.
                        if (autoConsumeAsync && BillingClient.SkuType.INAPP.equals(purchaseType)) {
                            consumeAsync(purchase.getPurchaseToken());
                        }
                    }
                }
            }
        }
    };

    /** In-app purchases owned now, or null while not connected. */
    public List<Purchase> queryPurchasesInApp() {
        return queryPurchases(BillingClient.SkuType.INAPP);
    }

    public List<Purchase> queryPurchasesSubs() {
        return queryPurchases(BillingClient.SkuType.SUBS);
    }

    /**
     * Returns null rather than an empty list when not built or not ready, so callers can tell "not
     * connected" from "owns nothing".
     */
    private List<Purchase> queryPurchases(String type) {
        if (billingClient == null || !billingClient.isReady()) {
            return null;
        }
        return billingClient.queryPurchases(type).getPurchasesList();
    }

    public void consumeAsync(String purchaseToken) {
        // The set holds tokens whose consumption is still in flight: a second call with the same
        // token before the first answers goes to onRepeatConsume and sends nothing.
        if (!consuming.add(purchaseToken)) {
            onConsumeFinishedListener.onRepeatConsume(purchaseToken);
            return;
        }
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String token) {
                // The token leaves the set on every answer, success or failure, so a failed
                // consumption can be tried again.
                consuming.remove(token);
                log("consume: " + result.getResponseCode());
                if (result.getResponseCode() == OK) {
                    onConsumeFinishedListener.onConsumeSuccess(token);
                } else {
                    onConsumeFinishedListener.onConsumeFail(result.getResponseCode(), token);
                }
            }
        });
    }

    private void log(String msg) {
        // Nothing is logged unless setDebugAble(true) was called.
        if (debugAble) {
            Log.d(TAG, msg);
        }
    }

    /**
     * onSetupSuccess and onSetupFail come from the setup answer; onSetupError comes from a lost
     * connection to the billing service.
     */
    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> skuDetails);

        void onQueryFail(int responseCode, String skuType, List<SkuDetails> skuDetails);

        void onQueryError();
    }

    /**
     * onPurchaseError covers problems before a flow starts, such as a client that is not ready or
     * an unknown product; onPurchaseFailed and onPurchaseCanceled come from a launch or its
     * answer; pending and completed are reported per purchase.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);

        void onPurchasePending(int responseCode, Purchase purchase);

        void onPurchaseCanceled();

        void onPurchaseFailed(int responseCode);

        void onPurchaseError(String error);
    }

    /**
     * onRepeatConsume is called instead of sending a request when the token is already being
     * consumed.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode, String purchaseToken);

        void onRepeatConsume(String purchaseToken);
    }

    /**
     * The purchases given here are the verifier's GooglePurchase results, not Google Play Purchase
     * objects.
     */
    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> purchases);

        void onQueryUnConsumeFail(int responseCode, String msg);
    }

    public interface OnQueryHistoryPurchaseListener {
        void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchases);
    }

    /** A subscription's validity as the order server tells it. */
    public interface OnQuerySubValidListener {
        void onQuerySubValidFinish(GooglePurchase purchase);

        void onQuerySubValidFail(String subSKU, int responseCode, String msg);
    }
}
