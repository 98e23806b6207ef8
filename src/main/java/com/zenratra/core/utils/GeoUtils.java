package com.zenratra.core.utils;

import com.zenratra.core.plugin.AppStart;
import com.zenratra.core.plugin.InfoUpdateCallback;

import java.util.Locale;

public class GeoUtils {

    /**
     * Stores the device's area code (the country of its locale) in AppStart.cache under
     * "geo_areacode", then calls back.
     */
    public static void updateGeo(InfoUpdateCallback callback) {
        AppStart.cache.put("geo_areacode", Locale.getDefault().getCountry());
        callback.onCall();
    }
}
