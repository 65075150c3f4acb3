// Stand-in for the AppsFlyer SDK: sends nothing; logs events; installs are organic.
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";

    public static void setAppsFlyerKey(String key) {
        Log.d(TAG, "key set");
    }

    public static void sendTracking(Context context) {
        Log.d(TAG, "sendTracking");
    }

    public static void registerConversionListener(Context context, final AppsFlyerConversionListener listener) {
        // Answers once, after the caller returns, with fixed data, where the real SDK reports what
        // its servers attributed.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onInstallConversionDataLoaded(Collections.singletonMap("af_status", "Organic")));
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }

    public static void onActivityResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onActivityPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
