// Stand-in for the Facebook SDK: start-up; restores the signed-in token of this install.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

public class FacebookSdk {
    static SharedPreferences prefs;

    public static void sdkInitialize(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("com.facebook.standin", 0);
        String token = prefs.getString("token", null);
        AccessToken.current = token == null ? null : new AccessToken(token, prefs.getString("userId", null));
    }
}
