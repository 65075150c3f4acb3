/*
 * Covers choosing an opponent for a new challenge: community search and paging in the friends
 * picker, the Facebook tab after login, a random opponent, and lists that stay empty when the
 * token is rejected or the network is off. Helpers walk the screens in order. newChallenge opens
 * the new-challenge screen with friends and basic chosen, openPicker adds an opponent row and
 * starts the picker, and startQuiz picks the first category and starts the game. Outcomes are
 * checked on the server through the app's API clients with the stored token. Names carry
 * System.nanoTime because AppRun starts the server once and keeps it across tests.
 */
package com.zenrerex.trivia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.share.widget.AppInviteDialog;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Feed;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.activity_AcceptChallenges;
import com.zenrerex.trivia.Trivia.activity_ChallengeFriends;
import com.zenrerex.trivia.Trivia.activity_NewChallenge;
import com.zenrerex.trivia.Trivia.activity_Trivia;
import com.zenrerex.trivia.Utils.FbFriend;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendChallengeTest extends AppRun {

    /** As in a new process: no Facebook friends fetch left running by an earlier test (a static of the app). */
    @Before
    public void noFetchRunning() {
        FbFriendsWrapper.isFetchingData = false;
    }

    @Test
    public void communitySearchPicksAPlayerAndChallengesThem() throws Exception {
        // A name unique to this run, so searching for it in full must match exactly one player.
        String name = "Zorbax" + System.nanoTime();
        String[] opp = player(name, "");
        // A second player makes sure the community holds at least two, which the check below
        // needs.
        player("Quill" + System.nanoTime(), "");
        activity_ChallengeFriends picker = openPicker(launch(), R.id.friends_rly);
        GridView grid = picker.findViewById(R.id.friendsGridView);
        picker.findViewById(R.id.tabSlider).performClick();
        int all = grid.getCount();
        assertTrue(all >= 2);

        EditText search = picker.findViewById(R.id.searchControl);
        search.setText("Z");
        // The 600 ms of looper time let the search text take effect before the grid is read.
        pass(600);
        assertEquals("one letter lists the whole community", all, grid.getCount());
        search.setText(name);
        pass(600);
        assertEquals(1, grid.getCount());
        tap(grid, name);
        View go = picker.findViewById(R.id.btnChallengeFriends);
        // The challenge button is enabled now that a player is selected. With none selected it
        // stays disabled, as the near-you test shows.
        assertTrue(go.isEnabled());
        go.performClick();

        activity_AcceptChallenges accept = next(picker, activity_AcceptChallenges.class);
        activity_Trivia game = startQuiz(accept);
        assertEquals(name, ((TextView) game.findViewById(R.id.player2name)).getText().toString());
        assertChallenged(opp[0], opp[1]);
    }

    @Test
    public void facebookTabAfterLoginListsFriendsWhoPlayAndInvitesTheOthers() throws Exception {
        System.setProperty("facebook.account", "1001");
        activity_ChallengeFriends picker = openPicker(launch(), R.id.friends_rly);
        View go = picker.findViewById(R.id.btnChallengeFriends);
        // Before login, the picker shows the Facebook login panel and hides the challenge button.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.logintofb_rly).getVisibility());
        assertEquals(View.GONE, go.getVisibility());

        picker.findViewById(R.id.fblogin_button_friends).performClick();
        GridView grid = picker.findViewById(R.id.friendsGridView);
        // The wait needs three grid entries, an invite cell and two friends as the name check
        // confirms, plus a non-empty category table.
        waitFor(() -> grid.getCount() == 3 && new TriviaDatabaseAdapter(picker).GetChallengeCategories().size() > 0);
        assertEquals(View.GONE, picker.findViewById(R.id.logintofb_rly).getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) names.add(((FbFriend) grid.getItemAtPosition(i)).getName());
        assertTrue(names.containsAll(Arrays.asList("Invite friends", "Omar Haddad", "Lucia Ferreira")));
        // A friend who plays shows no invitable badge, while the invite cell shows one.
        assertEquals(View.GONE, cell(grid, "Omar Haddad").findViewById(R.id.invitableBadge).getVisibility());
        View invite = cell(grid, "Invite friends");
        assertEquals(View.VISIBLE, invite.findViewById(R.id.invitableBadge).getVisibility());
        // lastShown is cleared first, so the check reads the dialog opened by this click. Its
        // promotion code must equal the stored inviteCode preference.
        AppInviteDialog.lastShown = null;
        invite.performClick();
        assertEquals(prefs().getString("inviteCode", null), AppInviteDialog.lastShown.getPromotionCode());

        tap(grid, "Omar Haddad");
        assertTrue(go.isShown() && go.isEnabled());
        go.performClick();
        activity_AcceptChallenges accept = next(picker, activity_AcceptChallenges.class);
        assertEquals("Your history with Omar", ((TextView) accept.findViewById(R.id.history_txt)).getText().toString());
        startQuiz(accept);
        JSONObject opponent = newestOpponent();
        assertEquals("Omar Haddad", opponent.getString("nm"));
        // csts "0" marks the opponent as still waiting, as in assertChallenged.
        assertEquals("0", opponent.getString("csts"));
    }

    @Test
    public void communityPagesWhenScrolledAndRestartsOnSwipeAndNearYouListsPlayers() throws Exception {
        String page = "Page" + System.nanoTime();
        // Twenty-one players are one more than a page of 20, so scrolling must load a second page.
        for (int i = 0; i < 21; i++) player(page + i, "");
        activity_ChallengeFriends picker = openPicker(launch(), R.id.friends_rly);
        GridView grid = picker.findViewById(R.id.friendsGridView);
        picker.findViewById(R.id.tabSlider).performClick();
        idle();
        assertEquals(20, grid.getCount());
        // Selecting position 19, the last one on the first page, makes the picker load the next
        // page.
        grid.setSelection(19);
        waitFor(() -> grid.getCount() > 20);

        // A swipe refresh starts again from the first page, so the count falls back to 20.
        swipe(picker.findViewById(R.id.swipe_container_friends));
        idle();
        assertEquals(20, grid.getCount());

        picker.findViewById(R.id.tabNear).performClick();
        idle();
        // Near you is not cut at 20: more than 20 players show at once.
        assertTrue(grid.getCount() > 20);
        assertEquals(View.GONE, picker.findViewById(R.id.noonenear_rly).getVisibility());
        View go = picker.findViewById(R.id.btnChallengeFriends);
        // With no one selected, the button is shown but disabled.
        assertTrue(go.isShown() && !go.isEnabled());
        tap(grid, page + 3);
        go.performClick();
        Intent accept = shadowOf(picker).getNextStartedActivity();
        // The intent names the pool the player came from and carries a friend of type inner.
        assertEquals("nearYou", accept.getStringExtra("UsersPool"));
        assertEquals("inner", ((Friend) accept.getSerializableExtra("selectedFriend")).getType());
    }

    @Test
    public void randomOpponentIsPickedFromThePlayersAndChallenged() throws Exception {
        player("Rando" + System.nanoTime(), "");
        activity_NewChallenge screen = newChallenge(launch());
        // The accept screen receives a selectedFriend flagged as random, and the challenge made by
        // startQuiz must name that same player as opponent.
        screen.findViewById(R.id.random_rly).performClick();
        screen.findViewById(R.id.btnStartChallenge).performClick();
        activity_AcceptChallenges accept = next(screen, activity_AcceptChallenges.class);
        Friend picked = (Friend) accept.getIntent().getSerializableExtra("selectedFriend");
        assertTrue(picked.isRandom());
        startQuiz(accept);
        JSONObject opponent = newestOpponent();
        assertEquals(picked.getId(), opponent.getString("id"));
        assertEquals("0", opponent.getString("csts"));
    }

    /** A token the server no longer knows: its {"error"} replies leave the lists empty and open nothing. */
    @Test
    public void rejectedTokenShowsNoOneNearAndPicksNoRandomPlayer() {
        MainActivity main = launch();
        // apply() updates the in-memory preferences at once, so the screens opened next read the
        // expired token.
        prefs().edit().putString("UserToken", "expired").apply();
        activity_NewChallenge screen = newChallenge(main);
        screen.findViewById(R.id.random_rly).performClick();
        screen.findViewById(R.id.btnStartChallenge).performClick();
        // With the random pick rejected, the start button opens no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.friends_rly).performClick();
        screen.findViewById(R.id.btnStartChallenge).performClick();
        activity_ChallengeFriends picker = next(screen, activity_ChallengeFriends.class);
        picker.findViewById(R.id.tabNear).performClick();
        assertEquals(0, ((GridView) picker.findViewById(R.id.friendsGridView)).getCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.noonenear_rly).getVisibility());
        // An empty near-you list shows the no-one panel and makes the challenge button invisible
        // rather than gone.
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.btnChallengeFriends).getVisibility());
    }

    // ---- helpers ----


    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0);
    }


    private static activity_NewChallenge newChallenge(MainActivity main) {
        waitFor(() -> main.findViewById(R.id.addChallenge) != null);
        // Drains intents queued by launch, so next() below reads the one started by the
        // add-challenge click.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.addChallenge).performClick();
        activity_NewChallenge screen = next(main, activity_NewChallenge.class);
        screen.findViewById(R.id.withfriends_rly).performClick();
        screen.findViewById(R.id.basic_rly).performClick();
        return screen;
    }

    private static activity_ChallengeFriends openPicker(MainActivity main, int opponentRow) {
        activity_NewChallenge screen = newChallenge(main);
        screen.findViewById(opponentRow).performClick();
        screen.findViewById(R.id.btnStartChallenge).performClick();
        return next(screen, activity_ChallengeFriends.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid's cell of that name, as the user sees it. */
    private static View cell(GridView grid, String name) {
        idle();
        for (int i = 0; i < grid.getCount(); i++) {
            if (((FbFriend) grid.getItemAtPosition(i)).getName().equals(name)) {
                // getChildAt counts only attached children, so the adapter position is shifted by
                // the first visible one. A cell that is off screen is built fresh by the adapter
                // instead.
                View cell = grid.getChildAt(i - grid.getFirstVisiblePosition());
                return cell != null ? cell : grid.getAdapter().getView(i, null, grid);
            }
        }
        // Fails with the missing name here rather than with a null pointer later.
        throw new AssertionError("no " + name + " in the grid");
    }

    private static void tap(GridView grid, String name) {
        cell(grid, name).performClick();
    }

    /** Picks the first category and starts the game, which makes the challenge on the server. */
    private static activity_Trivia startQuiz(activity_AcceptChallenges accept) {
        android.view.ViewGroup cats = accept.findViewById(R.id.categoriesGrdView);
        // Categories load in the background, so the wait ends once the grid has at least one cell.
        waitFor(() -> cats.getChildCount() > 0);
        cats.getChildAt(0).performClick();
        accept.findViewById(R.id.btnAccept).performClick();
        return next(accept, activity_Trivia.class);
    }

    /** The other player of this user's newest challenge, as the server lists it. */
    private static JSONObject newestOpponent() throws Exception {
        // Takes the first challenge in the server's list as the newest. Players entry 1 is read as
        // the opponent, with this user expected at entry 0.
        return new API_Challenge().GETChallenges(prefs().getString("UserToken", null), res(R.string.API_Challenge))
                .getJSONArray("data").getJSONObject(0).getJSONArray("players").getJSONObject(1);
    }

    /** The opponent's side: the newest challenge of this user waits for them (csts 0), and their feed has its 61 item. */
    private static void assertChallenged(String oppToken, String oppId) throws Exception {
        String cid = new API_Challenge().GETChallenges(prefs().getString("UserToken", null), res(R.string.API_Challenge))
                .getJSONArray("data").getJSONObject(0).getString("id");
        // Looks up the same challenge in the opponent's own list and reads their csts. If the
        // challenge or the player is missing, csts stays null and the assert fails.
        JSONArray theirs = new API_Challenge().GETChallenges(oppToken, res(R.string.API_Challenge)).getJSONArray("data");
        String csts = null;
        for (int i = 0; i < theirs.length(); i++) {
            JSONObject c = theirs.getJSONObject(i);
            if (c.getString("id").equals(cid)) {
                JSONArray ps = c.getJSONArray("players");
                for (int j = 0; j < ps.length(); j++)
                    if (ps.getJSONObject(j).getString("id").equals(oppId)) csts = ps.getJSONObject(j).getString("csts");
            }
        }
        assertEquals("0", csts);
        JSONArray feed = new API_Feed().GETFeeds(oppToken, res(R.string.API_Feed), "0", "news").getJSONObject("data").getJSONArray("results");
        boolean found = false;
        for (int i = 0; i < feed.length(); i++) {
            JSONObject f = feed.getJSONObject(i);
            // Any item for this challenge id with ctaCode "61" satisfies the check, and |= keeps
            // found true once it is set.
            found |= f.getString("object_id").equals(cid) && f.getJSONObject("data").getString("ctaCode").equals("61");
        }
        assertTrue("feed item 61 for " + cid, found);
    }

    private static void players(String prefix) throws Exception {
        // Twenty-one players, one more than a page of 20.
        for (int i = 0; i < 21; i++) player(prefix + i, "");
    }

    @Test
    public void aSearchAfterPagingPagesOnFromItsOwnFirstPage() throws Exception {
        String term = "Srch" + System.nanoTime();
        players(term);
        activity_ChallengeFriends picker = openPicker(launch(), R.id.friends_rly);
        GridView grid = picker.findViewById(R.id.friendsGridView);
        // Running AsyncTasks inline makes each page load finish within the call that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        picker.findViewById(R.id.tabSlider).performClick();
        grid.setSelection(19);
        pass(100);
        // Scrolling to 19 loaded a second page, so the unfiltered list now holds more than 20.
        assertTrue(grid.getCount() > 20);
        ((EditText) picker.findViewById(R.id.searchControl)).setText(term);
        pass(600);
        grid.setSelection(19);
        pass(100);
        // The search matches exactly the 21 players with this prefix. Its first page of 20 plus
        // the next page gives 21, a count that starts from the search's own first page.
        assertEquals(21, grid.getCount());
    }

    @Test
    public void aRefreshWhileAPageLoadsShowsOnlyTheFreshList() throws Exception {
        players("Mid" + System.nanoTime());
        activity_ChallengeFriends picker = openPicker(launch(), R.id.friends_rly);
        GridView grid = picker.findViewById(R.id.friendsGridView);
        picker.findViewById(R.id.tabSlider).performClick();
        List<Runnable> loading = new ArrayList<>();
        // Tasks are queued instead of run, so the next page is still loading when the swipe
        // arrives. Running them afterwards delivers that page only after the refresh.
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        grid.setSelection(19);
        pass(100);
        swipe(picker.findViewById(R.id.swipe_container_friends));
        loading.forEach(Runnable::run);
        pass(100);
        // Only the refreshed first page of 20 shows; the page requested before the swipe adds
        // nothing.
        assertEquals(20, grid.getCount());
    }

    @Test
    public void leavingWhileAPageLoadsKeepsTheTabsWorkingOnReturn() throws Exception {
        players("Away" + System.nanoTime());
        activity_NewChallenge screen = newChallenge(launch());
        screen.findViewById(R.id.friends_rly).performClick();
        screen.findViewById(R.id.btnStartChallenge).performClick();
        ActivityController<activity_ChallengeFriends> picker =
                Robolectric.buildActivity(activity_ChallengeFriends.class, shadowOf(screen).getNextStartedActivity()).setup();
        picker.get().findViewById(R.id.tabSlider).performClick();
        // This executor drops every task, so the page load started by the scroll never completes
        // while the picker is paused, stopped and resumed.
        ShadowPausedAsyncTask.overrideExecutor(page -> { });
        ((GridView) picker.get().findViewById(R.id.friendsGridView)).setSelection(19);
        pass(100);
        picker.pause().stop().restart().resume();
        TextView near = picker.get().findViewById(R.id.tabNear);
        near.performClick();
        // White text on the tapped tab shows the tab switch still responds after the interrupted
        // load.
        assertEquals(Color.WHITE, near.getCurrentTextColor());
    }

    @Test
    public void theSelectedBadgeStaysWithItsPlayerWhenTheGridScrolls() throws Exception {
        players("Badge" + System.nanoTime());
        activity_ChallengeFriends picker = openPicker(launch(), R.id.friends_rly);
        GridView grid = picker.findViewById(R.id.friendsGridView);
        picker.findViewById(R.id.tabNear).performClick();
        // Selects the first near-you player, then scrolls down and to the end, so the cell views
        // are reused for other players.
        tap(grid, ((FbFriend) grid.getItemAtPosition(0)).getName());
        grid.setSelection(6);
        pass(100);
        grid.setSelection(grid.getCount() - 1);
        pass(100);
        // At the end of the list, no cell may still show the selected badge left over from the
        // reused view.
        for (int i = 0; i < grid.getChildCount(); i++)
            assertEquals(View.GONE, grid.getChildAt(i).findViewById(R.id.selectedBadge).getVisibility());
        grid.setSelection(0);
        pass(100);
        // Back at the top, the first cell shows the badge again.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.selectedBadge).getVisibility());
    }

    @Test
    public void nearYouFoundByARefreshAfterAnEmptyListCanBeChallenged() throws Exception {
        activity_ChallengeFriends picker = openPicker(launch(), R.id.friends_rly);
        ProxySelector online = ProxySelector.getDefault();
        // Swapping in OFFLINE makes every connection fail while the near-you load started by this
        // click runs. finally restores the default, so the refresh below reaches the server.
        ProxySelector.setDefault(OFFLINE);
        try {
            picker.findViewById(R.id.tabNear).performClick();
        } finally {
            ProxySelector.setDefault(online);
        }
        assertEquals(View.VISIBLE, picker.findViewById(R.id.noonenear_rly).getVisibility());
        swipe(picker.findViewById(R.id.swipe_container_friends));
        // The swipe reloads with the network back. It must fill the grid, hide the no-one panel
        // and show the challenge button.
        assertTrue(((GridView) picker.findViewById(R.id.friendsGridView)).getCount() > 0);
        assertEquals(View.GONE, picker.findViewById(R.id.noonenear_rly).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btnChallengeFriends).getVisibility());
    }
}
