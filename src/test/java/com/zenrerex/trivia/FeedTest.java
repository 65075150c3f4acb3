/*
 * Exercises the feed screen. Players and challenges are set up on the game server through the
 * app's API clients, the feed is opened from the drawer, and rows are found by their
 * call-to-action text and tapped. Each tap is checked by the screen it starts or by what the
 * server holds afterwards. Two tests call FeedItem directly to check its relative-time text. The
 * started helper returns the first queued intent and drains the rest, so each check sees one tap's
 * intent.
 */
package com.zenrerex.trivia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Feed;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.Feed.FeedItem;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.activity_NewChallenge;
import com.zenrerex.trivia.Trivia.activity_Trivia;
import com.zenrerex.trivia.Utils.Friend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feed rows from the server and the action each ctaCode starts. */
@Config(qualifiers = "w360dp-h2000dp")
public class FeedTest extends AppRun {

    static final String CAT = "55e5791c96d8199c03000010";

    /**
     * Each call submits one round of three answers, so rounds is the number of rounds played
     * before the feed is read.
     */
    private static void play(String token, String id, int rounds) {
        for (int i = 0; i < rounds; i++)
            new API_Challenge().Submit_POST_3q(token, res(R.string.API_Challenge) + res(R.string.SUBMIT), new String[]{"0", "1", "2"}, id);
    }

    private static JSONArray feed(String token) throws Exception {
        // Reads page "0" of the news feed for a token straight from the server, without going
        // through the app's screen.
        return new API_Feed().GETFeeds(token, res(R.string.API_Feed), "0", "news").getJSONObject("data").getJSONArray("results");
    }

    /** Taps the drawer's Feed item and waits until a row with this call to action shows. */
    private static View openFeedRow(MainActivity main, String cta) {
        // Clears queued intents before the drawer tap, so a later started() call returns the row
        // tap's intent and not an older one.
        started(main);
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        shadowOf(drawer).performItemClick(0);
        // A one-element array lets the lambda pass out the row it found, since a lambda cannot
        // assign a local variable.
        View[] row = new View[1];
        waitFor(() -> {
            pass(100);
            row[0] = row(main, cta);
            return row[0] != null;
        });
        return row[0];
    }

