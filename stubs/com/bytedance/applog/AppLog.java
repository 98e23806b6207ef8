/** Stand-in for Bytedance's AppLog: keeps and logs its settings and each event. */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppLog {
    private static final String TAG = "AppLog";
    public static InitConfig config;
    public static HashMap<String, Object> headerInfo;
    public static String userUniqueId;
    /** Events: name -> its last parameters. */
    public static final Map<String, JSONObject> events = new LinkedHashMap<>();

    public static void init(Context context, InitConfig initConfig) {
        Log.i(TAG, "init " + initConfig.appId);
        config = initConfig;
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        headerInfo = header;
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID " + id);
        userUniqueId = id;
    }

    /**
     * Only logs the event and keeps its last parameters under its name, unlike AppLog, which
     * reports the event to its analytics service.
     */
    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3 " + event + " " + params);
        events.put(event, params);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause");
    }
}
