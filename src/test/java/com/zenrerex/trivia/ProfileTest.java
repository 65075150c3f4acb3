/*
 * Checks the profile screens against server state that the tests build themselves. challenge()
 * creates an easy Animals challenge, either personal or against a given player id, and play()
 * plays it for a token. openProfile() taps the drawer header and waits for UserProfileFragment,
 * and player() reads the record for the token stored in UserData. The editing tests log in with
 * the Facebook button under an account property of their own and open activity_EditProfile. They
 * feed a picked picture back through a cursor registered on the content resolver, then compare the
 * saved name and image with the server's.
 */
package com.zenrerex.trivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Trivia.UserProfileFragment;
import com.zenrerex.trivia.Trivia.activity_EditProfile;
import com.zenrerex.trivia.Trivia.activity_Intuito;
import com.zenrerex.trivia.Trivia.activity_UserProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppRun {

    @Test
    public void profileShowsTheServersPointsAndOpensTheIntuitionInfo() throws Exception {
        MainActivity main = launch();
        // Intents queued by the launch are cleared, so the getNext below returns the one the
        // intuition tap starts.
        shadowOf(main).clearNextStartedActivities();
        String token = prefs(main).getString("UserToken", null);
        play(main, token, challenge(main, token, null), 0);

        openProfile(main);
        JSONObject scr = player(main).getJSONObject("scr");
        // Points must be above zero, so the equality below cannot pass on a blank score of "0".
        assertTrue(scr.getInt("pts") > 0);
        assertEquals(scr.getString("pts"), text(main, R.id.userprofile_pts_txt));

        main.findViewById(R.id.intuitodesc_img).performClick();
        assertEquals(activity_Intuito.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void winRingAndIntuitionBarFollowTheCounters() throws Exception {
        MainActivity main = launch();
        String token = prefs(main).getString("UserToken", null);
        // Eleven personal games plus the one-on-one game below make twelve games in all.
        for (int i = 0; i < 11; i++) {
            play(main, token, challenge(main, token, null), 0);
        }
        // A second anonymous player is made on the server as the opponent; its token sits at the
        // reply's top level and its id under "data".
        JSONObject other = new API_Player().Anonymous_POST(main.getString(R.string.API_Player) + main.getString(R.string.ANONYMOUS));
        JSONObject won = challenge(main, token, other.getJSONObject("data").getString("id"));
        play(main, token, won, 0);
        // Each player plays the shared challenge with a different last argument (0 and 5), and the
        // test expects this to count as one one-on-one win for the launched player.
        play(main, other.getString("token"), won, 5);

        openProfile(main);
        assertEquals("11", text(main, R.id.profile_personalpts_txt));
        assertEquals("1", text(main, R.id.profile_oneononepts_txt));
        // 1 win in 12 games, in whole percent.
        assertEquals("8", text(main, R.id.progressvalue_txt));
        // 180 intuition points are past the bar's 150.
        assertEquals("180", text(main, R.id.baloonPts_txt));
        // 180 points over a maximum of 150 would be 120 percent, so the bar is expected capped at
        // 100.
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.progressBar_horizontal)).getProgress());
    }

    @Test
    public void editProfileSavesTheNameAndUploadsThePicture() throws Exception {
        MainActivity main = launch();
        shadowOf(main).clearNextStartedActivities();
        // Editing is offered to Facebook players; an account of this test's own.
        System.setProperty("facebook.account", "t-account-edit");
        // The property is cleared in finally, so a failed click does not leave it set for later
        // tests.
        try {
            main.findViewById(R.id.fblogin_button).performClick();
        } finally {
            System.clearProperty("facebook.account");
        }
        // The name from the Facebook login, kept to show that the blank save below changes
        // nothing.
        String name = prefs(main).getString("UserName", null);
        openProfile(main);

        // A harmless mistake: an empty name saves nothing.
        activity_EditProfile edit = openEdit(main);
        ((EditText) edit.findViewById(R.id.editProfilename_txt)).setText("  ");
        tapText(edit.findViewById(android.R.id.content), "Save");
        // Saving a blank name still finishes the screen, while the local name and the server name
        // keep their old value.
        assertTrue(edit.isFinishing());
        assertEquals(name, prefs(main).getString("UserName", null));
        assertEquals(name, fullName(player(main)));

        edit = openEdit(main);
        ((EditText) edit.findViewById(R.id.editProfilename_txt)).setText("Rina Bar Lev");
        edit.findViewById(R.id.editProfile_img).performClick();
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the source dialog starts a chooser that wraps an ACTION_PICK intent.
        shadowOf(source).clickOnItem(1);
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // An 8x8 PNG is written to the cache dir, so a real file exists at the path the cursor
        // reports.
        File picture = new File(edit.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://gallery.test/images/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        row.setResults(new Object[][]{{picture.getPath()}});
        // The uri answers with one row whose DATA column holds the file path; sending RESULT_OK
        // with that uri hands the pick back to the edit screen.
        shadowOf(edit.getContentResolver()).setCursor(uri, row);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        tapText(edit.findViewById(android.R.id.content), "Save");
        JSONObject player = player(main);
        // The three-word name is split at its last space: the first two words become fnm and the
        // last becomes lnm.
        assertEquals("Rina Bar", player.getJSONObject("dtls").getString("fnm"));
        assertEquals("Lev", player.getJSONObject("dtls").getString("lnm"));
        assertEquals("Rina Bar Lev", prefs(main).getString("UserName", null));
        // The image served for the player's id must match the written PNG byte for byte.
        try (InputStream in = new URL("http://localhost:8089/image/user/" + player.getString("id") + "/").openStream()) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
        }
    }

    /** A new easy challenge in Animals, alone or against the player with the given id. */
    private static JSONObject challenge(Activity a, String token, String opponent) throws Exception {
        String url = a.getString(R.string.API_Challenge) + a.getString(R.string.ITEM);
        String animals = "55e5791c96d8199c03000011";
        // With no opponent a personal challenge is created; otherwise a friends challenge against
        // the given player id.
        JSONObject reply = opponent == null ? new API_Challenge().CreatePersonalChallenge(token, url, animals, "easy")
                : new API_Challenge().CreateFriendsChallenge(token, url, animals, "easy", opponent, "inner");
        return reply.getJSONObject("data");
    }


    private static void openProfile(MainActivity main) {
        main.findViewById(R.id.drawer_header).performClick();
        waitFor(() -> main.getFragmentManager().findFragmentById(R.id.container) instanceof UserProfileFragment);
    }

    private static activity_EditProfile openEdit(MainActivity main) {
        main.findViewById(R.id.UserProfile_Editbtn).performClick();
        return next(main, activity_EditProfile.class);
    }


    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String fullName(JSONObject player) throws Exception {
        JSONObject dtls = player.getJSONObject("dtls");
        return dtls.getString("fnm") + " " + dtls.getString("lnm");
    }

    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("UserData", 0);
    }

    private static JSONObject player(Activity a) throws Exception {
        // The id argument is null here; the record returned is taken to be the current player's.
        return new API_Player().Item_GET(prefs(a).getString("UserToken", null),
                a.getString(R.string.API_Player) + a.getString(R.string.ITEM), null).getJSONObject("data");
    }

    @Test
    public void aGuestWithNoAccountStoredIsShownAsGuest() throws Exception {
        MainActivity main = launch();
        // The feed's load ends by reading the account type, so it finishes first.
        waitFor(() -> main.findViewById(R.id.loadingProgressBar).getVisibility() == View.GONE);
        // As after a first start whose anonymous sign-up got no answer from the server.
        prefs(main).edit().remove("UserToken").remove("UserID").remove("UserName").remove("UserType").apply();
        // With the stored account keys removed, the profile shows "Guest".
        openProfile(main);
        assertEquals("Guest", text(main, R.id.userProfilename_txt));
    }

    @Test
    public void theProfileScreenOfAFreshInstallShowsAGuest() {
        // A profile activity built directly on a fresh install, with nothing stored, shows
        // "Guest".
        Activity profile = Robolectric.buildActivity(activity_UserProfile.class).setup().get();
        assertEquals("Guest", ((TextView) profile.findViewById(R.id.userProfilename_txt)).getText().toString());
    }

    @Test
    public void aPickedPictureWithNoFilePathIsNotTaken() throws Exception {
        MainActivity main = launch();
        System.setProperty("facebook.account", "t-account-pick");
        try {
            main.findViewById(R.id.fblogin_button).performClick();
        } finally {
            System.clearProperty("facebook.account");
        }
        openProfile(main);
        activity_EditProfile edit = openEdit(main);
        edit.findViewById(R.id.editProfile_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The picture's provider gives its name but no file path.
        Uri uri = Uri.parse("content://photos.test/images/8");
        RoboCursor row = new RoboCursor();
        // The row has only a DISPLAY_NAME column and no DATA column, so no file path can be read,
        // and Save must still finish the screen.
        row.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DISPLAY_NAME));
        row.setResults(new Object[][]{{"picture.png"}});
        shadowOf(edit.getContentResolver()).setCursor(uri, row);
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        tapText(edit.findViewById(android.R.id.content), "Save");
        assertTrue(edit.isFinishing());
    }
}
