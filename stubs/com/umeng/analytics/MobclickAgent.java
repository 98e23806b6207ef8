/** Stand-in for Umeng's MobclickAgent: keeps and logs each event. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MobclickAgent {
    /** Events: event id -> its last parameters. */
    public static final Map<String, Map<String, Object>> events = new LinkedHashMap<>();

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.i("MobclickAgent", "onEventObject " + eventId + " " + map);
        events.put(eventId, new HashMap<>(map));
    }
}
