/*
 * Runs the push registration service twice and checks what each run leaves in preferences. The
 * first run is started by hand before the main screen exists; the second uses the service intent
 * that launching the main screen starts. A receiver on the local broadcast manager counts
 * registration-complete broadcasts, and the test waits for that count to reach one and then two,
 * so it cannot go on until each run has announced completion. Across the two runs the Google token
 * under UserData must stay the same, while the sentTokenToServer flag in the default preferences
 * goes from false to true.
 */
package com.zenrerex.trivia;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zenrerex.trivia.GoogleCloudMessaging.GoogleCloudMessagingData;
import com.zenrerex.trivia.GoogleCloudMessaging.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushRegistrationTest extends AppRun {

    @Test
    public void mainScreenRegistersTheDeviceOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver and the waitFor conditions share this counter, and an AtomicInteger gives
        // the lambdas a mutable value they can capture.
        AtomicInteger done = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.incrementAndGet();
            }
        }, new IntentFilter(GoogleCloudMessagingData.REGISTRATION_COMPLETE));

        // Without a player yet the token is kept but not sent.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent(app, RegistrationIntentService.class)).handleIntent();
        waitFor(() -> done.get() == 1);
        String googleToken = app.getSharedPreferences("UserData", 0).getString("GoogleToken", null);
        assertNotNull(googleToken);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));

        launch();
        // Robolectric records started services instead of running them, so the intent that
        // launch() started is taken from the queue and run by hand below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, started).handleIntent();
        waitFor(() -> done.get() == 2);
        assertEquals(googleToken, app.getSharedPreferences("UserData", 0).getString("GoogleToken", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
    }
}
