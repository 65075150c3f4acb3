/*
 * Fetches quotes by passing the URL and user token, with an empty parameter map, to
 * API_Call.GETDataAPI.
 */
package com.zenrerex.trivia.API;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class API_Quotes {
    API_Call api = new API_Call();

    public JSONObject GetQuotes(String userToken, String url) {
        Map<String, Object> param = new HashMap<>();
        return this.api.GETDataAPI(url, param, userToken);
    }
}
