/*
 * Checks that the legal and help screens, opened from the main screen's drawer, each open their
 * two pages in a WebView at the expected addresses. page taps a row by its label and returns the
 * URL the opened screen's WebView last loaded. Each expected URL is the PAGES base followed by the
 * page's name.
 */
package com.zenrerex.trivia;

import android.app.Activity;
import android.webkit.WebView;

import com.zenrerex.trivia.Help.activity_FAQ;
import com.zenrerex.trivia.Help.activity_Help;
import com.zenrerex.trivia.Help.activity_Rules;
import com.zenrerex.trivia.Legal.activity_Legal;
import com.zenrerex.trivia.Legal.activity_Privacy;
import com.zenrerex.trivia.Legal.activity_Terms;
import com.zenrerex.trivia.MainActivity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class InfoPagesTest extends AppRun {

    static final String PAGES = "http://localhost:8089/pages/";

    @Test
    public void legalAndHelpOpenTheirPages() {
        MainActivity main = launch();
        // Clears the intents from launching, so next returns the screen opened from the drawer.
        shadowOf(main).clearNextStartedActivities();

        drawer(main, 3);
        activity_Legal legal = next(main, activity_Legal.class);
        assertEquals(PAGES + "terms", page(legal, "Terms and Conditions", activity_Terms.class, R.id.WebViewterms));
        assertEquals(PAGES + "privacy", page(legal, "Privacy Policy", activity_Privacy.class, R.id.WebViewprivacy));

        drawer(main, 4);
        activity_Help help = next(main, activity_Help.class);
        assertEquals(PAGES + "faq", page(help, "FAQ", activity_FAQ.class, R.id.WebViewfaq));
        assertEquals(PAGES + "rules", page(help, "Rules", activity_Rules.class, R.id.WebViewrules));
    }

    /** Taps the row with the label and returns the URL the opened screen's WebView loaded. */
    private static String page(Activity from, String label, Class<? extends Activity> type, int webView) {
        // The label is looked up under the activity's content view, so only rows on that screen
        // can match.
        tapText(from.findViewById(android.R.id.content), label);
        Activity screen = next(from, type);
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadedUrl();
    }
}
