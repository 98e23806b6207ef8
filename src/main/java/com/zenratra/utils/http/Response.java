/*
 * Status code and raw body bytes of one HTTP answer.
 */
package com.zenratra.utils.http;

public class Response {
    public int responseCode;
    public byte[] responseContent;
}
