/*
 * Robolectric tests that play the trivia game screen against the server and check the screen
 * against what the server stores through API_Challenge. startGame opens the game screen for one
 * category and level and records the newest challenge's id. challenge() then fetches that
 * challenge by id, so it only works after a startGame call. The fields main, token and id carry
 * that state between the helpers within one test. place and fact use the round's JSON to drag each
 * name's fact onto its row, and the tests read back the server's marking and scores.
 */
package com.zenrerex.trivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.activity_NewChallenge;
import com.zenrerex.trivia.Trivia.activity_PersonalChallenge;
import com.zenrerex.trivia.Trivia.activity_Trivia;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends AppRun {

    /**
     * Parallel tables: ROWS[i], NAMES[i] and BADGES[i] belong to the same answer row (its
     * container, its name label and its mark), while OPTIONS holds the five draggable fact views.
     */
    static final int[] ROWS = {R.id.firstAnswer, R.id.secondAnswer, R.id.thirdAnswer, R.id.fourthAnswer};
    static final int[] NAMES = {R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4};
    static final int[] OPTIONS = {R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4, R.id.option_5};
    static final int[] BADGES = {R.id.badge_1, R.id.badge_2, R.id.badge_3, R.id.badge_4};

    /**
     * Created by the first startGame of a test and reused after that, together with the token read
     * from it.
     */
    MainActivity main;
    /**
     * Replaced by every startGame call, so challenge() always refers to the game started last.
     */
    String token, id;

    /** The game screen as the category screen opens it, past its countdown. */
    private activity_Trivia startGame(String level) {
        // Only the first call launches the main screen, so a second game in the same test shares
        // its activity and token.
        if (main == null) {
            main = launch();
            token = main.getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserToken", null);
        }
        Intent intent = new Intent(main, activity_Trivia.class)
                .putExtra("categoryid", "55e5791c96d8199c03000010").putExtra("level", level);
        activity_Trivia trivia = Robolectric.buildActivity(activity_Trivia.class, intent).setup().get();
        pass(3000);
        try {
            // Takes entry 0 of the player's challenge list as the one just started, which relies
            // on the server listing the newest challenge first. Checked exceptions become
            // AssertionError so callers such as the density test need no throws clause.
            id = new API_Challenge().GETChallenges(token, main.getString(R.string.API_Challenge)).getJSONArray("data").getJSONObject(0).getString("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return trivia;
    }

    /** The challenge of the last game started, as the server holds it. */
    private JSONObject challenge() throws Exception {
        // The single-challenge endpoint is the challenge base URL followed by the ITEM suffix, and
        // the id is passed separately.
        String url = main.getString(R.string.API_Challenge) + main.getString(R.string.ITEM);
        return new API_Challenge().GETOneChallenge(token, url, id).getJSONObject("data");
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The fact the round pairs with name k. */
    private static String fact(JSONObject round, int k) throws Exception {
        // Each entry of "s" pairs a name index "n" with an index "a" into the round's "a" array of
        // facts. For example, with s = [{n:0,a:2}] and k = 0, the method returns a[2].a. If no
        // entry has n == k, it throws AssertionError.
        JSONArray s = round.getJSONArray("s");
        for (int j = 0; j < s.length(); j++)
            if (s.getJSONObject(j).getInt("n") == k)
                return round.getJSONArray("a").getJSONObject(s.getJSONObject(j).getInt("a")).getString("a");
        throw new AssertionError();
    }

    /** Drags onto the row showing name k the fact of name pick[k]: touch the fact, then the drag reaches the row. */
    private void place(activity_Trivia t, JSONObject round, int[] pick, int from, int to) throws Exception {
        // Names k in [from, to) are placed in order. With pick[k] == k each row gets its own fact;
        // with pick = {1,0,...}, name 0's row gets name 1's fact and the reverse.
        JSONArray names = round.getJSONArray("n");
        for (int k = from; k < to; k++) {
            View row = null, option = null;
            // Rows are matched by visibility and by the shown name, not by position, so hidden
            // rows and the screen's own ordering do not matter. If two shown rows match, the last
            // one wins.
            for (int i = 0; i < ROWS.length; i++)
                if (t.findViewById(ROWS[i]).isShown() && text(t.findViewById(NAMES[i])).equals(names.getJSONObject(k).getString("nm")))
                    row = t.findViewById(ROWS[i]);
            // If no row or option matches, row or option stays null and the dispatch below fails
            // the test with a NullPointerException.
            for (int id : OPTIONS)
                if (text(t.findViewById(id)).equals(fact(round, pick[k]))) option = t.findViewById(id);
            // The option must consume ACTION_DOWN before the drag is sent. The drag then carries
            // the option as its local state, and the row receives STARTED, ENTERED, DROP and ENDED
            // in that order.
            assertTrue(option.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
            for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
                row.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(option).setResult(true).build());
        }
    }

    private static int badge(activity_Trivia t, int i) {
        ImageView b = (ImageView) t.findViewById(BADGES[i]);
        assertEquals(View.VISIBLE, b.getVisibility());
        // Returns the drawable resource the badge was built from, so callers compare against
        // R.drawable ids. It first asserts that the badge is visible.
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aWholeMediumGameIsMarkedByTheServerAndEndsOnItsResults() throws Exception {
        activity_Trivia t = startGame("medium");
        // Round index 1 (the second round) uses swapped, so names 0 and 1 get each other's facts
        // and are marked wrong, while names 2 and 3 stay right.
        int[] right = {0, 1, 2, 3}, swapped = {1, 0, 2, 3};
        for (int r = 0; r < 5; r++) {
            JSONObject round = challenge().getJSONArray("rounds").getJSONObject(r);
            assertEquals(round.getString("q"), text(t.findViewById(R.id.question)));
            View done = t.findViewById(R.id.btndone);
            int[] pick = r == 1 ? swapped : right;
            // The first three placements must leave the done button hidden. It appears only once
            // the fourth name is placed.
            place(t, round, pick, 0, 3);
            assertFalse(done.isShown());
            place(t, round, pick, 3, 4);
            assertTrue(done.isShown());
            done.performClick();
            pass(2000);
            // A correct round counts 4 right and 0 wrong. The swapped round counts 2 and 2, and
            // only badge 0 of the swapped pair is checked for the wrong mark.
            assertEquals(r == 1 ? "2" : "4", text(t.findViewById(R.id.pcorrectanswertxt)));
            assertEquals(r == 1 ? "2" : "0", text(t.findViewById(R.id.pwronganswertxt)));
            assertEquals(r == 1 ? R.drawable.wrong_whiteb : R.drawable.ok_whiteb, badge(t, 0));
            assertEquals(R.drawable.ok_whiteb, badge(t, 3));
            pass(2000);
            View nextRound = t.findViewById(R.id.btn_nextround);
            if (r < 4) {
                // r is zero-based, so after the round at index r the button reads "ROUND " plus r
                // + 2. For example, r = 0 gives "ROUND 2".
                assertEquals("ROUND " + (r + 2), text(nextRound));
                assertTrue(nextRound.isShown() && nextRound.isClickable());
                nextRound.performClick();
            } else {
                // After the fifth round (r = 4) there is no next round, so the button must be
                // hidden.
                assertFalse(nextRound.isShown());
            }
        }

        // What the server stored: every name right but the two swapped in round 2, and the facts placed there.
        JSONObject data = challenge();
        JSONObject me = data.getJSONArray("players").getJSONObject(0);
        for (int r = 0; r < 5; r++) {
            JSONObject rnd = me.getJSONArray("rnds").getJSONObject(r);
            // The "a" map is keyed by name index as a string. Every entry is true except keys "0"
            // and "1" of round index 1.
            for (int k = 0; k < 4; k++) assertEquals(r != 1 || k > 1, rnd.getJSONObject("a").getBoolean(String.valueOf(k)));
        }
        JSONObject round2 = data.getJSONArray("rounds").getJSONObject(1), d = me.getJSONArray("rnds").getJSONObject(1).getJSONObject("d");
        // "d" maps each name index to the index of the fact placed on it. So in the swapped round
        // d["0"] must point at name 1's fact and d["1"] at name 0's.
        assertEquals(fact(round2, 1), round2.getJSONArray("a").getJSONObject(d.getInt("0")).getString("a"));
        assertEquals(fact(round2, 0), round2.getJSONArray("a").getJSONObject(d.getInt("1")).getString("a"));

        // Results: the personal score, then one bonus after another up to the total.
        JSONObject scrs = me.getJSONObject("scrs");
        View results = t.findViewById(R.id.btn_results);
        assertTrue(results.isShown() && results.isClickable());
        results.performClick();
        // The results button leads to the main screen and finishes the game screen.
        MainActivity shown = next(t, MainActivity.class);
        assertTrue(t.isFinishing());
        TextView score = (TextView) shown.findViewById(R.id.playerScoreTxt), bonus = (TextView) shown.findViewById(R.id.bonusTypeAnimTxt),
                points = (TextView) shown.findViewById(R.id.bonusPointsTxt);
        assertTrue(shown.findViewById(R.id.onePlayerContainer).isShown());
        assertEquals(String.valueOf(scrs.getInt("bs")), score.getText().toString());
        // The score first shows the base score "bs". The bonuses then appear one at a time, each
        // label paired with the score field asserted here, and the score finally shows the sum of
        // all four.
        pass(1600);
        assertEquals("Time bonus", bonus.getText().toString());
        assertEquals("+" + scrs.getInt("tb"), points.getText().toString());
        pass(1500);
        assertEquals("Category", bonus.getText().toString());
        assertEquals("+" + scrs.getInt("lvb"), points.getText().toString());
        pass(1500);
        assertEquals("Level bonus", bonus.getText().toString());
        assertEquals("+" + scrs.getInt("vb"), points.getText().toString());
        pass(3000);
        String total = String.valueOf(scrs.getInt("bs") + scrs.getInt("tb") + scrs.getInt("lvb") + scrs.getInt("vb"));
        assertEquals(total, score.getText().toString());
        assertTrue(shown.findViewById(R.id.greyTextview).isShown());

        // A new challenge from here: the category screen shows the points just won.
        shown.findViewById(R.id.btn_newchallenge).performClick();
        // Starting a solo challenge from here must show the total just won on the personal
        // challenge screen.
        activity_NewChallenge newChallenge = next(shown, activity_NewChallenge.class);
        newChallenge.findViewById(R.id.justme_rly).performClick();
        newChallenge.findViewById(R.id.btnStartChallenge).performClick();
        assertEquals(total, text(next(newChallenge, activity_PersonalChallenge.class).findViewById(R.id.txtScore)));
    }

    @Test
    public void pauseResumeSaveForLaterAndBack() throws Exception {
        activity_Trivia t = startGame("easy");
        // On easy the second answer row is hidden, so place puts the three names on the other,
        // visible rows.
        assertFalse(t.findViewById(R.id.secondAnswer).isShown());
        View timer = t.findViewById(R.id.questionTimer);
        // Tapping the timer pauses the game with a dialog, and "Resume" must dismiss it.
        timer.performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        assertTrue(pause.isShowing());
        tapText(pause.getWindow().getDecorView(), "Resume");
        assertFalse(pause.isShowing());

        place(t, challenge().getJSONArray("rounds").getJSONObject(0), new int[]{0, 1, 2}, 0, 3);
        t.findViewById(R.id.btndone).performClick();
        pass(4000);
        assertEquals("3", text(t.findViewById(R.id.pcorrectanswertxt)));
        JSONObject rnd = challenge().getJSONArray("players").getJSONObject(0).getJSONArray("rnds").getJSONObject(0);
        // An easy round has three names, so the stored map holds exactly the keys "0" to "2", all
        // true.
        assertEquals("{\"0\":true,\"1\":true,\"2\":true}", rnd.getJSONObject("a").toString());

        // Save for later: back to the main screen, and the challenge stays to be continued at round 2.
        timer.performClick();
        // "Save for later" must start the main screen with the "Save" extra and finish the game.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Save for later");
        Intent home = shadowOf(t).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Save", home.getStringExtra("Save"));
        assertTrue(t.isFinishing());
        JSONObject saved = challenge();
        // "crnd" is zero-based, so "1" means the challenge resumes at round 2.
        assertEquals("1", saved.getJSONArray("players").getJSONObject(0).getString("crnd"));

        // Back from another game: the main screen, and that game is listed on top of the saved one.
        activity_Trivia other = startGame("easy");
        other.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
        JSONArray list = new API_Challenge().GETChallenges(token, main.getString(R.string.API_Challenge)).getJSONArray("data");
        // The newest challenge is listed first, so the saved one moves to index 1, and the new
        // game, left before any round was done, still has "crnd" "0".
        assertEquals(saved.getString("id"), list.getJSONObject(1).getString("id"));
        assertEquals("0", list.getJSONObject(0).getJSONArray("players").getJSONObject(0).getString("crnd"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void paddingsAndRowMarginsFollowTheScreenDensityOnce() {
        for (String level : new String[]{"easy", "medium"}) {
            activity_Trivia t = startGame(level);
            boolean easy = level.equals("easy");
            // Easy uses the _3q dimensions and medium the _5q ones, for both the top frame's
            // padding and the first row's bottom margin.
            assertEquals(t.getResources().getDimensionPixelSize(easy ? R.dimen.topframe_padding_3q : R.dimen.topframe_padding_5q), t.findViewById(R.id.topframe).getPaddingTop());
            assertEquals(t.getResources().getDimensionPixelSize(easy ? R.dimen.answer_marginbottom_3q : R.dimen.answer_marginbottom_5q),
                    ((android.view.ViewGroup.MarginLayoutParams) t.findViewById(R.id.firstAnswer).getLayoutParams()).bottomMargin);
        }
    }
}
