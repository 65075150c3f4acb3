/*
 * Delivers GCM data bundles to MyGcmListenerService and checks the notification each push posts
 * and the intent behind it. push() builds the bundle from alternating keys and values and records
 * the NotificationManager's list before the call. It returns the saved intent of the first new
 * notification after checking its title, or null when none was posted. The tests first make the
 * needed players and challenges on the server, so the ids they push exist, then check the opened
 * screen's extras, follow the intent into MainActivity, or read the local database.
 */
package com.zenrerex.trivia;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Feed;
import com.zenrerex.trivia.Feed.FeedItem;
import com.zenrerex.trivia.GoogleCloudMessaging.MyGcmListenerService;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.activity_AcceptChallenges;
import com.zenrerex.trivia.Trivia.activity_ChallengeFriends;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GCM messages: the notification each one shows, the screen it opens, and the feed sync. */
public class PushMessageTest extends AppRun {

    /**
     * The category id sent with the challenge pushes and the challenges created below.
     */
    static final String CAT = "55e5791c96d8199c03000012";

    /** Delivers the push (key, value, ...) and returns the intent of the notification it shows, or null. */
    private static Intent push(String... kv) {
        Bundle b = new Bundle();
        // Keys and values alternate, so ("title", "T", "type", "feed") gives two entries; an odd
        // count runs past the array's end.
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> before = shadowOf(nm).getAllNotifications();
        // A new service is built for each push; "123" is passed as the sender.
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("123", b);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Removing the earlier notifications leaves only those posted by this push.
        all.removeAll(before);
        if (all.isEmpty()) return null;
        Notification n = all.get(0);
        // The notification's title must equal the pushed "title" value.
        assertEquals(b.getString("title"), n.extras.getString(Notification.EXTRA_TITLE));
        // The intent saved in the content PendingIntent is what a tap on the notification would
        // start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void newChallengePushesOpenTheChallengeScreens() throws Exception {
        launch();
        // As the uses below show, player() returns the new player's token at index 0 and its id at
        // index 1.
        String[] otto = player("Otto", "Test");

        Intent open = push("title", "Otto challenges you", "message", "Play now", "type", "direct", "object", "challenge",
                "opponent", otto[1], "opponent_fnm", "Otto", "opponent_lnm", "Test", "category", CAT);
        // A named opponent opens activity_AcceptChallenges with a Friend holding the opponent id
        // and the two name fields joined by a space.
        assertEquals(activity_AcceptChallenges.class.getName(), open.getComponent().getClassName());
        Friend friend = (Friend) open.getSerializableExtra("selectedFriend");
        assertEquals(otto[1], friend.getId());
        assertEquals("Otto Test", friend.getName());
        assertEquals(CAT, open.getStringExtra("categoryid"));

        open = push("title", "Someone wants to play", "message", "Play now", "type", "direct", "object", "challenge",
                "opponent", "random", "category", CAT);
        // An opponent of "random" opens activity_ChallengeFriends instead, carrying only the
        // category.
        assertEquals(activity_ChallengeFriends.class.getName(), open.getComponent().getClassName());
        assertEquals(CAT, open.getStringExtra("categoryid"));

        // A message without a type shows nothing.
        assertEquals(null, push("title", "?", "message", "?"));
    }

    @Test
    public void resultsPushOpensTheResultsOfThatChallenge() throws Exception {
        launch();
        String[] rita = player("Rita", "Test");
        // The other player creates the challenge against the launched player's UserID.
        String token = pref("UserToken"), cid = challenge(rita[0], CAT, pref("UserID"));
        new API_Challenge().Accept_PUT(token, res(R.string.API_Challenge) + res(R.string.ACCEPT), cid);
        // After the accept, both players submit five rounds with the same three answers, and the
        // result screen is expected to show a tie.
        for (String t : new String[]{token, rita[0]})
            for (int i = 0; i < 5; i++)
                new API_Challenge().Submit_POST_3q(t, res(R.string.API_Challenge) + res(R.string.SUBMIT), new String[]{"0", "1", "2"}, cid);

        Intent open = push("title", "Results", "message", "See who won", "type", "direct", "object", "results", "id", cid);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(cid, open.getStringExtra("ChallengeIDnotif"));

        // MainActivity is built from the notification's intent, as a tap would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        waitFor(() -> {
            // The view may not exist yet when the wait begins, hence the null check before its
            // text is read.
            TextView opponent = (TextView) main.findViewById(R.id.player2NameTxt);
            return opponent != null && "Rita".equals(opponent.getText().toString());
        });
        assertEquals(res(R.string.RESULTQUIZ_TIE), ((TextView) main.findViewById(R.id.greyTextviewwin)).getText().toString());
    }

    @Test
    public void feedPushSyncsTheFeedAndOpensIt() throws Exception {
        launch();
        String cid = challenge(player("Ada", "Test")[0], CAT, pref("UserID"));
        JSONArray items = new API_Feed().GETFeeds(pref("UserToken"), res(R.string.API_Feed), "0", "news").getJSONObject("data").getJSONArray("results");
        // The ref sits at data.exr_d.push.ref in the first news item, which is expected to be
        // about the new challenge.
        String ref = items.getJSONObject(0).getJSONObject("data").getJSONObject("exr_d").getJSONObject("push").getString("ref");

        Intent open = push("title", "Ada challenged you", "message", "Accept", "type", "feed", "ref", ref);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ref, open.getStringExtra("Ref"));

        TriviaDatabaseAdapter db = new TriviaDatabaseAdapter(RuntimeEnvironment.getApplication());
        // The wait ends once the challenge is stored locally and has a response.
        waitFor(() -> db.GetChallengeObject(cid) != null && db.GetChallengeObject(cid).getResponse() != null);
        boolean stored = false;
        // With |=, stored stays true once any feed row matches the challenge id, CTA code 61 and
        // the pushed ref.
        for (FeedItem f : db.GetFeeds()) stored |= cid.equals(f.getObjectId()) && f.getCtaCode() == 61 && ref.equals(f.getRef());
        assertTrue(stored);
        // The stored response must contain the challenger's first and last name.
        assertTrue(db.GetChallengeObject(cid).getResponse().contains("Ada Test"));
    }
}
