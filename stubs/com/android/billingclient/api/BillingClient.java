/**
 * Stand-in for Google Play billing's BillingClient (library 3.x): products come from the data file
 * billing.products.file; Google Play's record of purchases is kept here, where the stand-in order
 * server reads it. It answers unpaid: a launched purchase ends as canceled by the user unless a test
 * sets the next answer; answers are posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * Only four of Google Play billing's response codes are defined here, with the library's
     * values.
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    /** Google Play's record: every purchase made, by token. */
    public static final Map<String, Purchase> record = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Tokens of the purchases not consumed yet. */
    private static final Set<String> owned = new LinkedHashSet<>();
    private static int nextConnection = BillingResponseCode.OK;
    private static int nextResponseCode = BillingResponseCode.USER_CANCELED;
    private static int nextPurchaseState;

    /** A test's own call: the next connection answers this code. */
    public static void answerNextConnection(int responseCode) {
        nextConnection = responseCode;
    }

    /** A test's own call: the next purchase answers this code and, with OK, a purchase in this Purchase.PurchaseState. */
    public static void answerNextPurchase(int responseCode, int purchaseState) {
        nextResponseCode = responseCode;
        nextPurchaseState = purchaseState;
    }

    /** Forgets all purchases and set answers. */
    public static void reset() {
        record.clear();
        owned.clear();
        nextConnection = BillingResponseCode.OK;
        nextResponseCode = BillingResponseCode.USER_CANCELED;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The context is ignored and build() checks nothing, whereas Google Play billing's build()
         * throws when no listener was set or enablePendingPurchases() was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        final int code = nextConnection;
        nextConnection = BillingResponseCode.OK;
        ready = code == BillingResponseCode.OK;
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(code)));
    }

    /**
     * ready only feeds isReady: the product query, purchase screen, purchase query and consumption
     * here answer even after a failed connection, where Google Play billing answers
     * SERVICE_DISCONNECTED.
     */
    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products()) {
            if (details.type.equals(params.type) && params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** Google Play's purchase screen: the item is already owned, or the answer set by a test (else canceled). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        int code = BillingResponseCode.ITEM_ALREADY_OWNED;
        List<Purchase> purchases = null;
        if (!owns(sku)) {
            code = nextResponseCode;
            nextResponseCode = BillingResponseCode.USER_CANCELED;
            if (code == BillingResponseCode.OK) {
                Purchase purchase = newPurchase(sku, nextPurchaseState);
                record.put(purchase.getPurchaseToken(), purchase);
                owned.add(purchase.getPurchaseToken());
                purchases = Collections.singletonList(purchase);
            }
        }
        final int answer = code;
        final List<Purchase> answered = purchases;
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(answer), answered));
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        return new Purchase.PurchasesResult(BillingResponseCode.OK, ownedOf(type));
    }

    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener historyListener) {
        final List<PurchaseHistoryRecord> history = new ArrayList<>();
        synchronized (record) {
            for (Purchase purchase : record.values()) {
                if (type.equals(typeOf(purchase.getSku()))) {
                    history.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                }
            }
        }
        handler.post(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), history));
    }

    /** Only a paid purchase still owned can be consumed. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = record.get(params.purchaseToken);
        final int code = purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                && owned.remove(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        handler.post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    private static boolean owns(String sku) {
        for (String token : owned) {
            if (record.get(token).getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static List<Purchase> ownedOf(String type) {
        List<Purchase> purchases = new ArrayList<>();
        for (String token : owned) {
            if (type.equals(typeOf(record.get(token).getSku()))) {
                purchases.add(record.get(token));
            }
        }
        return purchases;
    }

    private static Purchase newPurchase(String sku, int state) {
        // Purchases made here carry an empty signature, unlike Google Play billing, which signs
        // each purchase's JSON.
        try {
            return new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", state).put("purchaseTime", System.currentTimeMillis()).toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String typeOf(String sku) {
        for (SkuDetails details : products()) {
            if (details.getSku().equals(sku)) {
                return details.type;
            }
        }
        return null;
    }

    private static List<SkuDetails> products;

    /** The products file, read once: one product a line, sku|type|title|price. */
    private static synchronized List<SkuDetails> products() {
        if (products != null) {
            return products;
        }
        List<SkuDetails> read = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("billing.products.file", "example/products.txt")), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] f = line.split("\\|");
                    read.add(new SkuDetails(f[0], f[1], f[2], f[3]));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the products file", e);
        }
        products = read;
        return products;
    }
}
