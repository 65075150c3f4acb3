/*
 * Drives the drawer's challenges screen against the game server. Challenges are created and partly
 * played through the app's API clients, the list is opened from the drawer, and rows are tapped to
 * check the intent each one starts. The user's token and id come from the stored preferences. The
 * tall screen qualifier lets more rows be attached at once, which matters because row() scans only
 * the RecyclerView's attached children.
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
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.activity_Trivia;
import com.zenrerex.trivia.Utils.Friend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The challenges list: rows to accept and to continue, and the empty panel. */
@Config(qualifiers = "w360dp-h2000dp")
public class ChallengesListTest extends AppRun {

    static final String CAT = "55e5791c96d8199c03000011";

    /** Taps the drawer's Challenges item and gives the list two seconds to load. */
    private static void openChallenges(MainActivity main) {
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop above drains intents queued earlier, such as those from launch. After it,
        // getNextStartedActivity after a row tap returns that tap's intent.
        shadowOf((ListView) main.findViewById(R.id.drawer_list)).performItemClick(1);
        // This wait runs for a fixed two seconds of wall time rather than until a state is
        // reached. Each turn advances the looper by 100 ms, and the lambda returns true only once
        // the deadline has passed, which gives background loads time to finish.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> {
            pass(100);
            return System.currentTimeMillis() > end;
        });
    }

    /** The row against this opponent, or null. */
    private static View row(Activity a, String opponent) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.challengesGrdView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i).findViewById(R.id.itemContainer);
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.Player2name_challengescr);
            // A row counts only if its item container is visible and the opponent name matches
            // exactly. When nothing matches the method returns null, and the caller's performClick
            // then throws.
            if (item.getVisibility() == View.VISIBLE && opponent.equals(name.getText().toString())) return item;
        }
        return null;
    }

    @Test
    public void acceptAndContinueRowsOpenTheGame() throws Exception {
        MainActivity main = launch();
        String[] bo = player("Bo", "Test"), cy = player("Cy", "Test");
        // The second player makes toAccept against this user, so it waits for this user's answer.
        // This user makes toContinue against the third player, and the loop below submits two
        // rounds for it, after which its row reports currentround "2".
        String toAccept = challenge(bo[0], CAT, pref("UserID")), toContinue = challenge(pref("UserToken"), CAT, cy[1]);
        for (int i = 0; i < 2; i++)
            new API_Challenge().Submit_POST_3q(pref("UserToken"), res(R.string.API_Challenge) + res(R.string.SUBMIT), new String[]{"0", "1", "2"}, toContinue);

        openChallenges(main);
        assertEquals(View.GONE, main.findViewById(R.id.nochallengesRly).getVisibility());
        row(main, "Cy").performClick();
        Intent game = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_Trivia.class.getName(), game.getComponent().getClassName());
        assertEquals(toContinue, game.getStringExtra("challengeID"));
        assertEquals("2", game.getStringExtra("currentround"));
        assertEquals("Cy", ((Friend) game.getSerializableExtra("friend")).getName());

        row(main, "Bo").performClick();
        game = shadowOf(main).getNextStartedActivity();
        assertEquals(toAccept, game.getStringExtra("challengeID"));
        // An incoming challenge that has not been accepted opens the game with no currentround
        // extra. Its friend is checked by the challenger's id rather than by name.
        assertNull(game.getStringExtra("currentround"));
        assertEquals(bo[1], ((Friend) game.getSerializableExtra("friend")).getId());
    }

    /** No challenges, then an error reply (a token the server does not know): the empty panel. */
    @Test
    public void noChallengesOrAnErrorReplyShowThePanel() throws Exception {
        MainActivity main = launch();
        openChallenges(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nochallengesRly).getVisibility());

        challenge(player("Di", "Test")[0], CAT, pref("UserID"));
        // commit() writes synchronously, so the next openChallenges already sends the unknown
        // token and gets the server's error reply.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", Context.MODE_PRIVATE).edit().putString("UserToken", "unknown").commit();
        openChallenges(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.nochallengesRly).getVisibility());
        // The error reply leaves the adapter empty even though a challenge for this user now
        // exists on the server.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.challengesGrdView)).getAdapter().getItemCount());
    }
}
