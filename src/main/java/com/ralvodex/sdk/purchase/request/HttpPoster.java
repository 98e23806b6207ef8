/*
 * Posts a JSON body through HttpUtils and adapts its asynchronous XCallback into the SDK's
 * ResponseCallback. Failures become an IOException paired with a RequestError naming the URL, and
 * responses become an HttpResult with content and status code.
 */
package com.ralvodex.sdk.purchase.request;

import com.zenratra.utils.http.HttpUtils;
import com.zenratra.utils.http.Response;
import com.zenratra.utils.http.XCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpPoster {

    public static void postJson(final String url, String body, final ResponseCallback callback) {

        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json");

        // getBytes uses the platform default charset, and a null body throws NullPointerException
        // before any request is sent.
        HttpUtils.post(url,"1.0",null,true,map,body.getBytes(), new XCallback() {
            @Override
            public void onFailure(Response response, int errorCode, String errorMessage) {
                // With a null callback the request still runs but its outcome is discarded.
                if (callback != null) {
                    // The error code and message are joined into one two-line exception message.
                    callback.onFailure(new RequestError(url), new IOException("ErrorCode: " + errorCode + "\n"
                            + "ErrorMessage: " + errorMessage));
                }
            }

            @Override
            public void onResponse(Response response) {
                if (callback != null) {
                    HttpResult httpResult = new HttpResult();
                    httpResult.content = response.responseContent;
                    httpResult.code = response.responseCode;
                    callback.onResponse(httpResult);
                }
            }
        });
    }
}
