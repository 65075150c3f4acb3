package com.zenrerex.trivia.Utils;

import android.util.Log;

public class Global {
    private static final String TAG = "INTUITO";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Message first, tag second: msg is logged under the tag.
     */
    public static void log(String msg, String tag) {
        Log.d(tag, msg);
    }
}
