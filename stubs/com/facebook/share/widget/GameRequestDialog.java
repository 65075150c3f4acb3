// Stand-in for the Facebook SDK: opens nothing, keeps the last content and reports it sent.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {
    public static GameRequestContent lastShown;
    private FacebookCallback<Result> callback;

    public static class Result {
    }

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        lastShown = content;
        if (callback != null) {
            callback.onSuccess(new Result());
        }
    }
}
