/*
 * Sends CDKEY query and activation requests to the game-code server as protobuf bodies over HTTP
 * POST and turns the replies into listener calls. One lazily created instance holds the bundle id
 * and app key that init reads from the context. Until init runs, both are empty strings and are
 * sent as such. Each request sets the bundle id, platform and its own fields, puts the app key in
 * an X-AppKey header, and reports to a listener that may be null.
 */
package com.zenratra.gamecode.api;

import android.content.Context;
import android.text.TextUtils;

import com.zenratra.gamecode.GCActivateListener;
import com.zenratra.gamecode.GCQueryListener;
import com.zenratra.gamecode.p.GC;
import com.zenratra.utils.AppUtils;
import com.zenratra.utils.DLog;
import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestHelper {

    private String logTag = "[YiFans_GC_RequestHelper] ";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static RequestHelper instance;

    /**
     * Empty until init replaces them; every request reads the current values.
     */
    private String appKey = "";
    private String bundleId = "";

    private RequestHelper() {

    }

    public static RequestHelper getInstance() {
        if (instance == null) {
            instance = new RequestHelper();
        }
        return instance;
    }

    private Map<String, String> buildHeaders(String appKey) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("X-AppKey", appKey);
        return header;
    }

    /**
     * queryType is 1 for a CDKEY list, 2 for a user id and 3 for a condition, as YFGameCode
     * chooses. An empty user id or condition is left unset rather than sent as an empty string.
     * Every element of cdkeyArray is appended in order.
     */
    public void query(int queryType, String[] cdkeyArray, String userid, String condition, GCQueryListener queryListener) {

        GC.GCListRequest.Builder requestBuilder = GC.GCListRequest.newBuilder()
                .setBundleId(bundleId)
                .setPlatform(ApiConfig.getPlatform())
                .setType(queryType);
        if (!TextUtils.isEmpty(userid)) {
            requestBuilder.setUserId(userid);
        }
        if (!TextUtils.isEmpty(condition)) {
            requestBuilder.setCondition(condition);
        }
        if (cdkeyArray != null) {
            for (String cdkey : cdkeyArray) {
                requestBuilder.addCdkeys(cdkey);
            }
        }
        byte[] postDatas = requestBuilder.build().toByteArray();

        // Debug only: decodes the protobuf bytes as UTF-8 just for the log line. Decode errors are
        // ignored, so logging cannot stop the request.
        if (DLog.isDebug()) {
            try {
                String requestContent = new String(postDatas, "utf-8");
                DLog.d(logTag + "query requestContet => " + requestContent);
            } catch (Exception e) {

            }
        }

        HttpUtils.post(ApiConfig.getUrl(ApiConfig.ApiPath.QUERY),
                ApiConfig.getBaseUrl(), null, true,
                buildHeaders(appKey), postDatas, new XCallback() {
                    @Override
                    public void onFailure(Response response, int exceptionCode, String exceptionMessage) {
                        if (DLog.isDebug()) {
                            DLog.d(logTag + "query  onFailure errorCode => " + exceptionCode + "; errorMsg: " + exceptionMessage);
                        }
                        if (queryListener != null) {
                            // The transport error code and message are passed to the listener
                            // unchanged.
                            queryListener.onFailed(exceptionCode, exceptionMessage);
                        }
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (DLog.isDebug()) {
                            try {
                                String responseContent = new String(response.responseContent, "utf-8");
                                DLog.d(logTag + "query  responseContent => " + responseContent);
                            } catch (Exception e) {

                            }
                        }
                        // When the reply has no game codes, onCompleted gets an empty list. A body
                        // that cannot be parsed is reported as code 204 with the exception's
                        // message.
                        try {
                            GC.GCListResponse listResponse = GC.GCListResponse.parseFrom(response.responseContent);
                            List<GC.GameCode> gameCodes = listResponse.getGameCodesList();
                            if (queryListener != null) {
                                queryListener.onCompleted(gameCodes);
                            }
                        } catch (Exception e) {
                            DLog.e(e.getLocalizedMessage());
                            if (queryListener != null) {
                                queryListener.onFailed(204, e.getLocalizedMessage());
                            }
                        }
                    }
                });
    }

    /**
     * appKey comes from the APP_KEY metadata and falls back to the package name; with no APP_KEY
     * entry, appKey equals bundleId. An exception is only logged and leaves the fields as they
     * were.
     */
    public void init(Context context) {
        if (context == null) {
            throw new RuntimeException("Context is null!");
        }
        try {
            bundleId = context.getPackageName();
            appKey = AppUtils.getMetaDataInApp(context, "APP_KEY");
            if (TextUtils.isEmpty(appKey)) {
                // 如果没有配置appKey，用bundleId替代
                appKey = context.getPackageName();
            }
        } catch (Exception e) {
            DLog.e(logTag + e.getLocalizedMessage());
        }
    }

    /**
     * The user id is added only when it is non-empty. YFGameCode.activate already rejects an empty
     * cdkey before it gets here.
     */
    public void activate(String userid, String cdkey, GCActivateListener activeListener) {
        GC.GCActivateRequest.Builder requestBuilder = GC.GCActivateRequest.newBuilder()
                .setBundleId(bundleId)
                .setPlatform(ApiConfig.getPlatform())
                .setCdkey(cdkey);
        if (!TextUtils.isEmpty(userid)) {
            requestBuilder.setUserId(userid);
        }
        if (!TextUtils.isEmpty(cdkey)) {
            requestBuilder.setCdkey(cdkey);
        }
        byte[] postDatas = requestBuilder.build().toByteArray();

        if (DLog.isDebug()) {
            try {
                String requestContent = new String(postDatas, "utf-8");
                DLog.d(logTag + "activate requestContet => " + requestContent);
            } catch (Exception e) {

            }
        }

        HttpUtils.post(ApiConfig.getUrl(ApiConfig.ApiPath.ACTIVATE),
                ApiConfig.getBaseUrl(), null, true,
                buildHeaders(appKey), postDatas, new XCallback() {
                    @Override
                    public void onFailure(Response response, int exceptionCode, String exceptionMessage) {
                        if (DLog.isDebug()) {
                            DLog.d(logTag + "activate  onFailure errorCode => " + exceptionCode + "; errorMsg: " + exceptionMessage);
                        }
                        if (activeListener != null) {
                            // onError receives the cdkey that was sent, with the transport code
                            // and message.
                            activeListener.onError(cdkey, exceptionCode, exceptionMessage);
                        }
                    }

                    @Override
                    public void onResponse(Response response) {
                        if (DLog.isDebug()) {
                            try {
                                String responseContent = new String(response.responseContent, "utf-8");
                                DLog.d(logTag + "activate  responseContent => " + responseContent);
                            } catch (Exception e) {

                            }
                        }
                        // Any reply that reaches onResponse counts as success. The body is read
                        // only for the debug log, and onCompleted gets the cdkey that was sent,
                        // not data from the reply.
                        if (activeListener != null) {
                            activeListener.onCompleted(cdkey);
                        }
                    }
                });
    }

}
