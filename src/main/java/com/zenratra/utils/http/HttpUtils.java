/*
 * Sends POST requests with HttpURLConnection and reports each one to its XCallback with one call.
 * post() wraps the work in a Runnable and runs it either on the caller's thread or on a new
 * thread, so the callback always runs on whichever thread ran the request. send() chooses the
 * outcome: a thrown exception gives onFailure with a null response and -1, a 2xx status gives
 * onResponse, and any other status gives onFailure. For that last case, a JSON body supplies the
 * code and message; if the body is not JSON, the HTTP status and the raw body text are passed on.
 */
package com.zenratra.utils.http;

import com.zenratra.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {

    /**
     * POSTs body to url. An error answer of a service carries {"code":..,"message":..}, which reaches
     * onFailure as its own code and message.
     *
     * @param tag     names the request in the log
     * @param params  query parameters added to the url, or null
     * @param async   true: sent on a new thread, and the callback comes on that thread
     * @param headers request headers, or null
     */
    public static void post(final String url, final String tag, final Map<String, String> params, boolean async,
                            final Map<String, String> headers, final byte[] body, final XCallback callback) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                // The query string is appended as built, so the url passed in should not already
                // carry one.
                send(url + query(params), tag, headers, body, callback);
            }
        };
        // When async is false, post() returns only after the callback has run.
        if (async) {
            new Thread(request).start();
        } else {
            request.run();
        }
    }

    private static String query(Map<String, String> params) {
        // A null or empty map adds nothing to the url.
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The first pair gets "?" and later ones "&"; for example {a:"b c"} becomes
                // "?a=b+c" because URLEncoder turns a space into "+".
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            // An entry that fails to encode ends the loop, and the pairs appended before it are
            // still returned.
            DLog.e(e);
        }
        return query.toString();
    }

    private static void send(String url, String tag, Map<String, String> headers, byte[] body, XCallback callback) {
        DLog.d(tag + " POST " + url);
        Response response = new Response();
        try {
            // The connect timeout and the read timeout are each 10 s, so a silent server fails the
            // request through the catch block below.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            // A null body still opens the output stream and sends an empty POST.
            out.write(body == null ? new byte[0] : body);
            out.close();
            response.responseCode = connection.getResponseCode();
            // A status of 400 or above is read from the error stream. A 3xx status is read as a
            // normal answer but still counts as a failure below, because only 200–299 succeed.
            response.responseContent = read(response.responseCode < 400 ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
        } catch (Exception e) {
            DLog.d(tag + " failed: " + e);
            // The response is null here because no status or body arrived, and -1 marks a
            // connection-level failure.
            callback.onFailure(null, -1, e.toString());
            return;
        }
        if (response.responseCode >= 200 && response.responseCode < 300) {
            callback.onResponse(response);
            return;
        }
        int code = response.responseCode;
        // The body is decoded with the platform's default charset.
        String message = new String(response.responseContent);
        try {
            JSONObject error = new JSONObject(message);
            // For example, a 404 with the body {"code":1001,"message":"x"} reaches onFailure as
            // (response, 1001, "x"). If "code" is missing, getInt throws before code is changed,
            // so the HTTP status is kept. If only "message" is missing, optString gives "".
            code = error.getInt("code");
            message = error.optString("message");
        } catch (Exception notJson) {
            // not a service's error answer: the HTTP status and the body's text go on
        }
        callback.onFailure(response, code, message);
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A connection can return a null error stream, for example when there is no body; that is
        // treated as an empty answer.
        if (in == null) {
            return bytes.toByteArray();
        }
        byte[] buffer = new byte[4096];
        // The loop copies 4 KB chunks until read() returns -1, then closes the stream itself.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
