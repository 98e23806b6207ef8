package com.obnovex.library;

import android.content.Context;

public class AdvertisingIdClient {
    /** The device's advertising id from Google Play services. */
    public static String getGoogleAdId(Context context) throws Exception {
        return com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
