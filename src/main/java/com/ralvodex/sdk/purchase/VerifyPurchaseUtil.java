/*
 * Sends a purchase to an order server and turns the answer into a GooglePurchase. verifyPurchase
 * wraps request with a timeout: whichever comes first, the server's answer or the delay set by
 * setMaxVerifyTime, reaches the listener, and the later one is dropped. request itself has no time
 * limit. Like the timeout, it delivers through the handler made in build, so build must be called
 * first.
 */
package com.ralvodex.sdk.purchase;

import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.Purchase;
import com.ralvodex.sdk.purchase.crypto.AesCipher;
import com.ralvodex.sdk.purchase.request.HttpPoster;
import com.ralvodex.sdk.purchase.request.HttpResult;
import com.ralvodex.sdk.purchase.request.RequestError;
import com.ralvodex.sdk.purchase.request.ResponseCallback;

import org.json.JSONObject;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks purchases with the order server: the purchase's JSON, encrypted, is posted to
 * order.api.url + "verify"; the encrypted answer tells the purchase's state. Answers come on the main thread.
 */
public class VerifyPurchaseUtil {
    /**
     * Created eagerly; getInstance always returns this same object, so its settings are shared by
     * every caller.
     */
    private static final VerifyPurchaseUtil instance = new VerifyPurchaseUtil();

    /**
     * Left at zero, the timeout is posted with no delay and answers with state 2 as soon as the
     * main thread runs it; a value of 5 gives 5000 ms.
     */
    private int maxVerifyTime;
    private OnVerifyPurchaseListener onVerifyPurchaseListener;
    private Handler handler;

    public static VerifyPurchaseUtil getInstance() {
        return instance;
    }

    /** Seconds to wait for the server; after that the purchase is passed with state 2. */
    public VerifyPurchaseUtil setMaxVerifyTime(int seconds) {
        maxVerifyTime = seconds;
        return this;
    }

    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener listener) {
        onVerifyPurchaseListener = listener;
        return this;
    }

    public VerifyPurchaseUtil build(Context context) {
        // Must run before any verification, because every timeout and every answer is posted
        // through this handler.
        handler = new Handler(context.getMainLooper());
        return this;
    }

    public void verifyPurchase(int code, Purchase purchase) {
        verifyPurchase(code, purchase, "");
    }

    /** extra goes to the server with the purchase. */
    public void verifyPurchase(int code, final Purchase purchase, String extra) {
        // A one-element array so the anonymous classes can set it; all three paths run on the main
        // looper through the handler, so the first one to run wins without any locking.
        final boolean[] answered = {false};
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!answered[0]) {
                    answered[0] = true;
                    // The timeout's result carries only the SKU and state 2, with none of the
                    // server's fields.
                    onVerifyPurchaseListener.onVerifyFinish(new GooglePurchase(purchase.getSku(), 2));
                }
            }
        }, maxVerifyTime * 1000L);
        request(code, purchase, extra, new OnVerifyPurchaseListener() {
            @Override
            public void onVerifyFinish(GooglePurchase verified) {
                if (!answered[0]) {
                    answered[0] = true;
                    onVerifyPurchaseListener.onVerifyFinish(verified);
                }
            }

            @Override
            public void onVerifyError(int responseCode, GooglePurchase unverified) {
                if (!answered[0]) {
                    answered[0] = true;
                    onVerifyPurchaseListener.onVerifyError(responseCode, unverified);
                }
            }
        });
    }

    /** Asks the order server about the purchase; the answer comes to answer on the main thread. */
    void request(int code, Purchase purchase, String extra, final OnVerifyPurchaseListener answer) {
        // A placeholder with state -1, handed to every error path so the listener still learns
        // which product failed.
        final GooglePurchase unverified = new GooglePurchase(purchase.getSku(), -1);
        try {
            // The purchase's own JSON gains the responseCode and extra fields, and the whole text
            // is then encrypted as the request body.
            String body = new JSONObject(purchase.getOriginalJson()).put("responseCode", code).put("extra", extra).toString();
            HttpPoster.postJson(System.getProperty("order.api.url", "https://order.service.example/order/") + "verify",
                    AesCipher.encrypt(body), new ResponseCallback() {
                @Override
                public void onFailure(RequestError error, IOException e) {
                    // HttpPoster writes the server's error code into the message
                    Matcher matcher = Pattern.compile("ErrorCode: (-?\\d+)").matcher(e.getMessage());
                    // A message containing "ErrorCode: 403" gives 403; without that text the code
                    // is -1.
                    final int errorCode = matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onVerifyError(errorCode, unverified);
                        }
                    });
                }

                @Override
                public void onResponse(final HttpResult result) {
                    try {
                        // The body is read as UTF-8, decrypted and parsed; if the answer has no
                        // purchaseState, GooglePurchase sets it to -1.
                        final GooglePurchase verified = new GooglePurchase(new JSONObject(AesCipher.decrypt(new String(result.content, "UTF-8"))));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                answer.onVerifyFinish(verified);
                            }
                        });
                    } catch (Exception e) {
                        // Any failure to decode, decrypt or parse the answer is reported with the
                        // HTTP status instead of a server code.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                answer.onVerifyError(result.code, unverified);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Reached when the purchase JSON cannot be parsed or the body cannot be encrypted or
            // sent; it is reported with -1.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    answer.onVerifyError(-1, unverified);
                }
            });
        }
    }

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);

        void onVerifyError(int responseCode, GooglePurchase purchase);
    }
}
