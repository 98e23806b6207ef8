package com.ralvodex.sdk.purchase.request;

import java.io.IOException;

/** The answer of HttpPoster.postJson, on the request's thread. */
public interface ResponseCallback {
    void onFailure(RequestError error, IOException e);

    void onResponse(HttpResult result);
}
