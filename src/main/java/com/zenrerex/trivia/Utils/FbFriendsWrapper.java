/*
 * Fetches the user's Facebook friends, optionally together with invitable friends and the ids the
 * game server reports as already invited. It merges them into one map keyed by friend id and
 * replaces the local friends table with the result. Each fetch starts up to three asynchronous
 * requests that share static state: the friends map, the invited-id list and one flag per pending
 * request. Each request clears its own flag when it finishes or fails, then calls SaveDataToDB,
 * which does nothing while any flag is set. So only the last request to finish writes the data.
 */
package com.zenrerex.trivia.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Trivia.activity_ChallengeFriends;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FbFriendsWrapper {

    /**
     * Set when a fetch starts, and cleared only by a SaveDataToDB call that gets past its
     * pending-request check.
     */
    public static volatile boolean isFetchingData = false;
    /**
     * There is one flag per pending request, and SaveDataToDB proceeds only when all three are
     * false.
     */
    private static boolean isRequestingFrindsWithApp = false;
    private static boolean isRequestingFbInvitableFriends = false;
    private static boolean isIsRequestingTriviaInvitableFriends = false;

    /**
     * Kept across fetches. FetchFriends does not reload it, so it applies the ids from the last
     * FetchFriendsWithInvitable run, or none before the first.
     */
    private static List<String> invitedFriends = new ArrayList<>();
    /**
     * Keyed by friend id, so an id returned by more than one request keeps only the entry stored
     * last.
     */
    private static HashMap<String, FbFriend> friends;

    /**
     * SaveDataToDB calls onDataReady on the Context passed to the fetch, but only when that
     * Context is an activity_ChallengeFriends.
     */
    public interface FbFriendsInterface {
        void onDataReady();
    }

    /**
     * Requests only /me/friends. The other two flags are set false up front, so SaveDataToDB runs
     * as soon as this one request finishes.
     */
    public static void FetchFriends(Context context) {
        // A new map per fetch drops friends stored by any earlier fetch.
        friends = new HashMap<>();

        isFetchingData = true;

        isRequestingFrindsWithApp = true;
        isRequestingFbInvitableFriends = false;
        isIsRequestingTriviaInvitableFriends = false;

        Bundle params = new Bundle();
        // Asks for up to 5000 friends, each with a name and a normal-size picture URL. Only the
        // data array of this one response is read.
        params.putString("limit", "5000");
        params.putString("fields", "name,picture.type(normal)");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONArray jsonArray = response.getJSONObject().getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                FbFriend friend = new FbFriend();
                                friend.setId(jsonObj.getString("id"));
                                friend.setName(jsonObj.getString("name"));
                                friend.setPictureUrl(jsonObj.getJSONObject("picture").getJSONObject("data").getString("url"));
                                // Friends from /me/friends start as not invited and not invitable,
                                // and SaveDataToDB later sets isInvited from invitedFriends.
                                friend.setIsInvited(0);
                                friend.setIsInvitable(0);

                                friends.put(friend.getId(), friend);
                            }

                            isRequestingFrindsWithApp = false;

                            SaveDataToDB(context);
                        }
                        catch (Exception e) {
                            Log.e("FbFriendsException", e.toString());
                            e.printStackTrace();
                            // A failed request or reply also clears its flag, and what was read
                            // before the failure is saved.
                            isRequestingFrindsWithApp = false;
                            SaveDataToDB(context);
                        }
                    }
                }
        ).executeAsync();
    }

    public static void FetchFriendsWithInvitable(Context context) {
        // All three flags are set before any request starts, so whichever request finishes first
        // cannot save a partial result.
        isFetchingData = true;

        isRequestingFrindsWithApp = true;
        isRequestingFbInvitableFriends = true;
        isIsRequestingTriviaInvitableFriends = true;

        friends = new HashMap<>();

        Bundle params = new Bundle();
        params.putString("limit", "5000");
        params.putString("fields", "name,picture.type(normal)");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONArray jsonArray = response.getJSONObject().getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                FbFriend friend = new FbFriend();
                                friend.setId(jsonObj.getString("id"));
                                friend.setName(jsonObj.getString("name"));
                                friend.setPictureUrl(jsonObj.getJSONObject("picture").getJSONObject("data").getString("url"));
                                friend.setIsInvited(0);
                                friend.setIsInvitable(0);

                                friends.put(friend.getId(), friend);
                            }

                            isRequestingFrindsWithApp = false;

                            SaveDataToDB(context);
                        }
                        catch (Exception e) {
                            Log.e("FbFriendsException", e.toString());
                            e.printStackTrace();
                            isRequestingFrindsWithApp = false;
                            SaveDataToDB(context);
                        }
                    }
                }
        ).executeAsync();

        // Reuses the same params. Entries from /me/invitable_friends get isInvitable 1 and replace
        // a /me/friends entry with the same id if they arrive later.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/invitable_friends",
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONArray jsonArray = response.getJSONObject().getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                FbFriend friend = new FbFriend();
                                friend.setId(jsonObj.getString("id"));
                                friend.setName(jsonObj.getString("name"));
                                friend.setPictureUrl(jsonObj.getJSONObject("picture").getJSONObject("data").getString("url"));
                                friend.setIsInvited(0);
                                friend.setIsInvitable(1);

                                friends.put(friend.getId(), friend);
                            }

                            isRequestingFbInvitableFriends = false;

                            SaveDataToDB(context);
                        }
                        catch (Exception e) {
                            Log.e("FbFriendsException", e.toString());
                            e.printStackTrace();
                            isRequestingFbInvitableFriends = false;
                            SaveDataToDB(context);
                        }
                    }
                }
        ).executeAsync();

        // Loads invited ids from the game server in doInBackground, using the token saved under
        // "UserToken" in the UserData preferences. The token is null if none was saved.
        new AsyncTask<String, Void, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {

                SharedPreferences UD = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
                String userToken = UD.getString("UserToken", null);
                API_Player aPlayer = new API_Player();
                String url = context.getString(R.string.API_Player) + context.getString(R.string.INVITE);
                JSONObject apiResponse = aPlayer.GetInvitedFBFriends(userToken, url);

                try {
                    // If apiResponse is null or has no data array, the exception is caught and
                    // logged and invitedFriends keeps its previous contents. If the loop fails
                    // part way, the new list keeps the ids read so far.
                    JSONArray invresArray = apiResponse.getJSONArray("data");

                    if (invresArray != null) {
                        invitedFriends = new ArrayList<>();

                        for (int i = 0; i < invresArray.length(); i++) {
                            // For each entry in data, takes the id of the first element of its
                            // invs array.
                            invitedFriends.add(invresArray.getJSONObject(i).getJSONArray("invs").getJSONObject(0).getString("id"));
                        }
                    }
                } catch (Exception e) {
                    Log.e("ApiInvitableEx", e.toString());
                    e.printStackTrace();
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {

                // Runs once doInBackground returns, whether or not the server reply could be
                // parsed.
                isIsRequestingTriviaInvitableFriends = false;

                SaveDataToDB(context);
            }
        }.execute();
    }

    private static void SaveDataToDB(final Context context) {
        // Returns early until the last pending request has finished, so the earlier callers save
        // nothing.
        if(isRequestingFrindsWithApp || isRequestingFbInvitableFriends || isIsRequestingTriviaInvitableFriends) {
            return;
        }

        // Marks invited friends. Ids not in the map are ignored, and a repeated id sets the same
        // flag again.
        for (String friendId : invitedFriends) {
            if (friends.containsKey(friendId)) {
                friends.get(friendId).setIsInvited(1);
            }
        }

        final TriviaDatabaseAdapter classDbhelper = new TriviaDatabaseAdapter(context);

        // The table is cleared and refilled from the whole map, so friends missing from this fetch
        // are removed from the local table.
        classDbhelper.ClearFbFriendsTable();
        classDbhelper.InsertFacebookFriends(new ArrayList<>(friends.values()));

        SharedPreferences.Editor spe = context.getSharedPreferences("UserData", Context.MODE_PRIVATE).edit();
        spe.putBoolean("fbFriendsFetched", true);  // now we have them locally!
        spe.apply();

        // Cleared only after the database write and the preference update, so
        // haveCompleteFriendsData stays false until the data is stored.
        isFetchingData = false;

        // A Context of any other type gets no callback.
        if(context instanceof activity_ChallengeFriends)
            ((FbFriendsInterface)context).onDataReady();
    }

    public static boolean haveCompleteFriendsData(Context context) {
        // If we have data locally and we don't currently updating it from facebook
        SharedPreferences UD = context.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        return  !isFetchingData && UD.getBoolean("fbFriendsFetched", false);
    }
}
