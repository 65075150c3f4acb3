package com.zenrerex.trivia.API;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class API_Feed {
    API_Call api = new API_Call();

    public JSONObject GETFeeds(String userToken, String url, String offset, String type) {
        Map<String, Object> param = new HashMap<>();
        param.put("offset", offset);
        param.put("type", type);
        return this.api.GETDataAPI(url, param, userToken);
    }

    /**
     * Same as GETFeeds, plus last_id: the newest feed id the app already holds.
     */
    public JSONObject GETFeeds(String userToken, String url, String offset, String type, String lastFeedId) {
        Map<String, Object> param = new HashMap<>();
        param.put("offset", offset);
        param.put("type", type);
        param.put("last_id", lastFeedId);
        return this.api.GETDataAPI(url, param, userToken);
    }

    /**
     * Removal is sent as a PUT of id and type to the delete URL the caller passes.
     */
    public JSONObject Delete_Item(String userToken, String url, String id, String type) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        param.put("type", type);
        return this.api.PUTDataAPI(url, param, userToken);
    }
}
