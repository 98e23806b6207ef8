package com.zenratra.utils.http;

public interface XCallback {
    void onResponse(Response response);

    /**
     * @param response null when no answer came (the connection failed)
     */
    void onFailure(Response response, int errorCode, String errorMessage);
}
