// Stand-in for the Facebook SDK: a tap signs in as the account of system property facebook.account.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class LoginButton extends Button {
    // No initializers: View's constructor may already have set appListener (android:onClick).
    private OnClickListener appListener;
    private FacebookCallback<LoginResult> callback;
    // As the SDK's CallbackManager does: a button with no callback of its own reports to the one its screen registered.
    private static final Map<Context, FacebookCallback<LoginResult>> screenCallbacks = new WeakHashMap<>();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(v -> {
            if (appListener != null) {
                appListener.onClick(v);
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), System.getProperty("facebook.account", "1001"));
            AccessToken.setCurrentAccessToken(token);
            FacebookCallback<LoginResult> cb = callback != null ? callback : screenCallbacks.get(screen());
            if (cb != null) {
                cb.onSuccess(new LoginResult(token));
            }
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        appListener = listener;
    }

    public void setReadPermissions(String permission) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        screenCallbacks.put(screen(), callback);
    }

    private Context screen() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c;
    }
}
