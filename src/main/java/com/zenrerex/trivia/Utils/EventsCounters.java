/*
 * Keeps app launch counters in one shared instance backed by the "events_counters"
 * SharedPreferences file: a total count, a daily count with the midnight timestamp it belongs to,
 * and a version string. A caller sets a Context and calls loadLocally to open the preferences and
 * read the stored values. It then changes the counters through the chainable setters and inc
 * methods, and calls save to write them back. save writes nothing until loadLocally has succeeded,
 * because only loadLocally assigns settings.
 */
package com.zenrerex.trivia.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class EventsCounters {
    /**
     * Created lazily by getInstance, so every caller shares the same counters and Context.
     */
    private static EventsCounters mInstance = null;

    private final String SharedPreferencesName = "events_counters";
    private Context context;
    private int launchCnt;
    private int launchDailyCnt;
    private long launchDailyCntDate;
    private String version;

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    private EventsCounters() {
        // Starts from zero counts, an empty version and a zero date, the same values loadLocally
        // uses as defaults for missing keys.
        clear();
    }

    public static EventsCounters getInstance() {
        if(mInstance == null) {
            mInstance = new EventsCounters();
        }
        return mInstance;
    }

    public EventsCounters clear() {
        setLaunchCnt(0);
        setLaunchDailyCnt(0);
        setVersion("");
        launchDailyCntDate = 0;
        return this;
    }

    public boolean save() {
        boolean retVal = false;
        // Returns false and writes nothing when no Context is set or loadLocally has not yet
        // assigned settings.
        if(getContext()!=null && settings!=null) {
            editor = settings.edit();
            editor.putInt("launchCnt", launchCnt);
            editor.putInt("launchDailyCnt", launchDailyCnt);
            editor.putLong("launchDailyCntDate", launchDailyCntDate);
            editor.putString("version",version);
            editor.commit();
            editor.apply();
            retVal = true;
        }
        return retVal;
    }

    public boolean loadLocally() {
        boolean retVal = false;
        if(getContext() != null) {
            settings = context.getSharedPreferences(SharedPreferencesName, Context.MODE_PRIVATE);

            version = settings.getString("version","");
            launchCnt = settings.getInt("launchCnt",0);
            launchDailyCnt = settings.getInt("launchDailyCnt",0);
            launchDailyCntDate = settings.getLong("launchDailyCntDate",0);
            retVal = true;
        }
        return retVal;
    }

    public Context getContext() {
        return context;
    }

    public EventsCounters setContext(Context context) {
        this.context = context;
        return this;
    }

    public int getLaunchCnt() {
        return launchCnt;
    }

    public EventsCounters setLaunchCnt(int launchCnt) {
        this.launchCnt = launchCnt;
        return this;
    }

    public EventsCounters incLaunchCnt() {
        this.launchCnt++;
        return this;
    }

    public int getLaunchDailyCnt() {
        return launchDailyCnt;
    }

    public EventsCounters setLaunchDailyCnt(int launchDailyCnt) {
        this.launchDailyCnt = launchDailyCnt;
        return this;
    }

    public EventsCounters incLaunchDailyCnt() {
        this.launchDailyCnt++;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public EventsCounters setVersion(String version) {
        this.version = version;
        return this;
    }

    public long getLaunchDailyCntDate()
    {
        return launchDailyCntDate;
    }

    /**
     * Stores the start of the current day in the default time zone, as epoch milliseconds, by
     * zeroing the time fields of the current instant.
     */
    public EventsCounters updateLaunchDailyCntDate()
    {
        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.set(Calendar.MILLISECOND, 0);       // Set time to start of day
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        this.launchDailyCntDate = calendar.getTimeInMillis();
        return this;
    }

    public int getLaunchDailyCntDateDiffByDays(Date d) {
        // Counts whole days between d and the stored midnight, truncated. For example, d 30 hours
        // after it gives 108,000,000 ms / 86,400,000 = 1. A d earlier than the stored date gives
        // zero or a negative count.
        return (int) ((d.getTime() - this.launchDailyCntDate) / 1000 / 60 / 60 / 24);
    }
}
