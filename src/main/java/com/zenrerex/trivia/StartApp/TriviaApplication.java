package com.zenrerex.trivia.StartApp;

import android.app.Application;

import com.zenrerex.trivia.Utils.EventsCounters;
import com.zenrerex.trivia.Utils.MixPanel;

/**
 * Runs before any activity or service, so analytics and the launch counters have a context at
 * every entry point.
 */
public class TriviaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MixPanel.getInstance().setContext(this).init();
        EventsCounters.getInstance().setContext(this).loadLocally();
    }
}
