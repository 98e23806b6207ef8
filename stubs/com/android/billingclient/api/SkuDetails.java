/** Stand-in for Google Play billing's SkuDetails: a product of the products file. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    final String type;
    private final String title;
    private final String price;

    SkuDetails(String sku, String type, String title, String price) {
        this.sku = sku;
        this.type = type;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
