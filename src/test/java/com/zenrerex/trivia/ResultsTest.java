/*
 * Plays real challenges through the API client and checks the results screen that MainActivity
 * shows for them, along with the learn, rematch, home, share and feed paths that lead from it.
 * start signs the app in and sets up a friend on the server. game creates a friends challenge and
 * lets the friend and then the app's player answer every round through play. results opens
 * MainActivity with the extras a finished game passes. The tall-screen qualifier on the class lets
 * more feed rows exist as list children, which the row search in the feed test relies on.
 */
package com.zenrerex.trivia;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.Feed.FeedFragment;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.LearnAdapter;
import com.zenrerex.trivia.Trivia.ResultsFragment;
import com.zenrerex.trivia.Trivia.activity_AcceptChallenges;
import com.zenrerex.trivia.Trivia.activity_Learn;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.LearnObject;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The results screen after a game, and the screens it leads to. */
@Config(qualifiers = "w360dp-h2000dp")
public class ResultsTest extends AppRun {

    /**
     * Category of every challenge created here; its id is also passed to the results screen as
     * CategoryID.
     */
    static final String CAT = "55e5791c96d8199c03000010";

    MainActivity main;
    /**
     * Set by start: token is the app player's token from UserData, and otto and ottoToken are the
     * friend's id and token, taken from what player() returns with the token first.
     */
    String token, otto, ottoToken;

    /** The app signed in, its categories synced, and a friend (Otto unless named) on the server. */
    private void start(String friendName) throws Exception {
        main = launch();
        token = main.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserToken", null);
        // Waits until the local database holds five challenge categories before any challenge is
        // created.
        waitFor(() -> new TriviaDatabaseAdapter(main).GetChallengeCategories().size() == 5);
        String[] p = player(friendName, "Test");
        ottoToken = p[0];
        otto = p[1];
    }

    /** Plays all five rounds of an easy challenge, every name right or every name wrong; returns the last reply. */
    private JSONObject play(String player, String id, boolean right) throws Exception {
        JSONObject reply = null;
        for (int r = 0; r < 5; r++) {
            // Each round re-reads the challenge to get round r's three items; an item's n is the
            // slot its answer fills in the submitted array, and a is the answer counted as right.
            JSONObject data = new API_Challenge().GETOneChallenge(player, res(R.string.API_Challenge) + res(R.string.ITEM), id).getJSONObject("data");
            JSONArray s = data.getJSONArray("rounds").getJSONObject(r).getJSONArray("s");
            String[] answers = new String[3];
            // A wrong answer is shifted one place modulo 3, so it never equals a: with a = 2 it
            // becomes 0, and with a = 0 it becomes 1.
            for (int j = 0; j < 3; j++)
                answers[s.getJSONObject(j).getInt("n")] = String.valueOf((s.getJSONObject(j).getInt("a") + (right ? 0 : 1)) % 3);
            // Submits one round at a time; only the reply to the fifth submission is returned, and
            // that reply is what the results screen later receives.
            reply = new API_Challenge().Submit_POST_3q(player, res(R.string.API_Challenge) + res(R.string.SUBMIT), answers, id);
        }
        return reply;
    }

    /** A challenge against Otto: Otto plays first (when ottoRight is not null), then the app's player. */
    private String[] game(Boolean ottoRight, boolean meRight) throws Exception {
        // A friends challenge of type inner against the friend, at the easy level; only its id is
        // kept.
        String id = new API_Challenge().CreateFriendsChallenge(token, res(R.string.API_Challenge) + res(R.string.ITEM), CAT, "easy", otto, "inner")
                .getJSONObject("data").getString("id");
        // A null ottoRight means the friend has not played, which the results screen shows as
        // waiting.
        if (ottoRight != null) play(ottoToken, id, ottoRight);
        // Returns the challenge id and the player's last reply as text, the two values that
        // results() passes on.
        return new String[]{id, play(token, id, meRight).toString()};
    }

