/*
 * Robolectric tests of the accept-challenge screen, reached as a user would reach it: from the
 * main screen through new challenge and the friend picker. One test plays a finished game against
 * a fresh player through the API classes and checks both totals. The other test, with no games
 * played, checks the no-history dialog and that a swipe reloads the category grid.
 */
package com.zenrerex.trivia;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.activity_AcceptChallenges;
import com.zenrerex.trivia.Trivia.activity_ChallengeFriends;
import com.zenrerex.trivia.Trivia.activity_NewChallenge;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AcceptChallengeTest extends AppRun {

    /** As in a new process: no Facebook friends fetch left running by an earlier test (a static of the app). */
    @Before
    public void noFetchRunning() {
        FbFriendsWrapper.isFetchingData = false;
    }

    @Test
    public void finishedGamesWithThePlayerGiveTheTotals() throws Exception {
        // The nanoTime suffix makes the name unique across runs, so the search in openAccept finds
        // exactly one player.
        String name = "Hist" + System.nanoTime();
        // opp[0] is later used as the opponent's user token, and opp[1] as the id passed to
        // CreateFriendsChallenge.
        String[] opp = player(name, "");
        MainActivity main = launch();
        int mine = playOneGame(pref("UserToken"), opp);

        activity_AcceptChallenges accept = openAccept(main, name);
        // This user answered every question right and the opponent every one wrong, so the
        // opponent's total is 0.
        assertEquals(String.valueOf(mine), text(accept, R.id.accept_player1ttlScore_txt));
        assertEquals("0", text(accept, R.id.accept_player2ttlScore_txt));
    }

    @Test
    public void noGamesYetShowsTheNoHistoryDialogAndSwipeRedrawsTheCategories() throws Exception {
        String name = "Fresh" + System.nanoTime();
        player(name, "");
        activity_AcceptChallenges accept = openAccept(launch(), name);
        View history = accept.findViewById(R.id.viewhistory_lly);
        waitFor(history::isEnabled);
        history.performClick();
        // No activity may start; the dialog is the only reaction to the click.
        assertNull(shadowOf(accept).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> ok = new ArrayList<>();
        // The OK button is found by its text, because no dialog view id is referenced here.
        dialog.getWindow().getDecorView().findViewsWithText(ok, "OK", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        assertTrue(!dialog.isShowing());

        ViewGroup cats = accept.findViewById(R.id.categoriesGrdView);
        swipe(accept.findViewById(R.id.swipe_container_accept));
        // Right after the swipe the grid is empty, which shows it is rebuilt from scratch; once
        // the progress view hides, it holds 5 categories again.
        assertEquals(0, cats.getChildCount());
        waitFor(() -> accept.findViewById(R.id.progresrly_accept).getVisibility() == View.GONE);
        assertEquals(5, cats.getChildCount());
    }

    // ---- helpers ----


    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }


    /** A finished challenge, through the app's API classes: this user answers right, the opponent wrong. Returns this user's points. */
    private static int playOneGame(String me, String[] opp) throws Exception {
        // All calls go through the app's own API_Challenge, with URLs built from string resources.
        String url = res(R.string.API_Challenge), submit = url + res(R.string.SUBMIT);
        JSONObject c = new API_Challenge().CreateFriendsChallenge(me, url + res(R.string.ITEM), "55e5791c96d8199c03000010", "easy", opp[1], "inner").getJSONObject("data");
        JSONArray rounds = c.getJSONArray("rounds");
        JSONObject scores = null;
        for (int r = 0; r < rounds.length(); r++) {
            String[] right = new String[3];
            JSONArray s = rounds.getJSONObject(r).getJSONArray("s");
            // Each item's a value is stored in right at the index read from its n field; an index
            // outside 0 to 2 throws.
            for (int j = 0; j < 3; j++) right[Integer.parseInt(s.getJSONObject(j).getString("n"))] = s.getJSONObject(j).getString("a");
            scores = new API_Challenge().Submit_POST_3q(me, submit, right, c.getString("id")).getJSONObject("data").getJSONObject("scores");
            // In each round the opponent submits -1 for all three answers, after this user has
            // submitted.
            new API_Challenge().Submit_POST_3q(opp[0], submit, new String[]{"-1", "-1", "-1"}, c.getString("id"));
        }
        // Only the last round's scores are summed; for example, bs 30, tb 10, lvb 0 and vb 5 give
        // 45. With no rounds, scores stays null and this line throws.
        return scores.getInt("bs") + scores.getInt("tb") + scores.getInt("lvb") + scores.getInt("vb");
    }

    /** New challenge, with friends, community tab, search for the player, pick them, challenge. */
    private static activity_AcceptChallenges openAccept(MainActivity main, String name) {
        waitFor(() -> main.findViewById(R.id.addChallenge) != null);
        // Drains activities already recorded as started, so the following next call is not handed
        // an earlier one.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.addChallenge).performClick();
        activity_NewChallenge screen = next(main, activity_NewChallenge.class);
        screen.findViewById(R.id.withfriends_rly).performClick();
        screen.findViewById(R.id.friends_rly).performClick();
        screen.findViewById(R.id.btnStartChallenge).performClick();
        activity_ChallengeFriends picker = next(screen, activity_ChallengeFriends.class);
        picker.findViewById(R.id.tabSlider).performClick();
        ((EditText) picker.findViewById(R.id.searchControl)).setText(name);
        pass(600);
        GridView grid = picker.findViewById(R.id.friendsGridView);
        // Exactly one match, thanks to the unique name.
        assertEquals(1, grid.getCount());
        // The item view is built through the adapter and clicked directly, so the pick does not
        // depend on the grid's layout.
        grid.getAdapter().getView(0, null, grid).performClick();
        picker.findViewById(R.id.btnChallengeFriends).performClick();
        return next(picker, activity_AcceptChallenges.class);
    }
}
