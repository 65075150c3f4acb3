/*
 * Plays two friend challenges on the server between the launched player and a new anonymous
 * player, then checks the one-player history screen against the server's history totals. Each
 * challenge is created by the launched player in a different category, accepted with the anonymous
 * player's token, and played by both through play. The accept screen is then opened as a friend
 * would be, and the test waits until the local database holds both challenges before opening the
 * history. The history must show the friend's first name only, the two players' totals in server
 * order, and one grid cell per challenge.
 */
package com.zenrerex.trivia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridLayout;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.activity_AcceptChallenges;
import com.zenrerex.trivia.Trivia.activity_HistoryOnePlayer;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppRun {

    @Test
    public void historyWithOnePlayerShowsBothTotalsAndEachChallenge() throws Exception {
        MainActivity main = launch();
        // Drops the intents queued while launching, so the next screen taken is one started by
        // this test.
        shadowOf(main).clearNextStartedActivities();
        String me = prefs(main).getString("UserToken", null);
        JSONObject other = new API_Player().Anonymous_POST(main.getString(R.string.API_Player) + main.getString(R.string.ANONYMOUS));
        // The anonymous player's token is used to accept and play, and its data id is used as the
        // friend id.
        String them = other.getString("token");
        Friend friend = new Friend();
        friend.setId(other.getJSONObject("data").getString("id"));
        friend.setName("Noa Sela");
        // The same "inner" type is passed when creating the challenges and when reading the
        // history.
        friend.setType("inner");

        String url = main.getString(R.string.API_Challenge);
        for (String category : new String[]{"55e5791c96d8199c03000010", "55e5791c96d8199c03000012"}) {
            JSONObject c = new API_Challenge().CreateFriendsChallenge(me, url + main.getString(R.string.ITEM), category, "easy",
                    friend.getId(), "inner").getJSONObject("data");
            new API_Challenge().Accept_PUT(them, url + main.getString(R.string.ACCEPT), c.getString("id"));
            play(main, me, c, 0);
            play(main, them, c, 2);
        }
        JSONArray totals = new API_Player().History_GET(me, main.getString(R.string.API_Player) + main.getString(R.string.HISTORY),
                friend.getId(), "inner").getJSONObject("data").getJSONArray("players");

        activity_AcceptChallenges accept = open(main, friend);
        // Two challenges were played, so the history is complete only when the local database
        // lists two.
        waitFor(() -> new TriviaDatabaseAdapter(accept).GetHistorywithFriends().size() == 2);
        accept.findViewById(R.id.viewhistory_lly).performClick();
        activity_HistoryOnePlayer history = next(accept, activity_HistoryOnePlayer.class);
        assertEquals("History with Noa", text(history, R.id.history_title_txt));
        assertEquals("Noa", text(history, R.id.history_usernamePlayer2));
        // The server lists the launched player first and the friend second, matching the history
        // screen's player 1 and player 2 totals.
        assertEquals(totals.getJSONObject(0).getJSONObject("scr").getString("pts"), text(history, R.id.history_player1ttlScore_txt));
        assertEquals(totals.getJSONObject(1).getJSONObject("scr").getString("pts"), text(history, R.id.history_player2ttlScore_txt));
        assertEquals(2, ((GridLayout) history.findViewById(R.id.historyGrid)).getChildCount());
    }

    /** What activity_NewChallenge starts for an opponent: the accept screen, once its history is loaded. */
    private static activity_AcceptChallenges open(Activity from, Friend friend) {
        Intent intent = new Intent(from, activity_AcceptChallenges.class).putExtra("level", "easy").putExtra("selectedFriend", friend);
        activity_AcceptChallenges accept = Robolectric.buildActivity(activity_AcceptChallenges.class, intent).setup().get();
        // The view-history row becomes enabled only after loading, so tapping it earlier could do
        // nothing.
        waitFor(() -> accept.findViewById(R.id.viewhistory_lly).isEnabled());
        return accept;
    }


    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs(Activity a) {
        // Mode 0 is Context.MODE_PRIVATE, the same "UserData" file that GameTest reads the token
        // from.
        return a.getSharedPreferences("UserData", 0);
    }
}
