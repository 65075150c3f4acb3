/*
 * Exercises the settings screen reached from the drawer against the player item on the server. One
 * test writes settings through API_Player, checks that the toggles show them, and checks that Done
 * saves the changed ones. One picks a language in activity_Language and follows that choice to the
 * server, the saved LanguageCode, the app locale and a restarted activity. One uses a token the
 * server does not know and checks that Done falls back to English. The private helpers read the
 * UserData preferences and the server's stng object.
 */
package com.zenrerex.trivia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.Settings.activity_Language;
import com.zenrerex.trivia.Utils.Languages;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppRun {

    @Test
    public void togglesShowTheServersSettingsAndDoneSavesThem() throws Exception {
        MainActivity main = launch();
        String token = prefs(main).getString("UserToken", null);
        Languages en = new Languages();
        en.setCode("en");
        en.setName("English");
        // The third argument is null, and by the checks below the four flags feed the someone,
        // update, accept and sounds toggles in that order; Done stores them as ntf.acpcl,
        // ntf.gmupd, ntf.acpycl and snd.
        new API_Player().Item_PUT_Settings(token, itemUrl(main), null, "0", "1", "0", "0", en);

        // Drawer item 2 opens the settings screen whose toggles are read next.
        drawer(main, 2);
        ToggleButton someone = (ToggleButton) main.findViewById(R.id.toggleSomeone);
        ToggleButton sounds = (ToggleButton) main.findViewById(R.id.toggleSounds);
        assertFalse(someone.isChecked());
        assertTrue(((ToggleButton) main.findViewById(R.id.toggleUpdate)).isChecked());
        assertFalse(((ToggleButton) main.findViewById(R.id.toggleAccept)).isChecked());
        assertFalse(sounds.isChecked());

        someone.performClick();
        sounds.performClick();
        main.findViewById(R.id.settingsDone_txt).performClick();
        JSONObject stng = stng(main, token);
        assertEquals("1", stng.getJSONObject("ntf").getString("acpcl"));
        assertEquals("1", stng.getJSONObject("ntf").getString("gmupd"));
        assertEquals("0", stng.getJSONObject("ntf").getString("acpycl"));
        assertEquals("1", stng.getString("snd"));
        // The sounds setting is also kept locally, as on in the Audio preference.
        assertEquals("on", prefs(main).getString("Audio", null));
    }

    @Test
    public void pickingALanguageChangesTheAppsLanguage() throws Exception {
        MainActivity main = launch();
        drawer(main, 2);
        TextView lang = (TextView) main.findViewById(R.id.lang_text);
        assertEquals("ENGLISH", lang.getText().toString());

        lang.performClick();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric only records the request, so the language list is built by hand from its
        // intent, and its result is handed back below.
        activity_Language list = Robolectric.buildActivity(activity_Language.class, request.intent).setup().get();
        ListView languages = list.findViewById(R.id.listview);
        assertEquals(5, languages.getAdapter().getCount());
        // English, the current language, is the first of five entries and is checked.
        assertEquals(0, languages.getCheckedItemPosition());
        // Item 1 is the language later shown as ESPAÑOL, and choosing it finishes the list with a
        // result.
        languages.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("ESPAÑOL", lang.getText().toString());

        main.findViewById(R.id.settingsDone_txt).performClick();
        assertEquals("es", stng(main, prefs(main).getString("UserToken", null)).getJSONObject("lng").getString("code"));
        assertEquals("es", prefs(main).getString("LanguageCode", null));
        assertEquals("es", main.getResources().getConfiguration().locale.getLanguage());
        // After a language change, Done starts a new activity marked with FromSettings set to yes.
        Intent refresh = shadowOf(main).getNextStartedActivity();
        assertEquals("yes", refresh.getStringExtra("FromSettings"));
    }

    private static SharedPreferences prefs(Activity a) {
        return a.getSharedPreferences("UserData", 0);
    }

    private static String itemUrl(Activity a) {
        return a.getString(R.string.API_Player) + a.getString(R.string.ITEM);
    }

    private static JSONObject stng(Activity a, String token) throws Exception {
        // Reads the player item back and returns data.stng, the object the settings screen saved.
        return new API_Player().Item_GET(token, itemUrl(a), null).getJSONObject("data").getJSONObject("stng");
    }

    @Test
    public void doneWorksWhenTheServerGivesNoLanguage() throws Exception {
        MainActivity main = launch();
        // A token the server no longer knows: its replies carry no settings.
        prefs(main).edit().putString("UserToken", "expired").apply();
        drawer(main, 2);
        // With no language from the server, the label still shows English.
        assertEquals("ENGLISH", ((TextView) main.findViewById(R.id.lang_text)).getText().toString());

        main.findViewById(R.id.settingsDone_txt).performClick();
        assertEquals("en", prefs(main).getString("LanguageCode", null));
        assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
    }
}
