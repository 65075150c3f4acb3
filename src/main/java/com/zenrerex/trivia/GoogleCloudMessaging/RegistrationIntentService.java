package com.zenrerex.trivia.GoogleCloudMessaging;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.R;

/**
 * Gets the device's cloud messaging token, keeps it as GoogleToken in "UserData" and sends it to
 * the server once (until sentTokenToServer is cleared again). Always ends by broadcasting
 * REGISTRATION_COMPLETE locally.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(GoogleCloudMessagingData.GCM_DEFAULT_SENDER_ID,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
            settings.edit().putString("GoogleToken", token).apply();

            // Without a user token (first launch) MainActivity sends the device itself once the
            // anonymous account exists; the flag stays false so a later start retries.
            String userToken = settings.getString("UserToken", null);
            if (!sharedPreferences.getBoolean(GoogleCloudMessagingData.SENT_TOKEN_TO_SERVER, false) && userToken != null) {
                API_Player aPlayer = new API_Player();
                if (aPlayer.Device_PUT(userToken, getResources().getString(R.string.API_Player) + getResources().getString(R.string.DEVICE), token) != null)
                    sharedPreferences.edit().putBoolean(GoogleCloudMessagingData.SENT_TOKEN_TO_SERVER, true).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferences.edit().putBoolean(GoogleCloudMessagingData.SENT_TOKEN_TO_SERVER, false).apply();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(GoogleCloudMessagingData.REGISTRATION_COMPLETE));
    }
}
