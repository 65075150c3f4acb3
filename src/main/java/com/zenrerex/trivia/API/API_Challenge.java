/*
 * Builds a request parameter map for each challenge operation and hands it to one API_Call
 * instance. Each method uses GETDataAPI, POSTDataAPI or PUTDataAPI and returns that call's
 * JSONObject unchanged. Every method makes a fresh map, so nothing carries between calls except
 * the API_Call field. The caller supplies the full URL, so the target endpoint is chosen outside
 * this class.
 */
package com.zenrerex.trivia.API;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class API_Challenge {
    API_Call api = new API_Call();

    public JSONObject GETChallenges(String userToken, String url) {
        Map<String, Object> param = new HashMap<>();
        return this.api.GETDataAPI(url, param, userToken);
    }

    /**
     * The challenge id goes under the "id" key, the same key that Accept_PUT, Start_PUT, Pause_PUT
     * and the submit methods use.
     */
    public JSONObject GETOneChallenge(String userToken, String url, String challenge_id) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", challenge_id);
        return this.api.GETDataAPI(url, param, userToken);
    }

    public JSONObject CreatePersonalChallenge(String userToken, String url, String category, String level) {
        Map<String, Object> param = new HashMap<>();
        param.put("category_id", category);
        param.put("level", level);
        return this.api.POSTDataAPI(url, param, userToken);
    }

    /**
     * Only one invitee is sent, as element 0 of the player_ids array. friends becomes its id and
     * type becomes its type.
     */
    public JSONObject CreateFriendsChallenge(String userToken, String url, String category, String level, String friends, String type) {
        Map<String, Object> param = new HashMap<>();
        param.put("category_id", category);
        param.put("level", level);
        param.put("player_ids[0][id]", friends);
        param.put("player_ids[0][type]", type);
        return this.api.POSTDataAPI(url, param, userToken);
    }

    /**
     * Accept_PUT, Start_PUT and Pause_PUT build identical maps, so only the URL passed in tells
     * these operations apart.
     */
    public JSONObject Accept_PUT(String userToken, String url, String challenge_id) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", challenge_id);
        return this.api.PUTDataAPI(url, param, userToken);
    }

    public JSONObject Start_PUT(String userToken, String url, String challenge_id) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", challenge_id);
        return this.api.PUTDataAPI(url, param, userToken);
    }

    public JSONObject Pause_PUT(String userToken, String url, String challenge_id) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", challenge_id);
        return this.api.PUTDataAPI(url, param, userToken);
    }

    /**
     * useranswers must hold at least three entries, or an ArrayIndexOutOfBoundsException is thrown
     * before any request. Entries past index 2 are ignored.
     */
    public JSONObject Submit_POST_3q(String userToken, String url, String[] useranswers, String challenge_id) {
        Map<String, Object> param = new HashMap<>();
        param.put("answers[0]", useranswers[0]);
        param.put("answers[1]", useranswers[1]);
        param.put("answers[2]", useranswers[2]);
        param.put("id", challenge_id);
        return this.api.POSTDataAPI(url, param, userToken);
    }

    /**
     * Needs at least four entries in useranswers. Any entries past index 3 are not sent.
     */
    public JSONObject Submit_POST_4q(String userToken, String url, String[] useranswers, String challenge_id) {
        Map<String, Object> param = new HashMap<>();
        param.put("answers[0]", useranswers[0]);
        param.put("answers[1]", useranswers[1]);
        // answers 2 and 3 are sent in swapped order
        param.put("answers[2]", useranswers[3]);
        param.put("answers[3]", useranswers[2]);
        param.put("id", challenge_id);
        return this.api.POSTDataAPI(url, param, userToken);
    }

    /**
     * Needs at least five entries. Each index i is sent under answers[i], with no reordering.
     */
    public JSONObject Submit_POST_5q(String userToken, String url, String[] useranswers, String challenge_id) {
        Map<String, Object> param = new HashMap<>();
        param.put("answers[0]", useranswers[0]);
        param.put("answers[1]", useranswers[1]);
        param.put("answers[2]", useranswers[2]);
        param.put("answers[3]", useranswers[3]);
        param.put("answers[4]", useranswers[4]);
        param.put("id", challenge_id);
        return this.api.POSTDataAPI(url, param, userToken);
    }
}
