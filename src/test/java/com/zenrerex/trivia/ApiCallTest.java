/*
 * Checks two ways the app copes with a server that does not answer as hoped. A GET to a port where
 * nothing listens returns null instead of throwing. A launch whose stored preferences hold a token
 * the server refuses still goes from the splash screen to the main screen. Both rely on AppRun's
 * server and looper helpers.
 */
package com.zenrerex.trivia;

import android.content.SharedPreferences;

import com.zenrerex.trivia.API.API_Call;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.StartApp.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ApiCallTest extends AppRun {

    @Test
    public void deadServerGivesNullAndARefusedTokenStillReachesTheMainScreen() throws Exception {
        // Nothing listens on port 1: no reply, no exception.
        assertNull(new API_Call().GETDataAPI("http://localhost:1/player/item", null, null));

        // A returning player whose token the server refuses still reaches the main screen.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0);
        prefs.edit().putString("UserToken", "unknown-token").putString("UserType", "anon").putString("Onboarding", "done").apply();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Moves the main looper's clock on by 6.1 seconds, so the splash screen's delayed start of
        // the next screen has run before the intent is checked.
        pass(6100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
        next(splash, MainActivity.class);
    }
}
