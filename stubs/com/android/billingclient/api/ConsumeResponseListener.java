/** Stand-in for Google Play billing's ConsumeResponseListener: hears a consumption's answer. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
