/**
 * Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread, the
 * requested fields (id, name) of the token's account.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Builds the answer locally from the token's kept id and name, with no network call, unlike
     * the SDK, which sends the request to the Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                try {
                    for (String field : parameters.getString("fields", "id").split(",")) {
                        if (field.equals("id")) me.put("id", accessToken.getUserId());
                        if (field.equals("name")) me.put("name", accessToken.name);
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                // As the SDK does, the answered user becomes the current profile.
                Profile.setCurrentProfile(new Profile(me.optString("name")));
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
