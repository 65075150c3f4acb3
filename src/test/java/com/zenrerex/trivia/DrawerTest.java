/*
 * Checks the main screen's navigation drawer. Picking items 0 to 2 replaces the fragment in the
 * container, and after a fresh launch the challenges item's badge shows how many challenges are
 * waiting. Fragments are read back through the activity's fragment manager. Each pick idles the
 * main looper so the fragment change is processed.
 */
package com.zenrerex.trivia;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.Challenge.ChallengesFragment;
import com.zenrerex.trivia.Feed.FeedFragment;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Settings.SettingsFragment;
import com.zenrerex.trivia.StartApp.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrawerTest extends AppRun {

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        MainActivity main = launch();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ListView items = (ListView) main.findViewById(R.id.drawer_list);

        // Each pick is followed by waitFor, which polls the container until the expected fragment
        // class is shown, because the swap may finish after pick's single idle.
        pick(items, 1);
        waitFor(() -> shown(main) instanceof ChallengesFragment);
        pick(items, 2);
        waitFor(() -> shown(main) instanceof SettingsFragment);
        pick(items, 0);
        waitFor(() -> shown(main) instanceof FeedFragment);
    }

    @Test
    public void badgeCountsTheChallengesWaiting() throws Exception {
        MainActivity first = launch();
        while (shadowOf(first).getNextStartedActivity() != null) ;
        SharedPreferences prefs = first.getSharedPreferences("UserData", 0);
        // The personal challenge is created on the server after the first launch. The second
        // splash-to-main launch below is what loads the count the badge must show.
        new API_Challenge().CreatePersonalChallenge(prefs.getString("UserToken", null),
                res(R.string.API_Challenge) + res(R.string.ITEM), "55e5791c96d8199c03000011", "easy");

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        pass(6100);
        MainActivity main = next(splash, MainActivity.class);
        // Opening the hamburger menu brings up the drawer. The wait then advances the looper in
        // 100 ms steps until the list has a second child whose badge reads "1", the one challenge
        // created above.
        main.findViewById(R.id.hamburgerMenu).performClick();
        ListView items = (ListView) main.findViewById(R.id.drawer_list);
        waitFor(() -> {
            pass(100);
            return items.getChildCount() > 1 && "1".contentEquals(badge(items));
        });
        assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.drawer_item_badge).getVisibility());
    }

    private static void pick(ListView items, int position) {
        shadowOf(items).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    private static CharSequence badge(ListView items) {
        return ((TextView) items.getChildAt(1).findViewById(R.id.drawer_item_badge)).getText();
    }
}