    private static View row(Activity a, String cta) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.feedList);
        // The null check covers the time before the feed list is in the layout, when findViewById
        // returns null and the scan yields no row.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.feedRight_txt);
            if (cta.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    /** The screen started since the last call (the row taps start one at a time). */
    private static Intent started(Activity a) {
        // The first queued intent is kept and the rest are drained. With nothing queued, the
        // method returns null.
        Intent last = shadowOf(a).getNextStartedActivity();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        return last;
    }

    @Test
    public void newChallengeAndAcceptRowsOpenTheirScreens() throws Exception {
        MainActivity main = launch();
        String[] otto = player("Otto", "Test");
        // The new player's challenge to this user gives the feed an Accept row. The Play now row
        // needs no setup.
        String cid = challenge(otto[0], CAT, pref("UserID"));

        openFeedRow(main, "Play now").performClick();
        assertEquals(activity_NewChallenge.class.getName(), started(main).getComponent().getClassName());

        View accept = openFeedRow(main, "Accept");
        assertEquals("Otto", ((TextView) accept.findViewById(R.id.player_name_feed)).getText().toString());
        accept.performClick();
        Intent game = started(main);
        assertEquals(activity_Trivia.class.getName(), game.getComponent().getClassName());
        assertEquals(cid, game.getStringExtra("challengeID"));
        assertEquals("Otto Test", ((Friend) game.getSerializableExtra("friend")).getName());
        // Accepting from the feed also finishes the main activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void goodLuckPokeAndWaveRowsAnswerTheActor() throws Exception {
        MainActivity main = launch();
        String[] ada = player("Ada", "Test");
        // The new player performs three actions toward this user on the challenge. Each one yields
        // a feed row whose label is tapped below.
        String me = pref("UserID"), cid = challenge(ada[0], CAT, me);
        for (String action : new String[]{"goodluck", "poked", "waved"})
            new API_Player().Do_Action(ada[0], res(R.string.API_Player) + res(R.string.do_action), action, me, cid);

        for (String cta : new String[]{"Good luck!", "Poke back", "Wave back"}) {
            openFeedRow(main, cta).performClick();
            // Half a second of looper time after each tap lets the reply finish before the next
            // row is looked up.
            pass(500);
        }
        JSONArray back = feed(ada[0]);
        String codes = "";
        for (int i = 0; i < back.length(); i++) {
            JSONObject d = back.getJSONObject(i).getJSONObject("data");
            if (me.equals(d.getJSONObject("actor").getString("id"))) codes += d.getString("ctaCode") + " ";
        }
        // Only rows in the other player's feed whose actor is this user are collected, in that
        // feed's order. The three taps must have produced codes 65, 64 and 62.
        assertEquals("65 64 62 ", codes);
        JSONArray mine = feed(pref("UserToken"));
        // Afterwards every row in this user's own feed has a code below 62.
        for (int i = 0; i < mine.length(); i++)
            assertTrue(mine.getJSONObject(i).getJSONObject("data").getInt("ctaCode") < 62);
    }

    @Test
    public void continueRowOpensTheGameAtTheNextRound() throws Exception {
        MainActivity main = launch();
        String[] cleo = player("Cleo", "Test");
        String token = pref("UserToken"), cid = challenge(cleo[0], CAT, pref("UserID")), url = res(R.string.API_Challenge);
        API_Challenge api = new API_Challenge();
        // Accepting, playing two rounds, then starting and pausing puts the challenge where the
        // feed offers a Continue row that resumes at round "2".
        api.Accept_PUT(token, url + res(R.string.ACCEPT), cid);
        play(token, cid, 2);
        api.Start_PUT(token, url + res(R.string.START), cid);
        api.Pause_PUT(token, url + res(R.string.PAUSE), cid);

        openFeedRow(main, "Continue").performClick();
        Intent game = started(main);
        assertEquals(activity_Trivia.class.getName(), game.getComponent().getClassName());
        assertEquals(cid, game.getStringExtra("challengeID"));
        assertEquals("2", game.getStringExtra("currentround"));
        assertEquals("Cleo Test", ((Friend) game.getSerializableExtra("friend")).getName());
    }

    /** Server times are 24-hour: 12:xx is noon, not midnight. */
    @Test
    public void relativeTimeCountsTheNoonHour() {
        FeedItem item = new FeedItem();
        // The two times fall on the same day, 30 minutes apart, which gives the expected label.
        item.setTime("2026-12-17T12:30:00+0000", "2026-12-17T13:00:00+0000");
        assertEquals("30 Minutes ago", item.getTime());
    }

    /** A token the server does not know: the feed stops loading and keeps what it had. */
    @Test
    public void unknownTokenLeavesTheFeedAsItWas() {
        MainActivity main = launch();
        // Loads the feed once with a valid token, so there is content to keep.
        openFeedRow(main, "Play now");
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().putString("UserToken", "unknown").commit();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        shadowOf(drawer).performItemClick(0);
        waitFor(() -> main.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
        pass(500);
        // The single item is the Play now row loaded before the token changed. The rejected reload
        // neither cleared it nor added to it.
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.feedList)).getAdapter().getItemCount());
    }

    /** A date the pattern does not read: the row keeps the label it had. */
    @Test
    public void unreadableDateKeepsTheLabel() {
        FeedItem item = new FeedItem();
        item.setTime("2 Hours ago");
        // Unlike the second argument, this one has a space instead of the T separator and no
        // offset.
        item.setTime("2026-12-17 12:30:00", "2026-12-17T13:00:00+0000");
        assertEquals("2 Hours ago", item.getTime());
    }
}
