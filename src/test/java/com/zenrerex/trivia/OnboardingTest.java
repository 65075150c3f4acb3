/*
 * Plays the guided first-run game that follows the coach mark and checks what the app and the
 * server hold afterwards. start() launches, checks the Onboarding preference and the coach mark,
 * taps through to activity_Onboarding, and keeps the game, the preferences and the server's first
 * challenge in fields for play() and the tests. play() finds, for each of the three answer rows,
 * the option showing the fact the round data pairs with the chosen name. It drags that option onto
 * the row with a touch and then drag events, taps Done and lets 7000 ms pass. The tests check the
 * buttons after a round, the login popup and player record after five rounds, the rounds submitted
 * after a pause, and the top padding.
 */
package com.zenrerex.trivia;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.StartApp.activity_CoachMark;
import com.zenrerex.trivia.Trivia.activity_Onboarding;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingTest extends AppRun {

    /** The answer rows of the three-fact layout, in the order of the round's names. */
    private static final int[] ROWS = {R.id.onboard_firstAnswer, R.id.onboard_thirdAnswer, R.id.onboard_fourthAnswer};
    /**
     * The five views a fact can sit in; play() searches them for the one whose text equals the
     * fact.
     */
    private static final int[] OPTIONS = {R.id.onboard_option_1, R.id.onboard_option_2, R.id.onboard_option_3, R.id.onboard_option_4, R.id.onboard_option_5};

    /**
     * Set by start() and read by play(), so every test calls start() before playing.
     */
    private activity_Onboarding game;
    private SharedPreferences prefs;
    private JSONObject challenge;

    @Test
    public void firstRunPlaysTheGuidedGameToTheLoginPopup() throws Exception {
        start();
        // The challenge served to the new player must not be this fixed id.
        assertNotEquals("55e5791c96d8199c0300002c", challenge.getString("cid"));
        JSONArray rounds = challenge.getJSONArray("rounds");
        assertEquals(5, rounds.length());
        View nextRound = game.findViewById(R.id.onboard_btn_nextround);
        for (int r = 0; r < 5; r++) {
            // The first round puts name 1's fact on row 0 and name 0's on row 1, swapping the
            // first two. Later rounds put each name's fact on its own row.
            play(rounds.getJSONObject(r), r == 0 ? new int[]{1, 0, 2} : new int[]{0, 1, 2});
            // There is no next-round tap after the fifth round (r = 4); the results button is
            // checked instead.
            if (r < 4) {
                assertEquals(View.VISIBLE, nextRound.getVisibility());
                nextRound.performClick();
            }
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.onboard_btn_results).getVisibility());
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        assertNotNull(login.findViewById(R.id.fblogin_button_popup));

        JSONObject me = new API_Player().Item_GET(prefs.getString("UserToken", null), res(R.string.API_Player) + res(R.string.ITEM), null).getJSONObject("data");
        // The player's "istk" list must start with the id of the challenge just played.
        assertEquals(challenge.getString("id"), me.getJSONArray("istk").getString(0));
        // The expected 13 is written as 1 + 4 * 3: one point for the first round with its swapped
        // facts, and three points for each of the other four rounds.
        assertEquals(1 + 4 * 3, me.getJSONObject("scr").getInt("ipts"));

        game.findViewById(R.id.onboard_btn_results).performClick();
        // peek leaves the intent for MainActivity queued instead of taking it.
        assertEquals(MainActivity.class.getName(), shadowOf(game).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextRoundIsClickableAfterAPerfectFirstRound() throws Exception {
        start();
        play(challenge.getJSONArray("rounds").getJSONObject(0), new int[]{0, 1, 2});
        View nextRound = game.findViewById(R.id.onboard_btn_nextround);
        assertEquals(View.VISIBLE, nextRound.getVisibility());
        assertTrue(nextRound.isClickable());
    }

    /** First launch, the coach mark it opens, its button, and the game's countdown. */
    private void start() throws Exception {
        MainActivity main = launch();
        prefs = main.getSharedPreferences("UserData", 0);
        // Onboarding already reads "done" straight after launch, before the guided game is played.
        assertEquals("done", prefs.getString("Onboarding", null));
        assertEquals(activity_CoachMark.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
        activity_CoachMark coach = next(main, activity_CoachMark.class);
        coach.findViewById(R.id.btn_gotit_coach).performClick();
        assertEquals(activity_Onboarding.class.getName(), shadowOf(coach).peekNextStartedActivity().getComponent().getClassName());
        game = next(coach, activity_Onboarding.class);
        challenge = new API_Challenge().GETChallenges(prefs.getString("UserToken", null), res(R.string.API_Challenge))
                .getJSONArray("data").getJSONObject(0);
        // 3000 ms pass so the game's countdown is over before the first drag.
        pass(3000);
    }

    /** Drags onto the row of name k the fact that belongs to name pick[k], taps Done and waits for the round's end. */
    private void play(JSONObject round, int[] pick) throws Exception {
        for (int k = 0; k < 3; k++) {
            String fact = rightFact(round, pick[k]);
            TextView option = null;
            for (int id : OPTIONS) {
                TextView o = (TextView) game.findViewById(id);
                // There is no break, so if two options show the same text the last one found is
                // used.
                if (o.getText().toString().equals(fact)) option = o;
            }
            // The fact is the assertion message, so a missing option names the text that was
            // sought.
            assertNotNull(fact, option);
            drag(option, game.findViewById(ROWS[k]));
        }
        View done = game.findViewById(R.id.onboard_btndone);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // 7000 ms pass so the round has ended before the caller checks the buttons or taps the
        // next round.
        pass(7000);
    }

    /**
     * "s" pairs each name n with an index a into the answer list "a". An entry {n: 1, a: 3} yields
     * the "a" text of answer 3, and Html.fromHtml turns that text into the plain string an option
     * shows. A name with no entry raises an AssertionError.
     */
    private static String rightFact(JSONObject round, int name) throws Exception {
        JSONArray s = round.getJSONArray("s");
        for (int j = 0; j < s.length(); j++)
            if (s.getJSONObject(j).getInt("n") == name)
                return Html.fromHtml(round.getJSONArray("a").getJSONObject(s.getJSONObject(j).getInt("a")).getString("a")).toString();
        throw new AssertionError("no fact for name " + name);
    }

    /** A press on the fact (its touch listener starts the drag), then the drag's events on the row. */
    private static void drag(TextView fact, View row) {
        // A single ACTION_DOWN at (1, 1) with time 0 is enough to reach the option's touch
        // listener.
        fact.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The option view travels as the event's local state through the start, drop and end
        // events, and the result true marks the drop as accepted.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
            row.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(fact).setResult(true).build());
    }

    @Test
    public void pausingOnTheResultScreenSubmitsTheRoundOnce() throws Exception {
        start();
        play(challenge.getJSONArray("rounds").getJSONObject(0), new int[]{0, 1, 2});
        // A tap on the timer opens a dialog, and its "Resume" button is tapped before the next
        // round is requested.
        game.findViewById(R.id.onboard_questionTimer).performClick();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Resume");
        game.findViewById(R.id.onboard_btn_nextround).performClick();
        JSONArray players = new API_Challenge().GETOneChallenge(prefs.getString("UserToken", null), res(R.string.API_Challenge) + res(R.string.ITEM),
                challenge.getString("id")).getJSONObject("data").getJSONArray("players");
        int rounds = -1;
        for (int i = 0; i < players.length(); i++)
            if (players.getJSONObject(i).getString("id").equals(prefs.getString("UserID", null)))
                rounds = players.getJSONObject(i).getJSONArray("rnds").length();
        // Only the entry whose id equals the stored UserID is counted; if none matches, rounds
        // stays -1 and the check fails, and a doubled submit would make it 2.
        assertEquals(1, rounds);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void paddingFollowsTheScreenDensityOnce() throws Exception {
        start();
        assertEquals(game.getResources().getDimensionPixelSize(R.dimen.topframe_padding_4q), game.findViewById(R.id.onboard_topframe).getPaddingTop());
    }
}
