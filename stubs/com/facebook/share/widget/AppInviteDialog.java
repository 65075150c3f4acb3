// Stand-in for the Facebook SDK: opens nothing, keeps the last content shown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static AppInviteContent lastShown;

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        lastShown = content;
    }
}
