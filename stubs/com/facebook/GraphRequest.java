// Stand-in for the Facebook SDK: Graph requests answered from /com/facebook/accounts.json.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Callback callback;

    /**
     * Parameters and method are ignored, unlike the real SDK, which sends them to the Graph API.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        token = accessToken;
        path = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(reply())));
    }

    // /me -> {id, name}; /me/friends -> friends who play; /me/invitable_friends -> friends who don't.
    private JSONObject reply() {
        try (InputStream in = GraphRequest.class.getResourceAsStream("/com/facebook/accounts.json")) {
            JSONObject all = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONObject me = token == null ? null : all.optJSONObject(token.getUserId());
            // An unknown user gives null JSON, where the real SDK returns a response that carries
            // an error.
            if (me == null) {
                return null;
            }
            if (path.equals("/me")) {
                return new JSONObject().put("id", token.getUserId()).put("name", me.getString("name"));
            }
            JSONArray friends = me.getJSONArray("friends");
            JSONArray data = new JSONArray();
            for (int i = 0; i < friends.length(); i++) {
                String id = friends.getString(i);
                JSONObject friend = all.getJSONObject(id);
                if (friend.getBoolean("plays") == path.equals("/me/friends")) {
                    JSONObject url = new JSONObject().put("url", friend.getString("picture"));
                    data.put(new JSONObject().put("id", id).put("name", friend.getString("name"))
                            .put("picture", new JSONObject().put("data", url)));
                }
            }
            return new JSONObject().put("data", data);
        } catch (Exception e) {
            return null;
        }
    }
}
