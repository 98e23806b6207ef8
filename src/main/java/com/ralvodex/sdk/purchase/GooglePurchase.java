package com.ralvodex.sdk.purchase;

import org.json.JSONObject;

/**
 * A purchase as the order server sees it. purchaseState: -1 not verified, 0 paid, 1 not paid,
 * 2 passed without an answer (verification timed out).
 */
public class GooglePurchase {
    private String productId;
    private int purchaseState;
    private long serverTimeMillis;
    private long expiryTimeMillis;
    private boolean autoRenewing;
    private int subPaymentState;

    GooglePurchase(String productId, int purchaseState) {
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    /** From the order server's answer (a subscription's fields are absent for in-app products). */
    GooglePurchase(JSONObject answer) {
        productId = answer.optString("productId");
        purchaseState = answer.optInt("purchaseState", -1);
        serverTimeMillis = answer.optLong("serverTimeMillis");
        expiryTimeMillis = answer.optLong("expiryTimeMillis");
        autoRenewing = answer.optBoolean("autoRenewing");
        subPaymentState = answer.optInt("paymentState");
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getServerTimeMillis() {
        return serverTimeMillis;
    }

    public long getExpiryTimeMillis() {
        return expiryTimeMillis;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public int getSubPaymentState() {
        return subPaymentState;
    }

    /** A subscription is valid until it expires, by the server's clock. */
    public boolean isValidSub() {
        return expiryTimeMillis > serverTimeMillis;
    }
}
