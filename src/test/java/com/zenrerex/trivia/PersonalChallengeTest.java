/*
 * Walks the "just me" path from the main screen through activity_NewChallenge to
 * activity_PersonalChallenge, and checks the category and level the start intent hands to
 * activity_Trivia. personalScreen() drains the started-activity queue after launch, taps just-me,
 * a level row and start, and waits until the category grid has five children. category() finds a
 * tile by the text of its child 1, and child 2 is the selection mark the tests check. Other tests
 * start the screens from a prepared intent, give the game a category without questions, and
 * refresh the categories with the network cut off through a proxy selector.
 */
package com.zenrerex.trivia;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.activity_NewChallenge;
import com.zenrerex.trivia.Trivia.activity_PersonalChallenge;
import com.zenrerex.trivia.Trivia.activity_Trivia;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ProxySelector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalChallengeTest extends AppRun {

    /**
     * Handed in as if a feed row had chosen it; its tile is the one named "Elements".
     */
    static final String ELEMENTS = "55e5791c96d8199c03000013";

    /** Main screen → new challenge, just me, at the given level row → the category screen with its grid filled. */
    private activity_PersonalChallenge personalScreen(int levelRow) {
        MainActivity main = launch();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.addChallenge).performClick();
        activity_NewChallenge newChallenge = next(main, activity_NewChallenge.class);
        newChallenge.findViewById(R.id.justme_rly).performClick();
        newChallenge.findViewById(levelRow).performClick();
        newChallenge.findViewById(R.id.btnStartChallenge).performClick();
        activity_PersonalChallenge personal = next(newChallenge, activity_PersonalChallenge.class);
        ViewGroup grid = (ViewGroup) personal.findViewById(R.id.categoriesGrdView);
        // The grid is read only after it holds all five categories the tests expect from the
        // server.
        waitFor(() -> grid.getChildCount() == 5);
        return personal;
    }

    private static FrameLayout category(ViewGroup grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each tile is a FrameLayout whose child 1 is the name TextView; a tile of another
            // type fails the cast.
            FrameLayout item = (FrameLayout) grid.getChildAt(i);
            if (((TextView) item.getChildAt(1)).getText().toString().equals(name)) return item;
        }
        throw new AssertionError("no category " + name);
    }

    @Test
    public void justMeAdvancedInACategoryStartsTheGameAtThatLevel() throws Exception {
        activity_PersonalChallenge personal = personalScreen(R.id.advanced_rly);
        View start = personal.findViewById(R.id.btnAccept);
        // Start stays disabled until a category is picked.
        assertFalse(start.isEnabled());

        ViewGroup grid = (ViewGroup) personal.findViewById(R.id.categoriesGrdView);
        category(grid, "Animals").performClick();
        FrameLayout capitals = category(grid, "Capitals");
        capitals.performClick();
        assertEquals(View.VISIBLE, capitals.getChildAt(2).getVisibility());
        // Picking Capitals after Animals hides the Animals mark, so one category at a time is
        // selected.
        assertEquals(View.INVISIBLE, category(grid, "Animals").getChildAt(2).getVisibility());
        assertTrue(start.isEnabled());
        start.performClick();

        Intent intent = shadowOf(personal).peekNextStartedActivity();
        assertEquals(activity_Trivia.class.getName(), intent.getComponent().getClassName());
        // The id sent is the one of the last tile picked, Capitals.
        assertEquals("55e5791c96d8199c03000010", intent.getStringExtra("categoryid"));
        // The advanced row maps to "medium"; with no level row tapped, the next test expects
        // "easy".
        assertEquals("medium", intent.getStringExtra("level"));
    }

    @Test
    public void aCategoryGivenBeforehandIsMarkedAndStartIsReady() {
        MainActivity main = launch();
        // The local category table must hold all five before the new-challenge screen is built.
        waitFor(() -> new TriviaDatabaseAdapter(main).GetChallengeCategories().size() == 5);
        // As a feed row about a category opens it.
        Intent intent = new Intent(main, activity_NewChallenge.class).putExtra("categoryid", ELEMENTS);
        // Built directly from an intent that carries categoryid, rather than reached from the main
        // screen.
        activity_NewChallenge newChallenge = Robolectric.buildActivity(activity_NewChallenge.class, intent).setup().get();
        newChallenge.findViewById(R.id.justme_rly).performClick();
        newChallenge.findViewById(R.id.btnStartChallenge).performClick();
        activity_PersonalChallenge personal = next(newChallenge, activity_PersonalChallenge.class);
        ViewGroup grid = (ViewGroup) personal.findViewById(R.id.categoriesGrdView);
        assertEquals(View.VISIBLE, category(grid, "Elements").getChildAt(2).getVisibility());
        View start = personal.findViewById(R.id.btnAccept);
        assertTrue(start.isEnabled());
        start.performClick();
        // get, unlike peek, takes this intent off the queue.
        Intent game = shadowOf(personal).getNextStartedActivity();
        assertEquals(ELEMENTS, game.getStringExtra("categoryid"));
        assertEquals("easy", game.getStringExtra("level"));
    }

    @Test
    public void aCategoryTheServerHasNoQuestionsForEndsTheGameWithItsError() {
        MainActivity main = launch();
        // A category id the server has no questions for at level "easy".
        Intent intent = new Intent(main, activity_Trivia.class).putExtra("categoryid", "55e5791c96d8199c030000ff").putExtra("level", "easy");
        activity_Trivia trivia = Robolectric.buildActivity(activity_Trivia.class, intent).setup().get();
        assertEquals("No questions for this category and level", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, trivia.findViewById(R.id.topframe).getVisibility());
        // After the toast and the hidden top frame, 3000 ms must pass before the activity is
        // finishing.
        pass(3000);
        assertTrue(trivia.isFinishing());
    }

    @Test
    public void aRefreshWithoutNetworkKeepsTheCategories() throws Exception {
        activity_PersonalChallenge personal = personalScreen(R.id.basic_rly);
        ProxySelector online = ProxySelector.getDefault();
        // OFFLINE replaces the default proxy selector only around the swipe; finally puts the old
        // one back even if the wait fails, so later tests keep their network.
        ProxySelector.setDefault(OFFLINE);
        try {
            swipe(personal.findViewById(R.id.swipe_container_personal));
            // Any toast counts as the sign that the failed refresh has ended.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            ProxySelector.setDefault(online);
        }
        // The grid, the local table and the hidden progress row together show that a failed
        // refresh leaves the categories and the screen as they were.
        assertEquals(5, ((ViewGroup) personal.findViewById(R.id.categoriesGrdView)).getChildCount());
        assertEquals(5, new TriviaDatabaseAdapter(personal).GetChallengeCategories().size());
        assertEquals(View.GONE, personal.findViewById(R.id.progresrly_personal).getVisibility());
    }
}
