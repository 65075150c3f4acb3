/*
 * Shows a launch screen while it prepares the user session, then opens MainActivity. onCreate
 * stores the player's sound setting as "Audio", shows one random quote with its author image
 * downloaded in the background, and applies the saved language. Without a stored token it
 * registers an anonymous player, and SyncDB then loads categories into the local database and
 * opens MainActivity 2000 ms after it finishes. With a stored token, or when registration fails,
 * MainActivity opens after SPLASH_TIME_OUT. Focus changes start the frame animation and sound, and
 * onStart updates launch counters and Mixpanel super properties.
 */
package com.zenrerex.trivia.StartApp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenrerex.trivia.API.API_Categories;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.API.API_Quotes;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.ChallengeCategory;
import com.zenrerex.trivia.Utils.EventsCounters;
import com.zenrerex.trivia.Utils.Global;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends ActionBarActivity {

    /**
     * Milliseconds before MainActivity opens on the stored-token path and on the
     * failed-registration path; 6000 is six seconds.
     */
    static int SPLASH_TIME_OUT = 6000;
    /**
     * Starts as "en" and is then replaced by the stored "LanguageCode". Java looks up type and
     * variable names separately, so setLocale can still use java.util.Locale as a type beside this
     * field.
     */
    String Locale;
    /**
     * Created in onCreate, where CreateTables runs first; SyncDB's background task later inserts
     * categories through it.
     */
    TriviaDatabaseAdapter dbAdapter;
    /**
     * UserToken is read once in onCreate, and null selects the anonymous registration path; UserID
     * is set only on that path.
     */
    String UserID,UserToken;
    SharedPreferences settings;
    /**
     * One editor shared by all writes in onCreate; each apply() saves every value put on it since
     * the last apply, so a put with no apply of its own is saved by the next one.
     */
    SharedPreferences.Editor editor;
    API_Quotes aQuotes;
    private AnimationDrawable anim;
    /**
     * Sound setting from the player reply; 0 stores "Audio" as "off", and any other number stores
     * it as "on".
     */
    Integer soundonoff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Global.log("onCreate splash");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        StrictMode.enableDefaults();

        // This flag is set when an existing task is brought to the front instead of this activity
        // starting fresh; the splash then closes at once and none of the setup below runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            finish();
        }
        else
        {
            settings = getSharedPreferences("UserData", MODE_PRIVATE);
            aQuotes = new API_Quotes();
            final TextView quote_txt = (TextView) findViewById(R.id.quoteText);
            final ImageView author_img = (ImageView) findViewById(R.id.quoteAuthorImg);
            final TextView authorName_txt = (TextView) findViewById(R.id.quoteAuthor);
            dbAdapter = new TriviaDatabaseAdapter(this);
            dbAdapter.CreateTables();

            UserToken = settings.getString("UserToken", null);

            ImageView splashAnimImg = (ImageView) findViewById(R.id.splashAnim);
            splashAnimImg.setBackgroundResource(R.drawable.splash_anim);
            // The background was just set from splash_anim, so the cast needs that drawable to be
            // an animation list.
            anim = (AnimationDrawable) splashAnimImg.getBackground();

            Locale = "en";
            editor = settings.edit();
            // Not applied here; the apply() after the sound setting below writes it.
            editor.putBoolean("fbFriendsFetched", true);
            //MixPanel Part
            initMixPanel();
            //AppsFlyer Part
            initAppsFlyer();

            //get sound setting on/off
            API_Player aPlayer = new API_Player();

            // Fetches the player record from a URL made of the API_Player and ITEM strings,
            // passing the stored UserID. On a first launch the token and id are null here, and a
            // null reply takes the else branch that stores "Audio" as "on".
            JSONObject response = aPlayer.Item_GET(settings.getString("UserToken", null), getResources().getString(R.string.API_Player)+getResources().getString(R.string.ITEM),settings.getString("UserID", null));
            if(response!=null)
            {

                try{

                    JSONObject data = response.getJSONObject("data");
                    JSONObject stng = data.getJSONObject("stng");

                    // Reads data.stng.snd as an integer. A missing key or a non-number throws, and
                    // the catch stores "on", so only 0 turns sound off: "0" gives "off", while "1"
                    // or "x" give "on".
                    soundonoff = Integer.valueOf(stng.getString("snd"));
                    if (soundonoff == 0){
                        editor.putString("Audio","off");
                    }
                    else editor.putString("Audio", "on");
                    editor.apply();
                }
                catch (Exception e) {
                    editor.putString("Audio","on");
                    editor.apply();
                    e.printStackTrace();
                }

            }
            else {
                editor.putString("Audio","on");
                editor.apply();
            }

            //get Quote From server;
            try {

                // The quote reply replaces the player reply in the same variable; if GetQuotes
                // throws, response still holds the player reply and the parsing below runs on
                // that.
                response = aQuotes.GetQuotes(settings.getString("UserToken", ""), getResources().getString(R.string.API_Quotes));

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The stored language, defaulting to "en", is applied to this activity's resources and
            // written back, so the key exists after the first launch. This apply also saves the
            // fbFriendsFetched value put earlier.
            Locale = settings.getString("LanguageCode","en");
            setLocale(Locale);
            editor.putString("LanguageCode", Locale);
            editor.putString("RemoveAds","yes");
            editor.apply();

            if (response != null)
            {

                try{
                    JSONArray data = response.getJSONArray("data");
                    Random r = new Random();
                    // nextInt(n) gives 0 to n-1, so with 5 quotes the index is 0 to 4. An empty
                    // array makes nextInt(0) throw, and the catch below absorbs that, leaving the
                    // quote views unchanged.
                    JSONObject quoteobj = data.getJSONObject(r.nextInt(data.length()));

                    //SET QuoteTitle
                    quote_txt.setText(quoteobj.getString("ttl"));

                    authorName_txt.setText(quoteobj.getString("nm"));

                    URL authorImgUrl;
                    // A value that contains "http" is used as it is; anything else gets "http:" in
                    // front, so a value that begins with two slashes becomes a full http address.
                    if(quoteobj.getString("img").contains("http")){
                        authorImgUrl = new URL(quoteobj.getString("img"));}
                    else {
                        authorImgUrl = new URL("http:" + quoteobj.getString("img"));
                    }
                    //Add round bitmap into the ImageView BELOW, downloaded off the UI thread:
                    new AsyncTask<Void, Void, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            try {
                                // The download and the round crop both happen on the background
                                // thread; an exception returns null, and onPostExecute skips null.
                                Bitmap bmimg = BitmapFactory.decodeStream(authorImgUrl.openConnection().getInputStream());
                                return RoundImage.GetCroppedImage(bmimg);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            // A failed download leaves the author image unset.
                            if (bitmap != null)
                                author_img.setImageDrawable(new RoundImage(bitmap));
                        }
                    }.execute();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // No stored token, so a new anonymous player is created. A fully parsed reply leads
            // through SyncDB to MainActivity; otherwise the toast-and-timer branch below runs.
            if(UserToken == null) {
                JSONObject CreateAnonymous = aPlayer.Anonymous_POST(getResources().getString(R.string.API_Player)+getResources().getString(R.string.ANONYMOUS));
                if(CreateAnonymous != null)
                {
                    try {
                        // The token sits at the top of the reply, the id under data, and the name
                        // parts under data.dtls. The stored name joins the parts with one space,
                        // so fnm "Guest" and lnm "7" give "Guest 7".
                        UserToken = CreateAnonymous.getString("token");

                        JSONObject data = CreateAnonymous.getJSONObject("data");
                        UserID = data.getString("id");

                        JSONObject dtls = data.getJSONObject("dtls");
                        String fnm = dtls.getString("fnm");
                        String lnm = dtls.getString("lnm");

                        editor.putString("UserToken", UserToken);
                        editor.putString("UserID", UserID);
                        editor.putString("UserName", fnm + " " + lnm);
                        editor.putString("UserType", "anon");
                        editor.putInt("istk", 0);
                        // apply() updates the in-memory preferences at once, so SyncDB's
                        // background task, which reads UserToken from preferences, sees the new
                        // token even before the disk write ends.
                        editor.apply();

                        // SyncDB's onPostExecute opens MainActivity, so this path posts no
                        // SPLASH_TIME_OUT timer of its own.
                        SyncDB();

                        initMixPanel();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply without token, data or name counts as no reply at all.
                        CreateAnonymous = null;
                    }
                }
                if(CreateAnonymous == null) {
                    // Reached when the POST returned null or its reply lacked a field.
                    // MainActivity still opens after SPLASH_TIME_OUT, but no token is stored, so
                    // the next launch tries to register again.
                    Toast.makeText(this, "Cannot retrieve UserToken from server", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(new Runnable() {

                        /*
                         * Showing splash screen with a timer.
                         */

                        @Override
                        public void run() {
                            // This method will be executed once the timer is over
                            // Start your app main activity
                            Intent i = new Intent(SplashScreen.this, MainActivity.class);
                                startActivity(i);
                            // close this activity
                            finish();
                        }
                    }, SPLASH_TIME_OUT);

                }
            }

            else {

                // OnboardingInAction is sent as false here and as true by SyncDB, so that property
                // tells stored-token launches apart from new anonymous registrations.
                new Handler().postDelayed(new Runnable() {

                            /*
                             * Showing splash screen with a timer.
                             */

                    @Override
                    public void run() {

                        Map<String, Object> props = new HashMap<>();
                        props.put("OnboardingInAction", false);
                        MixPanel.getInstance().track(getResources().getString(R.string.eventOnboardingInAction), props);

                        Intent i = new Intent(SplashScreen.this, MainActivity.class);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                }, SPLASH_TIME_OUT);


            }

        }




    }
    /**
     * Downloads the category list on a background thread and inserts each category through
     * dbAdapter, with its localized names and a rounded PNG image. res is 0 whenever a reply
     * arrived, even if parsing stopped early, and 1 when the reply was null; onPostExecute does
     * the same steps for either value.
     */
    private void SyncDB() {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                int res = 0;

                API_Categories aCategories = new API_Categories();
                // Reads the token from preferences rather than from the field; the caller applies
                // the new token before it starts this task.
                SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
                JSONObject response = aCategories.GETCategories(settings.getString("UserToken", null), getResources().getString(R.string.API_Categories));


                if (response != null) {
                    try {
                        JSONArray data = response.getJSONArray("data");

                        for(int i=0; i< data.length();i++)
                        {
                            ChallengeCategory cat = new ChallengeCategory();
                            JSONObject catobj = data.getJSONObject(i);

                            cat.setCategoryId(catobj.getString("id"));
                            cat.setStatus(Integer.parseInt(catobj.getString("sts")));
                            cat.setDefaultName(catobj.getString("nm"));
                            cat.setImagePath(catobj.getString("img"));

                            JSONObject updt = catobj.getJSONObject("updt");
                            cat.setUpdateTime(updt.getString("sec"));

                            // Unlike the quote image, the category image path always gets "http:"
                            // in front.
                            String str_url = "http:"+cat.getImagePath();
                            try {


                                // All four localized names share one try with an empty catch, so
                                // the first missing language stops the rest. With no "ru" entry,
                                // only the "es" name is set, the "ru", "pt" and "he" names stay
                                // unset, and the category is still inserted.
                                JSONObject ngnames = catobj.getJSONObject("lng");
                                JSONObject es = ngnames.getJSONObject("es");
                                cat.setNameES(es.getString("nm"));
                                JSONObject ru = ngnames.getJSONObject("ru");
                                cat.setNameRU(ru.getString("nm"));
                                JSONObject pt = ngnames.getJSONObject("pt");
                                cat.setNamePT(pt.getString("nm"));
                                JSONObject he = ngnames.getJSONObject("he");
                                cat.setNameHE(he.getString("nm"));
                            }
                            catch (Exception e){};

                            try {
                                // A failure anywhere in download, crop or compression leaves the
                                // blob unset, and the category is still inserted. PNG is lossless,
                                // so the quality value of 100 has no effect.
                                InputStream in = new URL(str_url).openConnection().getInputStream();
                                Bitmap bmimg = BitmapFactory.decodeStream(in);
                                in.close();
                                Bitmap bitmap = RoundImage.GetCroppedImage(bmimg) ;

                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                cat.setBlob(bos.toByteArray());
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Runs for each parsed entry. A JSONException stops the loop, which
                            // keeps the categories already inserted and skips the rest.
                            dbAdapter.InsertNewCategory(cat);

                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                else res = 1;

                return res;
            }

            @Override
            protected void onPostExecute(Integer result) {

                // Uses the activity's settings field, not the local one in doInBackground;
                // isFirstSync and Onboarding "notdone" are written only on the registration path.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isFirstSync",true);
                editor.putString("Onboarding","notdone");
                editor.apply();

                Map<String, Object> props = new HashMap<>();
                props.put("OnboardingInAction", true);
                MixPanel.getInstance().track(getResources().getString(R.string.eventOnboardingInAction), props);

                // Counted from the end of the sync, not from the start of the splash.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        Intent i = new Intent(SplashScreen.this, MainActivity.class);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                }, 2000);
            }

        }.execute();


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (anim.isRunning()) {
            anim.stop();
        }
    }
    // Start Animation
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Runs on each focus gain, so coming back to the splash restarts the animation and, with
        // "Audio" set to "on", plays the sound again.
        if (hasFocus)
        {
            anim.start();
            if (settings.getString("Audio", "on").equals("on")) {

                float dpi = this.getResources().getDisplayMetrics().density;
                // At a density of 4.0 or more (xxxhdpi) the sound starts after a 1000 ms delay;
                // lower densities play it at once. Both branches release the player when playback
                // completes.
                if (dpi >= 4.0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.electricity);
                            mPlayer.start();
                            // The player releases itself when playback ends.
                            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        }
                    }, 1000);
                }
                else {
                    MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.electricity);
                    mPlayer.start();
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                }

            }
        }
    }
    /**
     * Builds a Locale from a code such as "en", sets it on the current configuration and pushes
     * that with updateConfiguration, so later lookups through these Resources use that language.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

    }

    @Override
    public void onStart() {
        Global.log("onStart splash");
        super.onStart();
        // Paired with onActivityPause in onStop.
        AppsFlyerLib.onActivityResume(this);

        //Counters part
        if (EventsCounters.getInstance().getLaunchDailyCntDateDiffByDays(new Date())> 0)
            EventsCounters.getInstance().setLaunchDailyCnt(0).updateLaunchDailyCntDate();
        // The order matters: a day change first resets the daily count to 0 and moves its date,
        // and only then are both counts increased and saved. If the last date was yesterday, the
        // daily count drops to 0 and ends at 1.
        EventsCounters.getInstance().incLaunchCnt().incLaunchDailyCnt().save();

        long daysFromInstall = -1;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo("com.zenrerex.trivia", 0);
            long installTime = packageInfo.firstInstallTime;
            Date now = new Date();
            long diffInMillis = now.getTime() - installTime;
            // Counts whole days since first install, cut down to a whole number: 36 hours is
            // 129,600,000 ms, which is 1.5 days and becomes 1. The value stays -1 when the package
            // is not found.
            long diffInDays = diffInMillis / 1000 / 60 / 60 / 24;
            daysFromInstall = diffInDays;
            Global.log("daysFromInstall " +diffInDays);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //MixPanel part
        try {
            //Counters part
            JSONObject parameters = new JSONObject();
            parameters.put("countTotal", EventsCounters.getInstance().getLaunchCnt());
            parameters.put("countDaily", EventsCounters.getInstance().getLaunchDailyCnt());
            parameters.put("DaysFromInstall", daysFromInstall);


            MixpanelAPI mixpanel = MixPanel.getInstance().getMixpanelInstance();
            // Each of the three keys is removed and then registered again with this launch's
            // values.
            mixpanel.unregisterSuperProperty("DaysFromInstall");
            mixpanel.unregisterSuperProperty("countTotal");
            mixpanel.unregisterSuperProperty("countDaily");
            mixpanel.registerSuperProperties(parameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The launch event carries the two counts as event properties; DaysFromInstall goes only
        // into the super properties.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("countTotal", EventsCounters.getInstance().getLaunchCnt());
        parameters.put("countDaily", EventsCounters.getInstance().getLaunchDailyCnt());
        MixPanel.getInstance().track(getResources().getString(R.string.eventLaunch), parameters);

    }

    /**
     * Registers AppVersion as an empty string and DaysFromInstall, computed as in onStart and left
     * at -1 when the package lookup fails. onCreate calls it before AppsFlyer starts, and again
     * after an anonymous player is created.
     */
    public void initMixPanel()
    {

        long daysFromInstall = -1;
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo("com.zenrerex.trivia", 0);
            long installTime = packageInfo.firstInstallTime;
            Date now = new Date();
            long diffInMillis = now.getTime() - installTime;
            daysFromInstall = diffInMillis / 1000 / 60 / 60 / 24;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            JSONObject parameters = new JSONObject();
            parameters.put("AppVersion", "");
            parameters.put("DaysFromInstall", daysFromInstall);

            MixPanel.getInstance().getMixpanelInstance().registerSuperProperties(parameters);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the AppsFlyer key from resources, sends launch tracking, and registers a listener whose
     * install-data callback turns attribution into Mixpanel super properties; the other three
     * callbacks do nothing.
     */
    private void initAppsFlyer(){// Initialization of SDK with Attribution-Tracking
        Global.log("initAppsFlyer");
        AppsFlyerLib.setAppsFlyerKey(getResources().getString(R.string.Apps_Flyer_Key));
        AppsFlyerLib.sendTracking(getApplicationContext());
        //Attribution
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            //AppsFlyerConversionListener
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                Global.log("onInstallConversionDataLoaded");
                for (String attrName : conversionData.keySet()) {
                    Global.log("onInstallConversionDataLoaded attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                String subSource = "Organic";
                String subAgent = "Organic";
                // Both values default to "Organic". For any other af_status, the source is
                // media_source, or agency when media_source is absent, and the campaign fills the
                // agent; with no media_source and agency "A", subSource is "A".
                if(!conversionData.get("af_status").equals("Organic")){
                    subSource = conversionData.get("media_source");
                    if (subSource == null){
                        subSource = conversionData.get("agency");
                    }
                    subAgent = conversionData.get("campaign");
                }
                if(conversionData.get("af_sub1") != null && !conversionData.get("af_sub1").equals("")){
                    Global.log("af_sub1: " + conversionData.get("af_sub1"));
                    Toast.makeText(SplashScreen.this, "SplashScreen af_sub1: " + conversionData.get("af_sub1"), Toast.LENGTH_LONG).show();

                }
                //MixPanel part
                Map<String, Object> props = new HashMap<>();
                props.put("AppsFlyerSourceID", subSource);
                props.put("AppsFlyerSourceCampaign", subAgent);
                MixpanelAPI mixpanel = MixPanel.getInstance().getMixpanelInstance();
                // Super properties go with each later event from this Mixpanel instance.
                mixpanel.registerSuperPropertiesMap(props);
            }
            public void onInstallConversionFailure(String errorMessage) {
            }
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }
            public void onAttributionFailure(String errorMessage) {
            }
        };
        AppsFlyerLib.registerConversionListener(this, conversionListener);
    }

    @Override
    public void onStop() {
        Global.log("onStop splash");
        AppsFlyerLib.onActivityPause(this);
        super.onStop();
    }
}
