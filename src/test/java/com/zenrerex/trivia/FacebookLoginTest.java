/*
 * Runs the Facebook login from the main screen, from the popup shown after onboarding and from the
 * profile, and the sign-out, all against the game server. The tap helper sets the facebook.account
 * system property only while a button is clicked and clears it in finally, even if the click
 * throws; each value leads to a different expected player name. After a login, the stored token
 * must differ from the anonymous one. The server's player for that token must also carry the
 * stored id and the expected first name.
 */
package com.zenrerex.trivia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.UserProfileFragment;
import com.zenrerex.trivia.Trivia.activity_NewChallenge;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookLoginTest extends AppRun {

    @Test
    public void loginOnTheMainScreenThenLogout() throws Exception {
        MainActivity main = launch();
        // Keeps the anonymous token made by launch, so assertLoggedIn can show the login replaced
        // it.
        String anonToken = prefs(main).getString("UserToken", null);

        tap(main.findViewById(R.id.fblogin_button), "1003");
        // The feed that the login reloads shows the sign-out item once it has loaded.
        waitFor(() -> "Lucia Ferreira".equals(header(main)) && !prefs(main).getBoolean("isSyncDb", true)
                && main.findViewById(R.id.signOutItem).getVisibility() == View.VISIBLE);
        // The wait above reads isSyncDb with true as its default, so a missing key counts as still
        // syncing. The wait ends only once the key is stored as false.
        assertLoggedIn(main, anonToken, "Lucia");

        String fbToken = prefs(main).getString("UserToken", null);
        main.findViewById(R.id.signOutItem).performClick();
        // After sign-out the app holds a new anonymous player. The checks below expect type
        // "anon", a token different from the Facebook one, a Guest header equal to the stored user
        // name, and a server first name of Guest.
        waitFor(() -> !prefs(main).getBoolean("isSyncDb", true));
        pass(100);
        assertEquals("anon", prefs(main).getString("UserType", null));
        assertNotEquals(fbToken, prefs(main).getString("UserToken", null));
        assertTrue(header(main).startsWith("Guest"));
        assertEquals(prefs(main).getString("UserName", null), header(main));
        assertEquals("Guest", player(main).getJSONObject("dtls").getString("fnm"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fblogin_button).getVisibility());
    }

    @Test
    public void loginInThePopupAfterOnboarding() throws Exception {
        MainActivity first = launch();
        String anonToken = prefs(first).getString("UserToken", null);
        // What activity_Onboarding.SaveForLater starts.
        Intent intent = new Intent(first, MainActivity.class).putExtra("SaveOnboarding", "SaveOnboarding");
        // Built with the SaveOnboarding extra, MainActivity shows the login popup at once, and
        // ShadowDialog.getLatestDialog returns that popup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());

        tap(popup.findViewById(R.id.fblogin_button_popup), "1002");
        // The popup is already closed when the click returns, before the login has finished.
        assertFalse(popup.isShowing());
        waitFor(() -> "Omar Haddad".equals(header(main)) && !prefs(main).getBoolean("isSyncDb", true));
        assertLoggedIn(main, anonToken, "Omar");
    }

    @Test
    public void loginOnTheProfile() throws Exception {
        MainActivity main = launch();
        String anonToken = prefs(main).getString("UserToken", null);
        main.findViewById(R.id.drawer_header).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof UserProfileFragment);

        tap(main.findViewById(R.id.fblogin_button_userprofile), "1004");
        waitFor(() -> "Igor Petrov".equals(((TextView) main.findViewById(R.id.userProfilename_txt)).getText().toString()));
        assertLoggedIn(main, anonToken, "Igor");
        // After a login on the profile, the profile's login button is gone and its edit button
        // shows.
        assertEquals(View.GONE, main.findViewById(R.id.fblogin_button_userprofile).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.UserProfile_Editbtn).getVisibility());
    }

    private static void tap(View button, String account) {
        System.setProperty("facebook.account", account);
        try {
            button.performClick();
        } finally {
            System.clearProperty("facebook.account");
        }
    }

    private static void assertLoggedIn(Activity a, String anonToken, String firstName) throws Exception {
        SharedPreferences prefs = prefs(a);
        assertEquals("fb", prefs.getString("UserType", null));
        assertNotEquals(anonToken, prefs.getString("UserToken", null));
        JSONObject player = player(a);
        assertEquals(prefs.getString("UserID", null), player.getString("id"));
        assertEquals(firstName, player.getJSONObject("dtls").getString("fnm"));
    }

    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("UserData", 0);
    }

    /** The server's data of the player whose token the app stored. */
    private static JSONObject player(Activity a) throws Exception {
        // Asks the server with the stored token, so the check covers what the server holds and not
        // only the app's preferences.
        return new API_Player().Item_GET(prefs(a).getString("UserToken", null),
                a.getString(R.string.API_Player) + a.getString(R.string.ITEM), null).getJSONObject("data");
    }

    private static String header(MainActivity main) {
        return ((TextView) main.findViewById(R.id.drawer_user_name)).getText().toString();
    }

    @Test
    public void aLoginWhoseFriendsFacebookCannotGiveStillLetsANewChallengeStart() throws Exception {
        MainActivity main = launch();
        // The login with this account value must still complete: the wait needs user type "fb",
        // the sync finished, and the add-challenge button present.
        tap(main.findViewById(R.id.fblogin_button), "t-account-nofriends");
        waitFor(() -> "fb".equals(prefs(main).getString("UserType", null)) && !prefs(main).getBoolean("isSyncDb", true)
                && main.findViewById(R.id.addChallenge) != null);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Intents queued earlier are drained just above, so the next read returns the one from
        // this click.
        main.findViewById(R.id.addChallenge).performClick();
        assertEquals(activity_NewChallenge.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
