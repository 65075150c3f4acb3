/*
 * Builds request parameter maps for player, device, friend, invite, profile, image and history
 * operations and passes each to one API_Call instance, returning the JSONObject it produces.
 * Parameter keys use bracketed nested names such as stng[ntf][gmupd] and dtls[fnm]. Most methods
 * create a new map per call and go through GETDataAPI, POSTDataAPI or PUTDataAPI. Image_POST
 * instead uses upload with a File built from a path. The caller supplies each full URL and token.
 */
package com.zenrerex.trivia.API;

import com.zenrerex.trivia.Utils.Languages;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class API_Player {
    API_Call api = new API_Call();

    /**
     * fbid and fbtoken go under the auth[fb] keys, and code under stng[lng][code]. headertok is
     * passed as the request token.
     */
    public JSONObject Login_POST(String fbid, String fbtoken, String url, String lng, String code, String headertok) {
        Map<String, Object> param = new HashMap<>();
        param.put("auth[fb][id]", fbid);
        param.put("auth[fb][tkn]", fbtoken);
        param.put("stng[lng][code]", code);
        return this.api.POSTDataAPI(url, param, headertok);
    }

    public JSONObject Anonymous_POST(String url) {
        Map<String, Object> param = new HashMap<>();
        return this.api.POSTDataAPI(url, param, "");
    }

    /**
     * Registers googletoken as the device id, with the device type fixed to "android".
     */
    public JSONObject Device_PUT(String userToken, String url, String googletoken) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", googletoken);
        param.put("ty", "android");
        return this.api.PUTDataAPI(url, param, userToken);
    }

    /**
     * Goes through PUTDataAPI like Device_PUT, sending the same id and type keys plus remove set
     * to "true".
     */
    public JSONObject Device_DELETE(String userToken, String url, String deviceid) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", deviceid);
        param.put("ty", "android");
        param.put("remove", "true");
        return this.api.PUTDataAPI(url, param, userToken);
    }

    public JSONObject GetInviteCode(String userToken, String url) {
        Map<String, Object> param = new HashMap<>();
        return this.api.GETDataAPI(url, param, userToken);
    }

    public JSONObject FindByInviteCode(String userToken, String inviteCode, String url) {
        Map<String, Object> param = new HashMap<>();
        param.put("code", inviteCode);
        return this.api.GETDataAPI(url, param, userToken);
    }

    /**
     * Paging uses a fixed limit of "20" with the caller's offset, so the third page needs offset
     * 40. A null offset throws NullPointerException on toString.
     */
    public JSONObject GetSliderFriends(String userToken, String url, String type, Integer offset) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        param.put("limit", "20");
        param.put("offset", offset.toString());
        return this.api.GETDataAPI(url, param, userToken);
    }

    /**
     * Same paging as GetSliderFriends, but the type is fixed to "search" and the name is sent
     * under "nm".
     */
    public JSONObject GetSliderFriendsByName(String userToken, String url, Integer offset, String name) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", "search");
        param.put("limit", "20");
        param.put("offset", offset.toString());
        param.put("nm", name);
        return this.api.GETDataAPI(url, param, userToken);
    }

    public JSONObject GetNearYouFriends(String userToken, String url, String type, Double lat, Double lon, String distance) {
        Map<String, Object> param = new HashMap<>();
        param.put("type", type);
        return this.api.GETDataAPI(url, param, userToken);
    }

    public JSONObject Do_Action(String userToken, String url, String action, String player_id, String object_id) {
        Map<String, Object> param = new HashMap<>();
        param.put("action", action);
        param.put("palyer_id", player_id);
        param.put("object_id", object_id);
        return this.api.POSTDataAPI(url, param, userToken);
    }

    /**
     * Sends a single invite per call, as element 0 of the invites array.
     */
    public JSONObject Invite_FriendFB(String userToken, String url, String nm, String player_id) {
        Map<String, Object> param = new HashMap<>();
        param.put("invites[0][nm]", nm);
        param.put("invites[0][id]", player_id);
        return this.api.POSTDataAPI(url, param, userToken);
    }

    public JSONObject GetInvitedFBFriends(String userToken, String url) {
        Map<String, Object> param = new HashMap<>();
        return this.api.GETDataAPI(url, param, userToken);
    }

    public JSONObject Item_GET(String userToken, String url, String id) {
        Map<String, Object> param = new HashMap<>();
        return this.api.GETDataAPI(url, param, userToken);
    }

    /**
     * patch_set "true" goes with the id and the first and last name under the dtls keys.
     */
    public JSONObject Item_PUT(String userToken, String url, String id, String fnm, String lnm) {
        Map<String, Object> param = new HashMap<>();
        param.put("patch_set", "true");
        param.put("id", id);
        param.put("dtls[fnm]", fnm);
        param.put("dtls[lnm]", lnm);
        return this.api.PUTDataAPI(url, param, userToken);
    }

    /**
     * lang must be non-null, because its code and name are read into stng[lng]. The three
     * notification flags and the sound setting are passed through as given.
     */
    public JSONObject Item_PUT_Settings(String userToken, String url, String id, String someone, String update, String accept, String sound, Languages lang) {
        Map<String, Object> param = new HashMap<>();
        param.put("patch_set", "true");
        param.put("id", id);
        param.put("stng[ntf][acpcl]", someone);
        param.put("stng[ntf][gmupd]", update);
        param.put("stng[ntf][acpycl]", accept);
        param.put("stng[lng][code]", lang.getCode());
        param.put("stng[lng][nm]", lang.getName());
        param.put("stng[snd]", sound);
        return this.api.PUTDataAPI(url, param, userToken);
    }

    /**
     * If upload throws, the stack trace is printed and null is returned, because object is still
     * null at that point.
     */
    public JSONObject Image_POST(String userToken, String url, String filepath) {
        File file = new File(filepath);
        HashMap<String, String> param = new HashMap<>();
        JSONObject object = null;
        try {
            object = this.api.upload(url, file, param, userToken);
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return object;
        }
    }

    /**
     * Sends both limit and offset as "0" with the player id and history type.
     */
    public JSONObject History_GET(String userToken, String url, String player_id, String type) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", player_id);
        param.put("type", type);
        param.put("limit", "0");
        param.put("offset", "0");
        return this.api.GETDataAPI(url, param, userToken);
    }
}
