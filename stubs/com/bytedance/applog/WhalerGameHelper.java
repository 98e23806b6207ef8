/** Stand-in for Bytedance AppLog's WhalerGameHelper: an ad button click kept as an AppLog event. */
package com.bytedance.applog;

import org.json.JSONException;
import org.json.JSONObject;

public class WhalerGameHelper {
    public static void adButtonClick(String adId, String price, String placeName, JSONObject otherParams) {
        try {
            JSONObject params = otherParams == null ? new JSONObject() : otherParams;
            params.put("ad_id", adId).put("price", price).put("place_name", placeName);
            AppLog.onEventV3("ad_button_click", params);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
