/** Stand-in for Google Play billing's PurchasesUpdatedListener: hears the purchase screen's answer. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
