package com.zenrerex.trivia;

import android.content.SharedPreferences;

import com.zenrerex.trivia.API.API_Call;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.StartApp.SplashScreen;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApiCallTest extends AppRun {

    @Test
    public void deadServerGivesNullAndRefusalsComeBackAsErrors() throws Exception {
        // Nothing listens on port 1: no reply, no exception.
        assertNull(new API_Call().GETDataAPI("http://localhost:1/player/item", null, null));
        assertNull(new API_Player().Anonymous_POST("http://localhost:1/player/anonymous"));

        // A token the server does not know: its error reply is handed back as parsed JSON.
        JSONObject refused = new API_Player().Item_GET("unknown-token", res(R.string.API_Player) + res(R.string.ITEM), null);
        assertTrue(String.valueOf(refused), refused.has("error"));

        // A returning player whose token the server refuses still reaches the main screen, sound on.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0);
        prefs.edit().putString("UserToken", "unknown-token").putString("UserType", "anon").putString("Onboarding", "done").apply();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("on", prefs.getString("Audio", null));
        pass(6100);
        MainActivity main = next(splash, MainActivity.class);
        assertNotNull(main.findViewById(R.id.container));
    }
}
