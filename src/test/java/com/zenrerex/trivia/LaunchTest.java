/*
 * Drives the splash screen through a first launch and a returning launch, checking what the app
 * shows and stores against the server's own answers. The first test compares the quote on screen
 * with the server's quote titles and waits until the splash starts another activity. It then
 * checks the stored token, id and name against the player record, and the local category table
 * against the server's list. Last, it looks for the first news item among the feed rows. The
 * second test changes the player's settings on the server before a new splash, then checks the
 * Audio preference and when the splash moves on.
 */
package com.zenrerex.trivia;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Categories;
import com.zenrerex.trivia.API.API_Feed;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.API.API_Quotes;
import com.zenrerex.trivia.Feed.FeedFragment;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.StartApp.SplashScreen;
import com.zenrerex.trivia.Utils.ChallengeCategory;
import com.zenrerex.trivia.Utils.Languages;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppRun {

    @Test
    public void firstLaunchMakesThePlayerSyncsAndOpensTheFeed() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        String quote = ((TextView) splash.findViewById(R.id.quoteText)).getText().toString();
        JSONArray quotes = new API_Quotes().GetQuotes("", res(R.string.API_Quotes)).getJSONArray("data");
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < quotes.length(); i++) titles.add(quotes.getJSONObject(i).getString("ttl"));
        // The quote is the assertion message, so a failure shows which text the splash picked.
        assertTrue(quote, titles.contains(quote));

        SharedPreferences prefs = splash.getSharedPreferences("UserData", 0);
        assertEquals("on", prefs.getString("Audio", null));
        // Time advances in 500 ms steps until the splash has asked to start an activity; peek
        // leaves that intent queued so next() can still take it below.
        waitFor(() -> {
            pass(500);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        String token = prefs.getString("UserToken", null), id = prefs.getString("UserID", null);
        JSONObject me = new API_Player().Item_GET(token, res(R.string.API_Player) + res(R.string.ITEM), id).getJSONObject("data");
        assertEquals(id, me.getString("id"));
        JSONObject dtls = me.getJSONObject("dtls");
        // UserName is expected to be the first name, a space and the last name: fnm "Ann" and lnm
        // "Lee" give "Ann Lee".
        assertEquals(dtls.getString("fnm") + " " + dtls.getString("lnm"), prefs.getString("UserName", null));

        Set<String> serverCats = new HashSet<>(), localCats = new HashSet<>();
        JSONArray cats = new API_Categories().GETCategories(token, res(R.string.API_Categories)).getJSONArray("data");
        for (int i = 0; i < cats.length(); i++) serverCats.add(cats.getJSONObject(i).getString("id"));
        for (ChallengeCategory c : new TriviaDatabaseAdapter(splash).GetChallengeCategories()) localCats.add(c.getCategoryId());
        // Comparing sets ignores order and repeats, so the local table must hold the same distinct
        // category ids as the server, no more and no fewer.
        assertEquals(serverCats, localCats);

        MainActivity main = next(splash, MainActivity.class);
        Fragment shown = main.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(shown), shown instanceof FeedFragment);
        JSONObject welcome = new API_Feed().GETFeeds(token, res(R.string.API_Feed), "0", "news")
                .getJSONObject("data").getJSONArray("results").getJSONObject(0);
        List<String> rows = feedRows(main);
        assertTrue(String.valueOf(rows), rows.contains(welcome.getJSONObject("data").getString("txt")));
    }

    @Test
    public void returningLaunchKeepsThePlayerAndReadsTheSound() throws Exception {
        MainActivity first = launch();
        while (shadowOf(first).getNextStartedActivity() != null) ;
        SharedPreferences prefs = first.getSharedPreferences("UserData", 0);
        String token = prefs.getString("UserToken", null), id = prefs.getString("UserID", null);
        Languages en = new Languages();
        en.setCode("en");
        en.setName("English");
        // Settings change on the server before the second splash starts, so the "off" checked
        // below cannot be left over from the first launch's "on".
        new API_Player().Item_PUT_Settings(token, res(R.string.API_Player) + res(R.string.ITEM), id, "1", "1", "1", "0", en);

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("off", prefs.getString("Audio", null));
        // After 5900 ms the splash must not have moved on, but after 200 ms more it must have,
        // which pins its delay between 5900 and 6100 ms.
        pass(5900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        pass(200);
        next(splash, MainActivity.class);
        // The same token and id as before show that a returning launch keeps the first launch's
        // player rather than signing up a new one.
        assertEquals(token, prefs.getString("UserToken", null));
        assertEquals(id, prefs.getString("UserID", null));
    }


    /** The message texts of the rows the feed list shows, once it shows some. */
    private static List<String> feedRows(MainActivity main) {
        // Only the rows attached as children are read, not the adapter's whole list; the wait
        // polls in 100 ms steps until there is at least one.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.feedList);
        waitFor(() -> {
            pass(100);
            return list.getChildCount() > 0;
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.feed_message)).getText().toString());
        return rows;
    }
}