    /** The results screen as the game opens it when the last round is done, after its animations. */
    private MainActivity results(String[] game) {
        // Built to match the friend a game passes along, so the screen has the opponent's id for a
        // rematch.
        Friend friend = new Friend();
        friend.setId(otto);
        friend.setName("Otto Test");
        friend.setType("inner");
        Intent intent = new Intent(main, MainActivity.class).putExtra("Results", game[1]).putExtra("ChallengeID", game[0])
                .putExtra("CategoryID", CAT).putExtra("ChallengeType", "Friends").putExtra("Friend", friend);
        // setup() runs the activity through create, start and resume, so the screen is built from
        // these extras at once.
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        pass(8000);
        return shown;
    }

    private static String text(Activity a, int id) {
        // Searches from the content view, so one helper serves both whole activities and single
        // list rows.
        return text(a.findViewById(android.R.id.content), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void againstAFriendWaitingWonLostAndTie() throws Exception {
        start("Otto");
        // Only the player has answered, so the screen shows one score, a wait message and a clock,
        // and offers no rematch.
        MainActivity shown = results(game(null, true));
        assertTrue(shown.findViewById(R.id.twoPlayersContainer).isShown());
        assertTrue(text(shown, R.id.greyTextviewwait).contains("Now waiting for Otto"));
        assertTrue(shown.findViewById(R.id.greyTextviewwait).isShown());
        assertTrue(shown.findViewById(R.id.player2clockimg).isShown());
        assertFalse(shown.findViewById(R.id.btn_rematch).isShown());
        // Five right rounds in this category score 275 and five wrong ones score 0, as the later
        // checks also expect.
        assertEquals("275", text(shown, R.id.player1ScoreTxt));
        assertEquals("Play 4 more challenges to get your intuition score", text(shown, R.id.statusTxt));

        // The friend is all wrong and the player all right, which is a win; the friend is shown by
        // first name only.
        shown = results(game(false, true));
        assertEquals(res(R.string.RESULTQUIZ_WIN), text(shown, R.id.greyTextviewwin));
        assertTrue(shown.findViewById(R.id.greyTextviewwin).isShown());
        assertEquals("0", text(shown, R.id.player2ScoreTxt));
        assertEquals("Otto", text(shown, R.id.player2NameTxt));
        // ShareDialog.lastShown holds the content of the last dialog shown, so the post's title
        // and text can be checked.
        shown.findViewById(R.id.fbImg).performClick();
        assertEquals("I won a challenge on Intuito", ShareDialog.lastShown.getContentTitle());
        assertTrue(ShareDialog.lastShown.getContentDescription().contains(" Capitals "));

        shown = results(game(true, false));
        assertEquals(res(R.string.RESULTQUIZ_LOST), text(shown, R.id.greyTextviewwin));
        assertEquals("275", text(shown, R.id.player2ScoreTxt));
        assertEquals("0", text(shown, R.id.player1ScoreTxt));

        // Both sides all right gives equal scores and a tie, and the rematch button is back once
        // the friend has played.
        shown = results(game(true, true));
        assertEquals(res(R.string.RESULTQUIZ_TIE), text(shown, R.id.greyTextviewwin));
        assertTrue(shown.findViewById(R.id.btn_rematch).isShown());
    }

    @Test
    public void learnRematchAndHome() throws Exception {
        start("Otto");
        MainActivity shown = results(game(true, false));
        // Opens the learn screen for a lost game: one row per round and no perfect panel.
        shown.findViewById(R.id.learnscreen_txt).performClick();
        activity_Learn learn = next(shown, activity_Learn.class);
        assertEquals(5, ((RecyclerView) learn.findViewById(R.id.learnRecyclerview)).getAdapter().getItemCount());
        assertFalse(learn.findViewById(R.id.isperfect_rly).isShown());

        shown.findViewById(R.id.btn_rematch).performClick();
        // The rematch is handed over as an activity intent that carries the friend as
        // selectedFriend, and the test only inspects that intent.
        Intent rematch = shadowOf(shown).getNextStartedActivity();
        assertEquals(activity_AcceptChallenges.class.getName(), rematch.getComponent().getClassName());
        assertEquals(otto, ((Friend) rematch.getSerializableExtra("selectedFriend")).getId());

        shown.findViewById(R.id.btn_home).performClick();
        pass(500);
        assertTrue(shown.getFragmentManager().findFragmentById(R.id.container) instanceof FeedFragment);

        // A game with every name right: the learn screen shows the perfect panel.
        shown = results(game(false, true));
        shown.findViewById(R.id.learnscreen_txt).performClick();
        assertTrue(next(shown, activity_Learn.class).findViewById(R.id.isperfect_rly).isShown());
    }

    @Test
    public void resultsOpenedFromTheFeedShowShareAndTeachThatChallenge() throws Exception {
        // Feed rows kept in the local database can outlive a test, so the row is told by its friend's name.
        start("Lena");
        // The friend answers right and the player wrong, so the feed row has to lead to a loss.
        String id = game(true, false)[0];
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        shadowOf(drawer).performItemClick(0);
        View[] row = new View[1];
        // Each poll lets 100 ms pass and then scans the laid-out rows for a finished challenge
        // against Lena; the one-element array lets the lambda hand the row back.
        waitFor(() -> {
            pass(100);
            RecyclerView list = (RecyclerView) main.findViewById(R.id.feedList);
            for (int i = 0; list != null && row[0] == null && i < list.getChildCount(); i++)
                if (text(list.getChildAt(i), R.id.feedRight_txt).equals("View results") && text(list.getChildAt(i), R.id.player_name_feed).equals("Lena"))
                    row[0] = list.getChildAt(i);
            return row[0] != null;
        });
        row[0].performClick();
        pass(500);
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof ResultsFragment);
        // The feed opens the results fragment with the challenge id as its ChallengeResults
        // argument.
        assertEquals(id, shown.getArguments().getString("ChallengeResults"));
        assertEquals("Lena", text(main, R.id.player2NameTxt));
        assertEquals(res(R.string.RESULTQUIZ_LOST), text(main, R.id.greyTextviewwin));
        while (shadowOf(main).getNextStartedActivity() != null) ;

        // A loss shares no post on Facebook, a tweet opens, and the screen stays.
        ShareDialog.lastShown = null;
        main.findViewById(R.id.fbImg).performClick();
        assertNull(ShareDialog.lastShown);
        main.findViewById(R.id.twitterImg).performClick();
        // Reading the next started activity gives the tweet because the queue was drained right
        // after the fragment opened.
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(main.isFinishing());

        main.findViewById(R.id.learnscreen_txt).performClick();
        // peek leaves the intent queued, so next() can still start the learn screen from it.
        assertEquals(id, shadowOf(main).peekNextStartedActivity().getStringExtra("ChallengeID"));
        activity_Learn learn = next(main, activity_Learn.class);
        assertFalse(learn.findViewById(R.id.isperfect_rly).isShown());
        assertEquals(5, ((RecyclerView) learn.findViewById(R.id.learnRecyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void learnRowReusedForAnAnswerWithoutPictureShowsNoPicture() {
        // Of the two answers only the first has a picture, so binding the second onto the same row
        // shows whether the old picture is cleared.
        LearnObject pictured = new LearnObject(), plain = new LearnObject();
        pictured.setFactText1("France");
        pictured.setImage1(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        plain.setFactText1("Japan");
        RecyclerView.Adapter adapter = new LearnAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(pictured, plain));
        // One row is built with view type 0 in a throwaway parent and then reused for both
        // bindings, as a recycled view would be.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        // Binding 0 puts the 1x1 bitmap in the image view; binding 1 has no picture and must leave
        // no drawable.
        assertNull(((ImageView) row.itemView.findViewById(R.id.learn_answerImg1)).getDrawable());
    }

    @Test
    public void homeTappedBeforeTheBonusesShowOpensTheFeed() throws Exception {
        start("Otto");
        // A personal challenge has no opponent, so the intent below carries no Friend extra.
        String id = new API_Challenge().CreatePersonalChallenge(token, res(R.string.API_Challenge) + res(R.string.ITEM), CAT, "easy")
                .getJSONObject("data").getString("id");
        Intent intent = new Intent(main, MainActivity.class).putExtra("Results", play(token, id, true).toString())
                .putExtra("ChallengeID", id).putExtra("CategoryID", CAT).putExtra("ChallengeType", "Personal");
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Home is tapped before any time passes, so the animations that run afterwards must not
        // move the screen away from the feed.
        shown.findViewById(R.id.btn_home).performClick();
        pass(8000);
        assertTrue(shown.getFragmentManager().findFragmentById(R.id.container) instanceof FeedFragment);
    }
}
