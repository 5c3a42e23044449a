/*
 * Stand-in for Facebook's GraphRequest. Facebook's server is not here: /me/friends is answered at
 * once from friends, the list that whoever plays the server fills.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;

public class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    /** The friends on the server: {"id","name","picture":{"data":{"url"}}} objects. */
    public static JSONArray friends = new JSONArray();

    private final GraphJSONArrayCallback callback;
    private Bundle parameters;

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers with at most "limit" friends. */
    public void executeAsync() {
        int limit = Integer.parseInt(parameters.getString("limit"));
        JSONArray page = new JSONArray();
        for (int i = 0; i < friends.length() && i < limit; i++) {
            page.put(friends.opt(i));
        }
        callback.onCompleted(page, new GraphResponse());
    }
}
