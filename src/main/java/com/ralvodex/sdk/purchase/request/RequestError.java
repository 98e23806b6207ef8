package com.ralvodex.sdk.purchase.request;

/** A request that failed: the address it went to. */
public class RequestError {
    public final String url;

    public RequestError(String url) {
        this.url = url;
    }
}
