/*
 * Checks that the app invite opened from the drawer carries the invite code the server reports for
 * the account whose token is stored in the UserData preferences. It checks the anonymous guest
 * first, then the account made by a Facebook login, and expects the two codes to differ. invite()
 * and serverCode() are called back to back, so both read the same stored token.
 */
package com.zenrerex.trivia;

import com.facebook.share.widget.AppInviteDialog;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class InviteTest extends AppRun {

    @Test
    public void theInviteCarriesTheCodeOfTheAccountInUse() throws Exception {
        MainActivity main = launch();
        String guestCode = invite(main);
        assertEquals(serverCode(main), guestCode);
        assertEquals(main.getString(R.string.APP_INVITE_TEXT), AppInviteDialog.lastShown.getPromotionText());

        // The guest's code is kept for later invites; a Facebook login brings the new account's code.
        System.setProperty("facebook.account", "t-account-invite");
        // The property is cleared in finally, so it does not stay set for later tests if the click
        // throws.
        try {
            main.findViewById(R.id.fblogin_button).performClick();
        } finally {
            System.clearProperty("facebook.account");
        }
        String fbCode = invite(main);
        assertNotEquals(guestCode, fbCode);
        assertEquals(serverCode(main), fbCode);
    }

    /** Taps Invite friends in the drawer and returns the code the app invite was given. */
    private static String invite(MainActivity main) {
        // Resetting the static first makes the read below fail with a NullPointerException when
        // the tap shows no dialog, instead of returning the code from an earlier invite.
        AppInviteDialog.lastShown = null;
        drawer(main, 5);
        return AppInviteDialog.lastShown.getPromotionCode();
    }

    private static String serverCode(MainActivity main) throws Exception {
        String token = main.getSharedPreferences("UserData", 0).getString("UserToken", null);
        return new API_Player().GetInviteCode(token, main.getString(R.string.API_GetInviteCode)).getJSONObject("data").getString("code");
    }
}
