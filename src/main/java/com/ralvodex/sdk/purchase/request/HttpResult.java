package com.ralvodex.sdk.purchase.request;

/** A successful answer: its body and HTTP status. */
public class HttpResult {
    public byte[] content;
    public int code;
}
