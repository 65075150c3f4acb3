package com.zenrerex.trivia;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.StartApp.SplashScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the host does for every test: the game-server stand-in, the launch, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    static GameServer server;

    /** No network, as on a phone offline: every connection fails. */
    static final ProxySelector OFFLINE = new ProxySelector() {
        public List<Proxy> select(URI uri) {
            throw new IllegalArgumentException("offline");
        }

        public void connectFailed(URI uri, SocketAddress sa, IOException e) {
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = GameServer.start(8089);
            // The picture hosts that the code names resolve to this machine (src/test/resources/hosts).
            HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            pictures.createContext("/", server);
            pictures.start();
        }
    }

    /** The app keeps its database helper in a static field: each test starts with its own database. */
    @Before
    public void freshDatabase() throws Exception {
        Field f = Class.forName("com.zenrerex.trivia.Utils.TriviaDatabaseAdapter$TriviaDatabaseHelper").getDeclaredField("mInstance");
        f.setAccessible(true);
        if (f.get(null) != null) {
            ((SQLiteOpenHelper) f.get(null)).close();
        }
        f.set(null, null);
        // Robolectric plays only media it has been told of: the app's sounds are plain placeholders.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** A string resource of the app: the server's URLs among them. */
    public static String res(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A value the app keeps in its "UserData" preferences. */
    public static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).getString(key, null);
    }

    /** An easy challenge in the category that the player with this token makes against the player opponent: its id. */
    public static String challenge(String token, String category, String opponent) throws Exception {
        return new API_Challenge().CreateFriendsChallenge(token, res(R.string.API_Challenge) + res(R.string.ITEM), category, "easy", opponent, "inner")
                .getJSONObject("data").getString("id");
    }

    /** Another player, made through the app's API as the app makes one, then named: {token, id}. */
    public static String[] player(String fnm, String lnm) throws Exception {
        JSONObject p = new API_Player().Anonymous_POST(res(R.string.API_Player) + res(R.string.ANONYMOUS));
        String token = p.getString("token"), id = p.getJSONObject("data").getString("id");
        new API_Player().Item_PUT(token, res(R.string.API_Player) + res(R.string.ITEM), id, fnm, lnm);
        return new String[]{token, id};
    }

    /** Plays every round of an easy challenge through the server: the first `wrong` rounds all wrong, the others right. */
    public static void play(Activity a, String token, JSONObject challenge, int wrong) throws Exception {
        JSONArray rounds = challenge.getJSONArray("rounds");
        for (int r = 0; r < rounds.length(); r++) {
            JSONArray s = rounds.getJSONObject(r).getJSONArray("s");
            String[] answers = new String[3];
            for (int k = 0; k < 3; k++) {
                int right = s.getJSONObject(k).getInt("a");
                answers[s.getJSONObject(k).getInt("n")] = String.valueOf(r < wrong ? (right + 1) % 3 : right);
            }
            new API_Challenge().Submit_POST_3q(token, a.getString(R.string.API_Challenge) + a.getString(R.string.SUBMIT),
                    answers, challenge.getString("id"));
        }
    }

    /** Taps the first view under v that shows the label, as a user taps a word. */
    public static boolean tapText(View v, String label) {
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapText(((ViewGroup) v).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper, and lets background work go on, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** A pull-down on a SwipeRefreshLayout: what it does at the end of the gesture. */
    public static void swipe(SwipeRefreshLayout layout) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** Taps a drawer item as the user does (the drawer's list). */
    public static void drawer(MainActivity main, int item) {
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        pass(100);
    }

    /** Lets the app's delayed posts (splash, animations) run. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** The launch as a user sees it: splash, its time, then the main screen. */
    public static MainActivity launch() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitFor(() -> {
            pass(500);
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        return next(splash, MainActivity.class);
    }
}
