/*
 * Runs the app's main screen: a navigation drawer over one container that shows the feed,
 * challenges, settings, results or profile fragments, and it also manages who the user is. On
 * creation it restores the session stored in the UserData preferences, or creates an anonymous
 * account on the server, and then picks the first screen from the launching intent's extras. A
 * Facebook login swaps the anonymous session for the one the server returns, wipes and refills the
 * local category tables through SyncDB, and rebuilds the feed. LogOut walks this back to a new
 * anonymous account. The UserData preferences, the local database and the static drawer fragment
 * are shared by all these paths, and Mixpanel, AppsFlyer and Facebook analytics calls are made
 * along the way.
 */
package com.zenrerex.trivia.MainActivity;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bolts.AppLinks;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenrerex.trivia.API.API_Categories;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.Challenge.ChallengesFragment;
import com.zenrerex.trivia.Feed.FeedFragment;
import com.zenrerex.trivia.GoogleCloudMessaging.RegistrationIntentService;
import com.zenrerex.trivia.Help.activity_Help;
import com.zenrerex.trivia.Legal.activity_Legal;
import com.zenrerex.trivia.Legal.activity_Privacy;
import com.zenrerex.trivia.Legal.activity_Terms;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Settings.SettingsFragment;
import com.zenrerex.trivia.StartApp.activity_CoachMark;
import com.zenrerex.trivia.Trivia.ResultsFragment;
import com.zenrerex.trivia.Trivia.UserProfileFragment;
import com.zenrerex.trivia.Utils.ChallengeCategory;
import com.zenrerex.trivia.Utils.EventsCounters;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.GPSService;
import com.zenrerex.trivia.Utils.Global;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;
import com.zenrerex.trivia.Utils.TypefaceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the drawer's callback target, so item picks arrive through
 * onNavigationDrawerItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks
{
    /**
     * Tag for the log line written when Play services cannot be used on this device.
     */
    private static final String TAG = "MainActivity";
    /**
     * Request code passed with the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so it listens only
     * while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private ImageView hamburgerMenu;
    /**
     * Static and public, so one drawer reference is shared across instances and reachable from
     * other classes without an activity reference; onCreate reassigns it every time the activity
     * is created.
     */
    public static NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * fbConnectBtn lives in the activity layout and fbConnectBtnd in the login popup; the login
     * callback in onCreate is registered only on fbConnectBtn.
     */
    LoginButton fbConnectBtn, fbConnectBtnd;
    /**
     * The sign-out item and fbConnectBtn are generally toggled as a pair, with one visible and the
     * other gone.
     */
    private TextView logout, terms_pleaselogin;
    /**
     * Built once in onCreate from the please-login layout and shown only for the SaveOnboarding
     * intent; a successful login dismisses it if it is still up.
     */
    Dialog login_dialog;

    private TriviaDatabaseAdapter dbAdapter;

    /**
     * Filled from the launching intent when a results screen is requested; challengeIDnotif starts
     * as an empty string and is overwritten only by the notification branch.
     */
    String challengeType, challengeID, challengeIDnotif, categoryID;
    Friend friend;
    /**
     * Parsed from the Results extra; it stays null unless the ChallengeType branch in onCreate
     * runs.
     */
    JSONObject results;

    AQuery aq;
    /**
     * settings is the UserData preferences file that holds the session keys (UserToken, UserID,
     * UserName, UserType, UserFbID, LanguageCode, inviteCode). editor is reopened before most
     * write batches and is used as it stands by SyncDB and inviteToApplication.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    //FB vars
    String fbID, fbToken;
    String UserName;
    /**
     * Receives activity results through onActivityResult and routes them to the login callback
     * registered on fbConnectBtn.
     */
    CallbackManager callbackManager;

    //API vars
    String UserToken;
    /**
     * In-memory copies of the session. UserToken is read from preferences in onCreate, replaced
     * when an anonymous account is created or a login succeeds, and set to null by LogOut before
     * it creates a new anonymous account.
     */
    String UserID;
    API_Player aPlayer = new API_Player();
    /**
     * Language code loaded from preferences in onCreate, defaulting to en, and applied through
     * setLocale.
     */
    String Locale;
    API_Challenge aChallenge = new API_Challenge();

    /**
     * Read from preferences with notdone as the default, so a fresh install counts as not yet
     * onboarded.
     */
    String Onboarding;

    /**
     * True from onCreate until the first onPause or onStop, which lets onStart skip launch
     * counting on the start that directly follows creation.
     */
    boolean isFromOnCreate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Global.log("onCreate main");
        super.onCreate(savedInstanceState);

        isFromOnCreate = true;

        // Swaps the SERIF family for the bundled Ubuntu font through TypefaceUtil before the
        // layout is inflated.
        TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");

        // The SDK is initialised and the callback manager created before setContentView, because
        // the layout contains a Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        System.gc();
        setContentView(R.layout.activity_main);
        System.gc();

        // Turns on StrictMode's default thread and VM policies for this process.
        StrictMode.enableDefaults();

        hamburgerMenu = (ImageView) findViewById(R.id.hamburgerMenu);

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MainActivity.this).build();
        ImageLoader.getInstance().init(config);

        fbConnectBtn = (LoginButton) findViewById(R.id.fblogin_button);
        fbConnectBtn.setReadPermissions("public_profile");
        fbConnectBtn.setReadPermissions("user_friends");
        fbConnectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        logout = (TextView) findViewById(R.id.signOutItem);
        // Set before the intent is examined, so non-notification launches give the getter an empty
        // string.
        challengeIDnotif = "";
        Onboarding = "";

        dbAdapter = new TriviaDatabaseAdapter(MainActivity.this);
        aq = new AQuery(MainActivity.this);

        // The popup has no title and a transparent window background, so only the layout's own
        // drawing shows; it stays hidden unless the SaveOnboarding branch shows it.
        login_dialog = new Dialog(MainActivity.this);
        login_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        login_dialog.setContentView(R.layout.pleaselogin_popup);
        login_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Analytics start before the session is restored, which is why initMixPanel runs a second
        // time once an anonymous account exists.
        initMixPanel();
        initAppsFlyer();
        initFacebook();

        // Set up the drawer.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.fragment_drawer);
        mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer));
        mNavigationDrawerFragment.closeDrawer();

        settings = getSharedPreferences("UserData", MODE_PRIVATE);
        // A null token means no session is stored yet, and that decides the restore-or-create
        // branch further down.
        UserToken = settings.getString("UserToken", null); //Retrieve user token from prefs
        Locale = settings.getString("LanguageCode", "en");

        // Applies the stored language to resources before the string lookups below, then writes it
        // back so LanguageCode exists even on first run.
        setLocale(Locale);

        editor = settings.edit(); //Open shared preferences editor
        editor.putString("LanguageCode", Locale);
        editor.apply();

        Onboarding = settings.getString("Onboarding","notdone");

        // Onboarding applies only to an anonymous user who hasn't seen it. The asd fallback only
        // has to differ from anon, so a missing UserType skips onboarding.
        if( (Onboarding.equals("notdone")) && ( (settings.getString("UserType", "asd")).equals("anon") ) ) //If Not onboarded
        {
            editor = settings.edit(); //Open shared preferences editor

            // Marked done before the coach-mark screen opens, so a later onCreate never shows it
            // again.
            editor.putString("Onboarding", "done");
            editor.apply();

            // Sends the stored GoogleToken to the device endpoint under the current session token.
            aPlayer.Device_PUT(UserToken, getResources().getString(R.string.API_Player)+getResources().getString(R.string.DEVICE),
                    settings.getString("GoogleToken", null)); //Update device

            Intent coachMarkIntent = new Intent(getApplicationContext(), activity_CoachMark.class);
            mNavigationDrawerFragment.closeDrawer();
            startActivity(coachMarkIntent);
        }

        try
        {
            // Extras are tested in a fixed order and only the first match acts: Save,
            // FromSettings, SaveOnboarding, Ref, ChallengeType, NotifResults, then the default.
            // Each test checks for null before calling equals.
            if( (getIntent().getStringExtra("Save") != null) && ( (getIntent().getStringExtra("Save")).equals("Save") ) )
            {
                mNavigationDrawerFragment.selectItem(0);
            }
            else if( (getIntent().getStringExtra("FromSettings") != null) && ( (getIntent().getStringExtra("FromSettings")).equals("yes") ) )
            {
                //Open drawer
                mNavigationDrawerFragment.selectItem(0);
                // Coming back from settings selects the feed and leaves the drawer open.
                mNavigationDrawerFragment.openDrawer();

            }
            else if( (getIntent().getStringExtra("SaveOnboarding") != null) && ( (getIntent().getStringExtra("SaveOnboarding")).equals("SaveOnboarding") ) )
            {
                //Open login popup
                mNavigationDrawerFragment.selectItem(0);

                ImageView loginclose = (ImageView) login_dialog.findViewById(R.id.close_dialoglogin);
                loginclose.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        //Close popup
                        login_dialog.dismiss();
                    }
                });

                // Sets the dialog window's vertical margin to -0.2 of the screen height, which
                // moves it off centre.
                login_dialog.getWindow().getAttributes().verticalMargin = -0.2F;

                terms_pleaselogin = (TextView) login_dialog.findViewById(R.id.txt_byclicking);

                // The HTML is parsed first, so the span offsets below count characters of the
                // rendered text, not of the markup.
                SpannableString ss = new SpannableString(Html.fromHtml(getResources().getString(R.string.LOGIN_POPUP_MSG)));
                // The first span opens the terms screen and the second the privacy screen; both
                // draw in the popup link colour without an underline.
                ClickableSpan clickableSpan = new ClickableSpan()
                {
                    @Override
                    public void onClick(View textView)
                    {
                        Intent intenttermsonclick = new Intent(getApplicationContext(), activity_Terms.class);
                        startActivity(intenttermsonclick);
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint)
                    {
                        textPaint.setColor(getResources().getColor(R.color.loginpopuplink));
                        textPaint.setUnderlineText(false);
                    }
                };
                ClickableSpan clickableSpan2 = new ClickableSpan()
                {
                    @Override
                    public void onClick(View textView)
                    {
                        Intent intentpolicyonclick = new Intent(getApplicationContext(), activity_Privacy.class);
                        startActivity(intentpolicyonclick);
                    }

                    @Override
                    public void updateDrawState(TextPaint textPaint)
                    {
                        textPaint.setColor(getResources().getColor(R.color.loginpopuplink));
                        textPaint.setUnderlineText(false);
                    }
                };
                String setlang = settings.getString("LanguageCode", "en");
                // Offsets are hard-coded per language and must match where the two link phrases
                // fall in that language's translated message, so any change to a translation means
                // recounting them. For en, the terms link covers characters 44 up to but not
                // including 64, a 20-character phrase. A language outside these five gets no
                // links. An end offset past the text length makes setSpan throw, the outer catch
                // swallows it, and the popup is never shown.
                switch(setlang)
                {
                    case "en":
                        //english
                        ss.setSpan(clickableSpan, 44, 64, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(clickableSpan2, 69, 83 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "es":
                        //spanish
                        ss.setSpan(clickableSpan, 54, 76 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(clickableSpan2, 93, 115 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "pt":
                        //portuges
                        ss.setSpan(clickableSpan, 42, 61, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(clickableSpan2, 74, 97 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "ru":
                        //russian
                        ss.setSpan(clickableSpan, 35, 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(clickableSpan2, 56, 83 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case "he":
                        //hebrew
                        ss.setSpan(clickableSpan, 34, 54 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(clickableSpan2, 58, 65 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                }

                terms_pleaselogin.setText(ss);
                // LinkMovementMethod is what makes the clickable spans respond to taps.
                terms_pleaselogin.setMovementMethod(LinkMovementMethod.getInstance());

                // The popup carries its own login button with the same permission calls as the one
                // in the main layout.
                fbConnectBtnd = (LoginButton) login_dialog.findViewById(R.id.fblogin_button_popup);
                fbConnectBtnd.setReadPermissions("public_profile");
                fbConnectBtnd.setReadPermissions("user_friends");
                fbConnectBtnd.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                login_dialog.show();
            }
            else if (getIntent().getStringExtra("Ref") != null)
            {
                // Ref opens a fresh feed with the Ref value in its arguments. Any existing feed
                // found by tag is removed first, so the container ends up with one tagged feed.
                Fragment fragmentForRemove = getFragmentManager().findFragmentByTag(FeedFragment.TAG);
                if(fragmentForRemove != null) getFragmentManager().beginTransaction().remove(fragmentForRemove).commit();

                Bundle bundle = new Bundle();
                bundle.putString("Ref", getIntent().getStringExtra("Ref"));

                Fragment fragment = new FeedFragment();
                fragment.setArguments(bundle);
                getFragmentManager().beginTransaction().add(R.id.container, fragment, FeedFragment.TAG).commit();
            }
            else if( getIntent().getStringExtra("ChallengeType") != null ) //If results screen should show
            {
                // Parsing comes before the switch, so a missing or malformed Results extra throws
                // here and the catch leaves the container without a results fragment.
                results = new JSONObject(getIntent().getStringExtra("Results"));

                // Only Personal and Friends fill the challenge fields, and only Friends also reads
                // the serialized Friend. Any other type still shows ResultsFragment, with those
                // fields left null.
                switch (getIntent().getStringExtra("ChallengeType"))
                {
                    case "Personal":
                        challengeType = "Personal";
                        challengeID = getIntent().getStringExtra("ChallengeID");
                        categoryID = getIntent().getStringExtra("CategoryID");
                        break;
                    case "Friends":
                        challengeType = "Friends";
                        challengeID = getIntent().getStringExtra("ChallengeID");
                        categoryID = getIntent().getStringExtra("CategoryID");
                        friend = (Friend) getIntent().getSerializableExtra("Friend");
                        break;
                }

                Fragment fragment = new ResultsFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
            else if( (getIntent().getStringExtra("NotifResults") != null) && ( (getIntent().getStringExtra("NotifResults")).equals("results") ) ) //If from Notification
            {
                // Only challengeIDnotif is set on this path; results and challengeType stay null.
                // Assigning it after commit still works because commit only schedules the
                // transaction.
                Fragment fragment = new ResultsFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                challengeIDnotif = getIntent().getStringExtra("ChallengeIDnotif");

            }
            else
            {
                // With no recognised extra, the drawer selects position 0, the feed.
                mNavigationDrawerFragment.selectItem(0);

            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        mRegistrationBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                sharedPreferences.getBoolean("sentTokenToServer", false);
            }
        };

        //Check if play services are available
        if (checkPlayServices())
        {
            //Start intent
            Intent intent = new Intent(this, RegistrationIntentService.class);
            // The registration service starts only when checkPlayServices reports Play services as
            // available.
            startService(intent); //Start registration service
        }

        // There are three startup states. A stored token restores the session; no token but a
        // stored UserFbID shows the Facebook user; neither creates an anonymous account on the
        // server.
        if(UserToken != null) //If we already have a user token
        {
            new SetCurrentUserDataTask().execute((Void) null); //Download and show user image

            // Only fb users get the sign-out item; anonymous users keep the login button.
            if( (settings.getString("UserType", "")).equals("fb") ) //If their already connected via FB
            {
                fbConnectBtn.setVisibility(View.GONE);
                logout.setVisibility(View.VISIBLE);
            }
            //Get user challenges
            new AsyncTask<Void, Void, Integer>()
            {
                @Override
                protected Integer doInBackground(Void... params)
                {
                    // Counts the challenges for the drawer badge. Each challenge with exactly one
                    // player counts, and a multi-player challenge counts when this user's entry
                    // has a csts other than 2. For example, three challenges, one with a single
                    // player, one where the user is at csts 1 and one at csts 2, give a count of
                    // 2.
                    JSONObject response = aChallenge.GETChallenges(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge));
                    if (response != null)
                    {
                        Integer nmbofc = 0;
                        try
                        {
                            JSONArray data = response.getJSONArray("data");
                            if(data.length() != 0)
                            {
                                for(int i = 0; i< data.length(); i++)
                                {
                                    JSONObject obj = data.getJSONObject(i);
                                    JSONArray players = obj.getJSONArray("players");

                                    if(players.length() == 1) //Public Challenge
                                    {
                                        nmbofc++;
                                    }
                                    else
                                    {
                                        for(int j = 0; j< players.length(); j++)
                                        {
                                            if( (players.getJSONObject(j).getString("id")).equals(settings.getString("UserID", null)) )
                                            {
                                                //If challenge not declined
                                                if(players.getJSONObject(j).getInt("csts") != 2)
                                                {
                                                    nmbofc++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // A zero count clears the badge with an empty string instead of showing 0.
                        // A JSON error partway through still publishes the count reached so far,
                        // and a null response leaves the badge as it was.
                        if(nmbofc != 0)
                        {
                            mNavigationDrawerFragment.UpdateChallengeNumber(String.valueOf(nmbofc));
                        }
                        else
                        {
                            mNavigationDrawerFragment.UpdateChallengeNumber("");
                        }
                    }
                    // The returned value is not used; onPostExecute does nothing.
                    return 0;
                }

                @Override
                protected void onPostExecute(Integer result)
                {

                }
            }.execute();
        }
        else
        {
            // UserFbID can be present without a token, because onSuccess stores it before the
            // server login, and that server login may fail.
            if(settings.getString("UserFbID", null) != null) //If their already connected via FB
            {
                new SetCurrentUserDataTask().execute((Void) null); //Download and show user image
                fbConnectBtn.setVisibility(View.GONE);
                logout.setVisibility(View.VISIBLE);
            }
            else //Not connected via FB
            {
                // Creates an anonymous player on the server; its token, id and name become the
                // stored session with UserType anon.
                JSONObject CreateAnonymous = aPlayer.Anonymous_POST(getResources().getString(R.string.API_Player)+getResources().getString(R.string.ANONYMOUS));
                if(CreateAnonymous != null)
                {
                    try
                    {
                        UserToken = CreateAnonymous.getString("token");

                        JSONObject data = CreateAnonymous.getJSONObject("data");
                        UserID = data.getString("id");

                        JSONObject dtls = data.getJSONObject("dtls");
                        String fnm = dtls.getString("fnm");
                        String lnm = dtls.getString("lnm");

                        editor = settings.edit(); //Open shared preferences editor

                        editor.putString("UserToken", UserToken);
                        editor.putString("UserID", UserID);
                        editor.putString("UserName", fnm+" "+lnm);
                        editor.putString("UserType", "anon");
                        // istk is reset to 0 whenever a new session is saved.
                        editor.putInt("istk", 0);
                        editor.apply();

                        new SetCurrentUserDataTask().execute((Void) null); //Download and show user image
                        // SyncDB fills the local category table for the new account, and the feed
                        // is then rebuilt as a fresh FeedFragment under its tag.
                        SyncDB();

                        //Refreshing feed
                        Fragment fragmentForRemove = getFragmentManager().findFragmentByTag(FeedFragment.TAG);
                        if(fragmentForRemove != null) getFragmentManager().beginTransaction().remove(fragmentForRemove).commit();

                        Fragment fragment = new FeedFragment();
                        getFragmentManager().beginTransaction().add(R.id.container, fragment, FeedFragment.TAG).commit();

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // Runs even when parsing above failed; if the token field was missing,
                    // UserToken is still null here.
                    aPlayer.Device_PUT(UserToken, getResources().getString(R.string.API_Player)+getResources().getString(R.string.DEVICE),
                            settings.getString("GoogleToken", null)); //Update device

                    // Registers the Mixpanel super properties a second time, now that the
                    // anonymous account exists.
                    initMixPanel();
                }
                else
                {
                    Toast.makeText(MainActivity.this, "Cannot retrieve UserToken from server", Toast.LENGTH_LONG).show();
                }
            }
            // These three lines run after both inner branches. Even with a stored UserFbID, the
            // login button ends up visible and the drawer shows Guest until SetCurrentUserDataTask
            // replaces it.
            fbConnectBtn.setVisibility(View.VISIBLE);
            logout.setVisibility(View.GONE);
            mNavigationDrawerFragment.setUserData("Guest", "", BitmapFactory.decodeResource(getResources(), R.drawable.guest_user));

        }

        AddMenuClickListener(); //Add click listener for menu icon

        //Facebook login
        fbConnectBtn.setOnClickListener(new View.OnClickListener()
        {
            // The LoginButton keeps its own login handling; this listener only records the click
            // in Mixpanel.
            @Override
            public void onClick(View view)
            {
                //Mix panel - LoginClicked
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginClicked));
            }
        });

        // These callbacks fire through callbackManager, which onActivityResult feeds; without that
        // forwarding none of them runs.
        fbConnectBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(final LoginResult loginResult)
            {
                //Mix panel - LoginFinished -> success
                Map<String, Object> props = new HashMap<>();
                props.put("LoginFinished", "success");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);

                // Any successful login closes the popup if it is still up.
                if(login_dialog.isShowing())
                {
                    //Hide popup
                    login_dialog.dismiss();
                }

                // fbID and fbToken are taken straight from the access token, so the server login
                // below has them without waiting for the Graph request.
                AccessToken tokenObj = loginResult.getAccessToken();
                fbToken = tokenObj.getToken();
                fbID = loginResult.getAccessToken().getUserId();

                editor = settings.edit();
                editor.putString("UserFbID", fbID);
                editor.apply();

                fbConnectBtn.setVisibility(View.GONE);
                new SetCurrentUserDataTask().execute((Void) null); //Download and show user image

                // The Graph me request runs asynchronously and may finish before or after the
                // server login below. It stores the name only when no UserName exists, so it never
                // overwrites a saved name.
                GraphRequest request = GraphRequest.newMeRequest(tokenObj, new GraphRequest.GraphJSONObjectCallback()
                {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response)
                    {
                        JSONObject fbobject = response.getJSONObject();

                        if (fbobject != null)
                        {
                            try
                            {
                                UserName = fbobject.getString("name"); //Retrieve username
                                fbID = fbobject.getString("id"); //Retrieve user id

                                editor = settings.edit();

                                if(settings.getString("UserName", null) == null)
                                {
                                    editor.putString("UserName", UserName);
                                }
                                editor.putString("UserFbID", fbID);
                                editor.apply();

                                // Shows the stored name, falling back to the Graph name, with the
                                // guest picture.
                                mNavigationDrawerFragment.setUserData(settings.getString("UserName", UserName), "", BitmapFactory.decodeResource(getResources(), R.drawable.guest_user));

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                request.executeAsync();

                String localcode = settings.getString("LanguageCode", "en");
                // Posts the Facebook id and token together with the current, possibly anonymous,
                // UserToken and the language; the session the server returns is then stored in
                // place of the old one.
                JSONObject response = aPlayer.Login_POST(fbID, fbToken, getResources().getString(R.string.API_Player)+getResources().getString(R.string.ITEM), "", localcode, UserToken);
                if (response != null)
                {
                    try
                    {
                        //Save user data in preferences!
                        UserToken = response.getString("token");

                        JSONObject data = response.getJSONObject("data");

                        JSONObject stng = data.getJSONObject("stng");
                        JSONObject lng = stng.getJSONObject("lng");

                        // The server's saved language is applied at once and also stored as
                        // LanguageCode below, replacing the device-side choice.
                        setLocale(lng.getString("code"));

                        UserID = data.getString("id");

                        JSONObject dtls = data.getJSONObject("dtls");

                        String fnm = dtls.getString("fnm");
                        String lnm = dtls.getString("lnm");

                        editor = settings.edit(); //Open shared preferences editor

                        editor.putString("UserToken", UserToken);
                        editor.putString("UserID", UserID);
                        editor.putString("UserName", fnm + " " + lnm);
                        editor.putString("UserType", "fb");
                        // inviteCode is stored as an empty string when it is absent or null, and
                        // that makes inviteToApplication fetch one on first use.
                        if(data.has("inv_code") && !data.isNull("inv_code"))
                        {
                            editor.putString("inviteCode", data.getString("inv_code"));
                        }
                        else
                        {
                            editor.putString("inviteCode", "");
                        }
                        editor.putString("LanguageCode", lng.getString("code"));
                        editor.putInt("istk", 0);
                        editor.apply();

                        //Event Apps Flyer - FriendJoindViaFbInvite
                        if(response.has("was_invited") && response.getBoolean("was_invited"))
                        {
                            AppsFlyerLib.trackEvent(MainActivity.this, "FriendJoindViaFbInvite", null);

                            //Mix panel - FriendJoindViaFbInvite
                            Map<String, Object> mixpanelProps = new HashMap<>();
                            mixpanelProps.put("friendName", fnm + " " + lnm); //Friend name
                            mixpanelProps.put("friendId", UserID); //Friend id

                            MixPanel.getInstance().track(getResources().getString(R.string.eventFriendJoindViaFbInvitation), mixpanelProps);

                        }

                        // The local tables of the previous account are dropped once the server has
                        // accepted the login, and SyncDB below refills them.
                        dbAdapter.DeleteTables(); //Delete old tables
                        dbAdapter.CreateTables(); //Create new tables

                        // Restarted so the drawer picture follows the new UserID.
                        new SetCurrentUserDataTask().execute((Void) null); //Download and show user image

                        SyncDB();

                        //Refreshing feed
                        Fragment fragmentForRemove = getFragmentManager().findFragmentByTag(FeedFragment.TAG);
                        if(fragmentForRemove != null) getFragmentManager().beginTransaction().remove(fragmentForRemove).commit();

                        Fragment fragment = new FeedFragment();
                        getFragmentManager().beginTransaction().add(R.id.container, fragment, FeedFragment.TAG).commit();

                        //Refresh menu
                        mNavigationDrawerFragment.refreshList();

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    //Update device with google cloud id
                    aPlayer.Device_PUT(UserToken, getString(R.string.API_Player)+getResources().getString(R.string.DEVICE),
                            settings.getString("GoogleToken", null));

                    // Same badge count as in onCreate, now run against the token and UserID stored
                    // for the new session.
                    new AsyncTask<Void, Void, Integer>()
                    {
                        @Override
                        protected Integer doInBackground(Void... params)
                        {
                            JSONObject response = aChallenge.GETChallenges(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge));
                            if (response != null)
                            {
                                Integer nmbofc = 0;
                                try
                                {
                                    JSONArray data = response.getJSONArray("data");
                                    if(data.length() != 0)
                                    {
                                        for(int i = 0; i< data.length(); i++)
                                        {
                                            JSONObject obj = data.getJSONObject(i);

                                            JSONArray players = obj.getJSONArray("players");

                                            if(players.length() == 1) //Public Challenge
                                            {
                                                nmbofc++;
                                            }
                                            else
                                            {
                                                for(int j = 0; j< players.length(); j++)
                                                {
                                                    if( (players.getJSONObject(j).getString("id")).equals(settings.getString("UserID", null)) )
                                                    {
                                                        //If challenge not declined
                                                        if(players.getJSONObject(j).getInt("csts") != 2)
                                                        {
                                                            nmbofc++;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }

                                if(nmbofc != 0)
                                {
                                    mNavigationDrawerFragment.UpdateChallengeNumber(String.valueOf(nmbofc));
                                }
                                else
                                {
                                    mNavigationDrawerFragment.UpdateChallengeNumber("");
                                }
                            }
                            return 0;
                        }

                        @Override
                        protected void onPostExecute(Integer result)
                        {

                        }
                    }.execute();
                }
                else
                {
                    // On failure, the Facebook id stays stored in UserFbID while the previous
                    // token is kept.
                    Toast.makeText(MainActivity.this, "Cannot retrieve UserToken from server", Toast.LENGTH_LONG).show();
                }
            }

            // Cancelling or failing restores the login button and hides sign-out; the session
            // stored before the attempt is left untouched.
            @Override
            public void onCancel()
            {
                //Mix panel - LoginFinished -> cancel
                Map<String, Object> props = new HashMap<>();
                props.put("LoginFinished", "cancel");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);

                //Show login button again
                fbConnectBtn.setVisibility(View.VISIBLE);
                logout.setVisibility(View.GONE);
            }
            @Override
            public void onError(FacebookException e)
            {
                //Mix panel - LoginFinished -> failure
                Map<String, Object> props = new HashMap<>();
                props.put("LoginFinished", "failure");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);

                e.printStackTrace();
                //Show login button if has error
                fbConnectBtn.setVisibility(View.VISIBLE);
                logout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Refreshes the local category table from the server in the background. isSyncDb is true while
     * it runs, and the login and sign-out controls are disabled until it ends. It writes through
     * the editor field, so onCreate must already have opened it.
     */
    private void SyncDB()
    {
        editor.putBoolean("isSyncDb", true);
        editor.apply();

        Log.d("mySyncStat", "Sync START");
        fbConnectBtn.setEnabled(false);
        logout.setEnabled(false);

        //If connected to facebook
        if(!settings.getString("UserType", null).equals("anon")) FbFriendsWrapper.FetchFriends(MainActivity.this);

        new AsyncTask<Void, Void, Integer>()
        {
            @Override
            protected Integer doInBackground(Void... params)
            {
                API_Categories aCategories = new API_Categories();

                // Reads UserData again through a local variable; it is the same file as the field.
                SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);

                JSONObject response = aCategories.GETCategories(settings.getString("UserToken", null), getResources().getString(R.string.API_Categories));
                if(response != null)
                {
                    try
                    {
                        JSONArray data = response.getJSONArray("data");
                        // Each category is inserted even when its translations or image fail. A
                        // JSONException on a main field stops the loop, keeping the categories
                        // already inserted, and still returns 0.
                        for(int i = 0; i< data.length(); i++)
                        {
                            ChallengeCategory challengeCategory = new ChallengeCategory();
                            JSONObject category = data.getJSONObject(i);

                            challengeCategory.setCategoryId(category.getString("id"));
                            // sts arrives as a string and is parsed to an int for the status.
                            challengeCategory.setStatus(Integer.parseInt(category.getString("sts")));

                            challengeCategory.setDefaultName(category.getString("nm"));
                            challengeCategory.setImagePath(category.getString("img"));
                            challengeCategory.setUpdateTime(category.getJSONObject("updt").getString("sec"));

                            // The image path is prefixed with http:, so it is expected to be a
                            // protocol-relative path starting with two slashes.
                            String str_url = "http:"+challengeCategory.getImagePath();

                            try
                            {
                                // Translations are set in the order es, ru, pt, he, and the first
                                // missing one throws, leaving it and the later ones unset. For
                                // example, with es and pt present but ru missing, only the Spanish
                                // name is stored.
                                JSONObject languages = category.getJSONObject("lng");
                                challengeCategory.setNameES(languages.getJSONObject("es").getString("nm"));

                                challengeCategory.setNameRU(languages.getJSONObject("ru").getString("nm"));

                                challengeCategory.setNamePT(languages.getJSONObject("pt").getString("nm"));

                                challengeCategory.setNameHE(languages.getJSONObject("he").getString("nm"));

                            } catch (JSONException jex)
                            {
                            }

                            try
                            {
                                // Downloads the image, crops it with RoundImage and stores it as
                                // PNG bytes in the category's blob; any failure leaves the blob
                                // unset.
                                InputStream in = new URL(str_url).openConnection().getInputStream();
                                Bitmap bitmap = RoundImage.GetCroppedImage(BitmapFactory.decodeStream( in ));
                                in.close();

                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                                challengeCategory.setBlob(bos.toByteArray());

                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                            dbAdapter.InsertNewCategory(challengeCategory);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 0 means the server answered and 1 means no response, but onPostExecute
                    // treats both the same way.
                    return 0;
                }
                else
                {
                    return 1;
                }
            }

            @Override
            protected void onPostExecute(Integer result)
            {
                // isFirstSync is set true and isSyncDb cleared whether or not the sync succeeded,
                // and both controls are enabled again.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isFirstSync", true);
                editor.putBoolean("isSyncDb", false);
                editor.apply();

                fbConnectBtn.setEnabled(true);
                logout.setEnabled(true);
                Log.d("mySyncStat", "Sync STOP");
            }
        }.execute();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // registrationComplete broadcasts are received only between onResume and onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause()
    {
        // Any pause ends the just-created state, so the next onStart counts as a launch.
        isFromOnCreate = false;
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onNavigationDrawerItemSelected(final int position)
    {
        // When the drawer is open, the screen change is deferred until the drawer reports closed;
        // otherwise it happens at once.
        if (mNavigationDrawerFragment != null && mNavigationDrawerFragment.isDrawerOpen())
        {
            final MainActivity activity = this;
            // A single-thread executor runs the Thread object as a plain Runnable. Its loop spins
            // until isDrawerOpen is false and then posts ChangeFragment once to the UI thread.
            // shutdown lets the executor's thread end after that one task.
            ExecutorService es = Executors.newSingleThreadExecutor();
            Thread navThread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    while (mNavigationDrawerFragment.isDrawerOpen()) ;
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ChangeFragment(position, activity);
                            }
                        });
                    }
                }
            });

            es.submit(navThread);
            es.shutdown();
        }
        else
        {
            ChangeFragment(position, MainActivity.this);

        }
    }

    /**
     * Maps drawer positions to screens: 0 feed, 1 challenges, 2 settings, 3 legal, 4 help, 5
     * invite. Any other position does nothing. Positions 0 to 2 swap the container's fragment, 3
     * and 4 start activities, and 5 opens the invite dialog.
     */
    private void ChangeFragment(int mPosition, Context context)
    {
        switch (mPosition)
        {
            case 0:
                // The feed is removed by tag and added fresh instead of replaced, so a lookup by
                // FeedFragment.TAG finds the newest feed.
                Fragment fragmentForRemove = getFragmentManager().findFragmentByTag(FeedFragment.TAG);
                if(fragmentForRemove != null) getFragmentManager().beginTransaction().remove(fragmentForRemove).commit();

                Fragment fragment = new FeedFragment();
                getFragmentManager().beginTransaction().add(R.id.container, fragment, FeedFragment.TAG).commit();
                break;
            case 1:
                Fragment fragment2 = new ChallengesFragment();
                // replace clears whatever the container holds, including a tagged feed.
                getFragmentManager().beginTransaction().replace(R.id.container, fragment2).commit();
                break;
            case 2:
                Fragment fragment3 = new SettingsFragment();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment3).commit();
                break;
            case 3:
                Intent intent = new Intent(context, activity_Legal.class);
                startActivity(intent);
                break;
            case 4:
                Intent intent2 = new Intent(context, activity_Help.class);
                startActivity(intent2);
                break;
            case 5:
                Global.log("Invite friends");
                inviteToApplication();
                break;

        }
    }

    @Override
    public void onBackPressed()
    {
        // Back closes an open drawer before it can leave the activity.
        if(mNavigationDrawerFragment.isDrawerOpen())
        {
            mNavigationDrawerFragment.closeDrawer();
        }
        else
        {
            super.onBackPressed();
        }
    }

    private void AddMenuClickListener()
    {
        hamburgerMenu.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The menu icon toggles the drawer in either direction.
                if (!mNavigationDrawerFragment.isDrawerOpen())
                {
                    mNavigationDrawerFragment.openDrawer();
                }
                else
                {
                    mNavigationDrawerFragment.closeDrawer();
                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what delivers Facebook login results to callbackManager and the
        // callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Signs out: it removes this device on the server under the old token, clears the stored
     * session, resets the drawer and feed, logs out of Facebook and drops the local tables, then
     * creates a new anonymous account. The View parameter fits an XML onClick handler.
     */
    public void LogOut(View v)
    {
        aPlayer.Device_DELETE(UserToken, getResources().getString(R.string.API_Player)+getResources().getString(R.string.DEVICE), settings.getString("GoogleToken", null)); //Delete device
        SharedPreferences.Editor editor = settings.edit();

        // Writing null removes each session key, so later reads fall back to their defaults.
        editor.putString("UserToken", null);
        editor.putString("UserName",null);
        editor.putString("UserFbID", null);
        editor.putString("UserID", null);
        editor.putString("UserType", null);
        editor.putString("lastFeedId", "");
        editor.putString("inviteCode", "");
        editor.putBoolean("fbFriendsFetched", true);
        editor.apply();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply(); //Reset device to update even with old google cloud id
        UserToken = null;

        fbConnectBtn.setVisibility(View.VISIBLE);
        logout.setVisibility(View.GONE);

        mNavigationDrawerFragment.setUserData("Guest", "", BitmapFactory.decodeResource(getResources(), R.drawable.guest_user));

        LoginManager.getInstance().logOut(); //Log out user
        mNavigationDrawerFragment.UpdateChallengeNumber("");

        //Clearing and refreshing feed
        dbAdapter.DeleteTables();

        Fragment fragmentForRemove = getFragmentManager().findFragmentByTag(FeedFragment.TAG);
        if(fragmentForRemove != null) getFragmentManager().beginTransaction().remove(fragmentForRemove).commit();

        Fragment fragment = new FeedFragment();
        getFragmentManager().beginTransaction().add(R.id.container, fragment, FeedFragment.TAG).commit();

        // The anonymous account is created as in onCreate's no-session branch; if the server gives
        // nothing, the user is left with no token.
        JSONObject CreateAnonymous = aPlayer.Anonymous_POST(getResources().getString(R.string.API_Player)+getResources().getString(R.string.ANONYMOUS));
        if(CreateAnonymous != null)
        {
            try
            {
                UserToken = CreateAnonymous.getString("token");

                JSONObject data = CreateAnonymous.getJSONObject("data");
                UserID = data.getString("id");

                JSONObject dtls = data.getJSONObject("dtls");
                String fnm = dtls.getString("fnm");
                String lnm = dtls.getString("lnm");

                editor = settings.edit(); //Open shared preferences editor

                editor.putString("UserToken", UserToken);
                editor.putString("UserID", UserID);
                editor.putString("UserName", fnm+" "+lnm);
                editor.putString("UserType", "anon");
                editor.putInt("istk", 0);
                editor.apply();

                // Tables are recreated only when the anonymous account was parsed; DeleteTables
                // above has already run either way.
                dbAdapter.CreateTables(); //Create new tables
                new SetCurrentUserDataTask().execute((Void) null); //Download and show user image

                SyncDB();

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Sent even if parsing failed, in which case UserToken may still be null.
            aPlayer.Device_PUT( UserToken, getResources().getString(R.string.API_Player)+getResources().getString(R.string.DEVICE),
                    settings.getString("GoogleToken", null) ); //Update device
        }
        else{
            Toast.makeText(MainActivity.this, "Cannot retrieve UserToken from server", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the drawer as a side effect and returns the results parsed from the Results extra,
     * which is null for any other launch.
     */
    public JSONObject getMyData()
    {
        mNavigationDrawerFragment.closeDrawer();
        return results;
    }

    /**
     * Read-only access to values captured from the launching intent.
     */
    public String getChallengeType() {return challengeType;}
    public Friend getFriend() {return friend;}
    public String getChallengeID() {return challengeID;}
    public String getChallengeIDNotif() {return challengeIDnotif;}
    public String getCategoryID() {return categoryID;}

    /**
     * Builds a new GPSService on each call, asks it for a location, reads its address result and
     * closes the service before returning that result.
     */
    public String getCountryCode() //Location get country code
    {
        GPSService mGPSService = new GPSService(MainActivity.this);
        mGPSService.getLocation();

        String countrycode = mGPSService.getLocationAddress();
        mGPSService.closeGPS();

        return countrycode;
    }

    /**
     * Uses the same wait-until-closed pattern as onNavigationDrawerItemSelected, but calls
     * closeDrawer first. The spin lasts until the drawer reports closed, and then
     * UserProfileFragment replaces the container.
     */
    public void OpenUserProfile(View v)
    {
        mNavigationDrawerFragment.closeDrawer();

        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Thread navThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (mNavigationDrawerFragment.isDrawerOpen()) ;
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Fragment fragment = new UserProfileFragment();
                            getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
                        }
                    });
                }
            }
        });
        executorService.submit(navThread);
        executorService.shutdown();
    }

    public void UpdateLoginLogoutBtns()
    {
        // Shows sign-out only when a token exists and UserType is fb; any other state, anonymous
        // included, shows the login button. UserType must be present whenever a token exists.
        if( (UserToken != null) && (settings.getString("UserType", null).equals("fb")) )//If via facebook
        {
            fbConnectBtn.setVisibility(View.GONE);
            logout.setVisibility(View.VISIBLE);
        }
        else //Not connected or is anonoymos
        {
            fbConnectBtn.setVisibility(View.VISIBLE);
            logout.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the same decision as the startup branches in onCreate but never creates an anonymous
     * account; with no token and no Facebook id it just shows Guest.
     */
    public void UpdateUserData()
    {
        if(UserToken != null) //If we already have a user token
        {
            new SetCurrentUserDataTask().execute((Void) null); //Download and show user image

            if( (settings.getString("UserType", null).equals("fb")) ) //If their already connected via FB
            {
                fbConnectBtn.setVisibility(View.GONE);
                logout.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(settings.getString("UserFbID", null) != null) //If their already connected via FB
            {
                new SetCurrentUserDataTask().execute((Void) null); //Download and show user image
                fbConnectBtn.setVisibility(View.GONE);
                logout.setVisibility(View.VISIBLE);
            }
            else //Not connected via FB
            {
                fbConnectBtn.setVisibility(View.VISIBLE);
                logout.setVisibility(View.GONE);
                mNavigationDrawerFragment.setUserData("Guest", "", BitmapFactory.decodeResource(getResources(), R.drawable.guest_user));
            }
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A user-fixable problem shows the system
     * dialog and anything else finishes the activity; both return false, so no registration
     * starts.
     */
    private boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Sets the locale on this activity's Resources configuration, so strings looked up afterwards
     * come from that language; text already set on views is not changed.
     */
    public void setLocale(String lang)
    {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Fetches the current user's picture, 150 pixels wide, by UserID and puts it with the stored
     * name into the drawer. Several of these tasks may run at once, and the last to finish sets
     * what the drawer shows.
     */
    public class SetCurrentUserDataTask extends AsyncTask<Void, Void, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(Void... params)
        {
            return downloadImage("http://api.quizhost.example/image/user/" + settings.getString("UserID", null) + "/?width=150");
        }

        @Override
        protected void onPostExecute(Bitmap resultBitmap)
        {
            // A failed download passes a null bitmap, and the name falls back to Guest when none
            // is stored.
            mNavigationDrawerFragment.setUserData(settings.getString("UserName", "Guest"), "" , resultBitmap);
        }

        /**
         * Returns null on any exception from opening, decoding or cropping the image.
         */
        private Bitmap downloadImage(String rawUrl)
        {
            Bitmap bitmap = null;
            URL imgUrl;
            try
            {
                imgUrl = new URL(rawUrl);
                bitmap = RoundImage.GetCroppedImage(BitmapFactory.decodeStream(imgUrl.openConnection().getInputStream()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Sends queued Mixpanel events before the activity is destroyed.
        MixPanel.getInstance().getMixpanelInstance().flush();
        super.onDestroy();
    }

    /**
     * Starts AppsFlyer tracking with the key from resources and listens for install attribution,
     * which it turns into Mixpanel super properties.
     */
    private void initAppsFlyer()
    {
        Global.log("initAppsFlyer");
        AppsFlyerLib.setAppsFlyerKey(getResources().getString(R.string.Apps_Flyer_Key));
        AppsFlyerLib.sendTracking(getApplicationContext());

        AppsFlyerLib.registerConversionListener(this, new AppsFlyerConversionListener()
        {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData)
            {
                Global.log("onInstallConversionDataLoaded");
                for (String attrName : conversionData.keySet())
                {
                    Global.log("onInstallConversionDataLoaded attribute: " + attrName + " = " + conversionData.get(attrName));
                }

                // Organic installs keep Organic for both values. Otherwise media_source is used,
                // falling back to agency, together with the campaign. For example, a non-organic
                // status with no media_source and an agency set gives that agency as
                // AppsFlyerSourceID.
                String mediaSource = "Organic";
                String campaign = "Organic";
                if(!conversionData.get("af_status").equals("Organic"))
                {
                    mediaSource = conversionData.get("media_source");
                    if (mediaSource == null)
                    {
                        mediaSource = conversionData.get("agency");
                    }
                    campaign = conversionData.get("campaign");
                }
                // A non-empty af_sub1 is logged and also shown in a toast.
                if (conversionData.get("af_sub1") != null && !conversionData.get("af_sub1").equals(""))
                {
                    Global.log("af_sub1: " + conversionData.get("af_sub1"));
                    Toast.makeText(MainActivity.this, "MainActivity af_sub1: " + conversionData.get("af_sub1"), Toast.LENGTH_LONG).show();
                }
                Map<String, Object> props = new HashMap<>();
                props.put("AppsFlyerSourceID", mediaSource);
                props.put("AppsFlyerSourceCampaign", campaign);
                // Super properties are attached by Mixpanel to every later event from this
                // instance.
                MixPanel.getInstance().getMixpanelInstance().registerSuperPropertiesMap(props);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage)
            {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map)
            {

            }

            @Override
            public void onAttributionFailure(String s)
            {

            }
        });
    }

    /**
     * Registers AppVersion as an empty string and DaysFromInstall as super properties.
     * DaysFromInstall is whole days since first install, truncated by integer division, so 3 days
     * and 5 hours gives 3; it stays -1 if the package cannot be found.
     */
    public void initMixPanel()
    {
        //time from install
        long daysFromInstall = -1;
        PackageInfo packageInfo = null;
        try
        {
            packageInfo = getPackageManager().getPackageInfo("com.zenrerex.trivia", 0);
            long timeInMilis = packageInfo.firstInstallTime;
            Date now = new Date();
            daysFromInstall = (now.getTime() - timeInMilis) / 1000 / 60 / 60 / 24; //days from install
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        try
        {
            JSONObject props = new JSONObject();
            props.put("AppVersion", ""); //Current app version
            props.put("DaysFromInstall", daysFromInstall);
            MixPanel.getInstance().getMixpanelInstance().registerSuperProperties(props);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * If the launching intent carries an app link, it only logs the target. Otherwise it asks
     * Facebook for deferred app link data, and a promotion code found there is looked up as an
     * invite code on a background task and reported to Mixpanel and AppsFlyer.
     */
    public void initFacebook()
    {
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if(targetUrl != null)
        {
            Global.log("App Link Target URL: " + targetUrl.toString());
        }
        else
        {
            AppLinkData.fetchDeferredAppLinkData(this,
                    new AppLinkData.CompletionHandler()
                    {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData)
                        {
                            Global.log("onDeferredAppLinkDataFetched");
                            if(appLinkData != null)
                            {
                                final String promoCode = appLinkData.getPromotionCode();
                                if(promoCode != null)
                                {
                                    Global.log("promoCode:" + promoCode);
                                    new AsyncTask<Void, Void, Void>()
                                    {
                                        @Override
                                        protected Void doInBackground(Void... params)
                                        {
                                            API_Player api_player = new API_Player();
                                            // Looks up the player behind the code with UserToken
                                            // as it stands when the task runs.
                                            JSONObject response = api_player.FindByInviteCode(UserToken, promoCode, getString(R.string.API_FindByInviteCode));
                                            //Mixpanel Event eventFriendInstalledViaFbInvitation
                                            JSONObject data;
                                            Map<String, Object> mixpanelProps = new HashMap<String, Object>();
                                            try
                                            {
                                                // A null response, like one that parses only
                                                // partly, still sends the event with whatever
                                                // properties were filled.
                                                data = response.getJSONObject("data");
                                                mixpanelProps.put("uid", data.getString("id"));
                                                mixpanelProps.put("fnm", data.getString("fnm"));
                                                mixpanelProps.put("lnm", data.getString("lnm"));
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                            MixPanel.getInstance().track(getString(R.string.eventFriendInstalledViaFbInvitation), mixpanelProps);

                                            //AppsFlyer Event eventFriendInstalledViaFbInvitation
                                            AppsFlyerLib.trackEvent(MainActivity.this, getString(R.string.eventFriendInstalledViaFbInvitation), null);

                                            return null;
                                        }
                                    }.execute();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Uses the cached invite code and fetches one from the server when it is empty. The result is
     * stored even if it is still empty, so the next invite tries the fetch again.
     */
    private void inviteToApplication()
    {
        String inviteCode = settings.getString("inviteCode", "");

        if(inviteCode.equals("")) //If user didn't fetch them yet
        {
            API_Player api_player = new API_Player();
            JSONObject response = api_player.GetInviteCode(UserToken, getString(R.string.API_GetInviteCode));
            if(response != null)
            {
                try
                {
                    inviteCode = response.getJSONObject("data").getString("code");
                }
                catch (Exception ex)
                {
                    Log.e("InviteCode", ex.toString());
                    ex.printStackTrace();
                }
            }

            // Store invite code in shared preferences
            editor.putString("inviteCode", inviteCode).apply();
        }
        String appLinkUrl = "https://fb.me/YOUR_APP_LINK_ID";
        String previewImageUrl = "https://s3.amazonaws.com/example-bucket/static/challenge_your_intuition_share.jpg";

        // If canShow is false, both the dialog and the tracking events are skipped.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setPromotionDetails(getString(R.string.APP_INVITE_TEXT), inviteCode)
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(MainActivity.this, content);

            //AppsFlyer Event eventInviteFriend
            AppsFlyerLib.trackEvent(MainActivity.this, getString(R.string.eventInviteFriend), null);

            //Mixpanel Event eventInviteFriend
            Map<String, Object> props = new HashMap<>();
            props.put("code", inviteCode);
            MixPanel.getInstance().track(getResources().getString(R.string.eventInviteFriend), props);

        }
    }

    /**
     * Counts a launch on every start except the one right after onCreate. The daily counter resets
     * when its stored date is a day or more old, then both counters rise and are saved. For
     * example, a daily count of 4 from yesterday becomes 0 and then 1, while the total goes up by
     * one.
     */
    @Override
    public void onStart()
    {
        Global.log("onStart main");
        super.onStart();

        // AppsFlyer session tracking here is paired with onActivityPause in onStop.
        AppsFlyerLib.onActivityResume(this);

        if(!isFromOnCreate)
        {
            // Check if day diff > 0 (won't work if user changes time manually)
            if (EventsCounters.getInstance().getLaunchDailyCntDateDiffByDays(new Date()) > 0)
            {
                // Count Daily
                EventsCounters.getInstance().setLaunchDailyCnt(0).updateLaunchDailyCntDate();
            }
            // Increment counters
            EventsCounters.getInstance().incLaunchCnt().incLaunchDailyCnt().save();

            //Mix panel - Launch
            long daysFromInstall = -1;
            PackageInfo packageInfo = null;
            try
            {
                packageInfo = getPackageManager().getPackageInfo("com.zenrerex.trivia", 0);
                long timeInMilis = packageInfo.firstInstallTime;
                Date now = new Date();
                daysFromInstall = (now.getTime() - timeInMilis) / 1000 / 60 / 60 / 24; //days from install
                Global.log("daysFromInstall " + daysFromInstall);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            try
            {
                JSONObject props = new JSONObject();
                props.put("countTotal", EventsCounters.getInstance().getLaunchCnt());
                props.put("countDaily", EventsCounters.getInstance().getLaunchDailyCnt());
                props.put("DaysFromInstall", daysFromInstall);

                MixpanelAPI mixpanel = MixPanel.getInstance().getMixpanelInstance();
                // Old values are unregistered before the new set is registered, and the Launch
                // event then carries the same counts.
                mixpanel.unregisterSuperProperty("DaysFromInstall");
                mixpanel.unregisterSuperProperty("countTotal");
                mixpanel.unregisterSuperProperty("countDaily");
                mixpanel.registerSuperProperties(props);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            Map<String, Object> props = new HashMap<>();
            props.put("countTotal", EventsCounters.getInstance().getLaunchCnt()); //total opened counter
            props.put("countDaily", EventsCounters.getInstance().getLaunchDailyCnt()); //opened daily counter
            MixPanel.getInstance().track(getResources().getString(R.string.eventLaunch), props);
        }
    }

    @Override
    public void onStop()
    {
        // Stopping also ends the just-created state, so the next onStart is counted.
        isFromOnCreate = false;
        Global.log("onStop main");

        AppsFlyerLib.onActivityPause(this);
        super.onStop();
    }
}
