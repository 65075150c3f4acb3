/*
 * Builds the screen shown after a trivia challenge ends. onCreateView reads the finished
 * challenge's scores from the hosting MainActivity and fills either the one-player or the
 * two-player layout. For a two-player game it decides win, loss or tie, and for a challenge just
 * played it queues bonus pop-ups through the bonusAnimation runnable, which add each bonus to the
 * shown score before the verdict and its sound appear. When a challenge ID comes from the
 * arguments or from the activity's notification value, it fetches that challenge from the server
 * instead and shows both stored scores without animation. It also builds a login dialog whose
 * Facebook button logs in to the game server, stores the account in the "UserData" preferences and
 * starts SyncDB to reload categories into the database. The share icons pick their text from
 * resultsts and from whether the remaining-challenges status line or the intuition score is
 * showing.
 */
package com.zenrerex.trivia.Trivia;

import android.animation.Animator;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.zenrerex.trivia.API.API_Categories;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.Feed.FeedFragment;
import com.zenrerex.trivia.Legal.activity_Privacy;
import com.zenrerex.trivia.Legal.activity_Terms;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.ChallengeCategory;
import com.zenrerex.trivia.Utils.FbFriend;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every view, score and flag lives in fields, because the click listeners, the image callbacks and
 * the bonusAnimation runnable all read them long after onCreateView has returned.
 */
public class ResultsFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Receives Facebook login results once onActivityResult forwards them, and hands them to the
     * callback registered on fbConnectBtn.
     */
    CallbackManager callbackManager;
    LoginButton fbConnectBtn;
    /**
     * Reassigned to a fresh editor before each batch of writes in the login callbacks, and each
     * batch ends with apply().
     */
    SharedPreferences.Editor editor;
    /**
     * The "UserData" preferences. They are assigned only after the login callback has been
     * registered, which works because that callback reads them only when a login actually
     * completes.
     */
    SharedPreferences settings;
    TriviaDatabaseAdapter dbAdapter;
    /**
     * Server session token read from preferences and sent with each API call made here. A
     * successful login replaces it with the token from the server's reply.
     */
    String UserToken;
    /**
     * Either "Personal" or "Friends". It picks the layout, tells the bonus animation which avatar
     * to fly to, and sets the ChallengeType analytics property when sharing.
     */
    String challengeType;
    String challengeID;
    String UserName;
    String UserID;

    RelativeLayout onePlayerContainer;
    RelativeLayout twoPlayersContainer;
    ImageView fbthumbnail;
    TextView terms_pleaselogin;
    ImageView twitterimg;
    ImageView closedialog_login;
    TextView greywin;
    TextView greywelldone;
    TextView greywait;
    ImageView badge;
    TextView statusTxt;
    TextView playerscoreTxt;
    String fbID;
    String fbToken;
    TextView learnScreenTxt;
    ShareDialog sharedialog;
    Dialog login_dialog;
    List<FbFriend> invitablefriends;
    /**
     * The opponent. It comes from the activity on the "Friends" path and is rebuilt from server
     * data when a stored challenge is viewed. The Rematch button passes it to the next screen.
     */
    Friend friend;
    /**
     * Queue of pending bonus pop-ups, holding "Time", "Category" or "Level". Each run of
     * bonusAnimation handles the head of the queue and removes it once its pop-up has finished.
     */
    ArrayList<String> bonusTypes = new ArrayList<>(3);
    TextView bonusTypeAnimTxt;
    TextView bonusPointsTxt;
    /**
     * Becomes true after the first pop-up has finished, so that later runs skip the 40-pixel
     * down-and-up nudge of the bonus image.
     */
    Boolean isBonusTypeContainerTranslated = false;
    API_Player aPlayer;

    View view;
    Bitmap bitmap;
    MainActivity activity;
    AQuery aq;

    /**
     * Score parts are kept as the server's strings and parsed with Integer.valueOf wherever they
     * are used: base ("bs"), time ("tb"), level ("lvb", shown as the Category bonus) and
     * versatility ("vb", shown as the Level bonus).
     */
    String basescore;
    String timebonus;
    String levelbonus;
    String versatilitybonus;
    /**
     * p1totalscore is the score currently on screen and starts at the base score. p1finalscore is
     * base plus all three bonuses and decides the live verdict.
     */
    Integer p1totalscore;
    Integer p2totalscore;
    Integer p1finalscore;
    /**
     * 1 means won, 2 lost, and 0 means tie, opponent still to play, or a personal challenge. It
     * stays null until a branch sets it, and both share listeners do nothing while it is null.
     */
    Integer resultsts;
    String categoryID;
    String player2ID;
    String player2score;
    /**
     * 0 until a branch runs. 1 is personal, 2 is a two-player game with the opponent's score
     * known, and 3 is a two-player game where the opponent has not played yet. The final bonus
     * pop-up uses it to choose what to reveal.
     */
    Integer typeflag;
    /**
     * The player's intuition score from the server's "scr.ipts", set only when the status line is
     * hidden. Share texts and analytics read it.
     */
    String intuitionscr;
    /**
     * True from creation and cleared when a navigation button is tapped. Each sound checks it at
     * the moment the sound is scheduled.
     */
    boolean isOnscreen;
    boolean isSynched;
    int loop;


    // Main - Creates view upon load
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The Facebook SDK must be initialised before the ShareDialog and LoginButton below are
        // created or used.
        FacebookSdk.sdkInitialize(getActivity());


        view  = inflater.inflate(R.layout.fragment_results, container, false);

        activity = (MainActivity) getActivity();
        // Holds the result of the challenge just played. Both branches read data.scores from it,
        // and the "Friends" branch also reads data.results.
        JSONObject response = activity.getMyData();
        // Starts empty, so a reply without "results" has length 0 and the opponent is treated as
        // not yet having played.
        JSONArray results = new JSONArray();

        challengeType = activity.getChallengeType();
        challengeID = activity.getChallengeID();

        greywin = (TextView) view.findViewById(R.id.greyTextviewwin);
        greywait = (TextView) view.findViewById(R.id.greyTextviewwait);
        greywelldone = (TextView) view.findViewById(R.id.greyTextview);
        badge = (ImageView) view.findViewById(R.id.grey_badge);

        Button newchallenge_btn = (Button) view.findViewById(R.id.btn_newchallenge);
        Button rematch_btn = (Button) view.findViewById(R.id.btn_rematch);
        Button home_btn = (Button) view.findViewById(R.id.btn_home);

        onePlayerContainer = (RelativeLayout) view.findViewById(R.id.onePlayerContainer);
        twoPlayersContainer = (RelativeLayout) view.findViewById(R.id.twoPlayersContainer);

        learnScreenTxt = (TextView) view.findViewById(R.id.learnscreen_txt);
        statusTxt = (TextView) view.findViewById(R.id.statusTxt);
        fbthumbnail = (ImageView) view.findViewById(R.id.fbImg);
        twitterimg = (ImageView) view.findViewById(R.id.twitterImg);

        // AQuery fetches the avatar bitmaps asynchronously and delivers each one to the
        // AjaxCallback passed with it.
        aq = new AQuery(getActivity());
        dbAdapter = new TriviaDatabaseAdapter(getActivity());

        aPlayer = new API_Player();

        // Stays 0 if challengeType is neither "Personal" nor "Friends", in which case neither
        // branch below runs.
        typeflag = 0;
        isOnscreen = true;


        sharedialog = new ShareDialog(this.getActivity());

        invitablefriends = new ArrayList<FbFriend>();
        callbackManager = CallbackManager.Factory.create();
        // The login popup is only built here. Its close icon, the terms links and the Facebook
        // button are wired up in the steps that follow.
        login_dialog = new Dialog(getActivity());
        login_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        login_dialog.setContentView(R.layout.pleaselogin_popup);
        login_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView loginclose = (ImageView) login_dialog.findViewById(R.id.close_dialoglogin);
        loginclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login_dialog.dismiss();
            }
        });
        Window dialogWindow = login_dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.verticalMargin = -0.20f;
        terms_pleaselogin = (TextView) login_dialog.findViewById(R.id.txt_byclicking);
        closedialog_login = (ImageView) login_dialog.findViewById(R.id.close_dialoglogin);

        // Both lookups use R.id.close_dialoglogin, so this listener replaces the one set just
        // above. Both only dismiss the dialog.
        closedialog_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login_dialog.dismiss();
            }
        });


        // The span offsets below are character positions in this exact text: 42 to 62 cover "Terms
        // and Conditions" and 67 to 81 cover "Privacy policy". Any change to the wording has to
        // shift those numbers with it.
        SpannableString ss = new SpannableString("By clicking Login, you agree to Intuito's Terms and Conditions and Privacy policy");
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View textView) {
                startActivity(new Intent(getActivity(), activity_Terms.class));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Draws the link in the popup's link colour without the default underline.
                textPaint.setColor(getResources().getColor(R.color.loginpopuplink));
                textPaint.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                startActivity(new Intent(getActivity(), activity_Privacy.class));
            }
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(getResources().getColor(R.color.loginpopuplink));
                textPaint.setUnderlineText(false);
            }
        };
        ss.setSpan(clickableSpan, 42, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, 67, 81, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        terms_pleaselogin.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        terms_pleaselogin.setMovementMethod(LinkMovementMethod.getInstance());



        //Add share listeners to the Facebook & Twitter buttons
        AddFbPopupListener();
        // Both listeners read settings, resultsts and the other fields only when tapped, so
        // attaching them before those fields are filled is fine.
        AddTwitterPopupListener();

        // The button sits inside the login popup, not the results layout, so it is found through
        // login_dialog.
        fbConnectBtn = (LoginButton) login_dialog.findViewById(R.id.fblogin_button_popup);

        fbConnectBtn.setReadPermissions("public_profile");
        fbConnectBtn.setReadPermissions("user_friends");
        fbConnectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Only records an analytics event for the tap. The login itself is run by the LoginButton
        // and reported to the callback registered below.
        fbConnectBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginClicked));
            }
        });

        // Callback registration
        fbConnectBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Order on success: log the result, dismiss the popup and open MainActivity, store the
            // Facebook ID, start a profile request, then log in to the game server and save the
            // account. After that the local tables are rebuilt and the device token is sent.
            public void onSuccess(LoginResult loginResult) {

                Map<String, Object> props = new HashMap<String, Object>();
                props.put("LoginFinished", "success");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);

                // MainActivity is started before the server login below runs, and this callback
                // keeps executing after startActivity returns.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                login_dialog.dismiss();
                startActivity(intent);

                // The ID taken from the access token is the one sent to the server below. The
                // profile request may overwrite fbID later, but it finishes asynchronously.
                AccessToken tokenObj = loginResult.getAccessToken();
                fbToken = tokenObj.getToken();
                fbID = loginResult.getAccessToken().getUserId();

                editor = settings.edit();
                editor.putString("UserFbID", fbID);
                editor.apply();


                // Hide login button
                fbConnectBtn.setVisibility(View.GONE);

                // Fetches the user's own profile in the background and stores its "name" and "id".
                // A failed request gives a null JSON object, and then nothing is stored.
                GraphRequest request = GraphRequest.newMeRequest(
                        tokenObj,
                        new GraphRequest.GraphJSONObjectCallback() {

                            public void onCompleted(JSONObject object, GraphResponse response) {
                                JSONObject fbobject = response.getJSONObject();
                                if (fbobject != null) {
                                    try {
                                        UserName = fbobject.getString("name");
                                        fbID = fbobject.getString("id");

                                        editor = settings.edit();
                                        editor.putString("UserName", UserName);
                                        editor.putString("UserFbID", fbID);
                                        editor.apply();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                request.executeAsync();

                // The stored language code, defaulting to "en", is sent along with the login.
                String localcode = settings.getString("LanguageCode", "en");


                // Sends the Facebook ID and token, the endpoint built from two string resources,
                // an empty string, the language code and any existing token. A null reply shows
                // the toast in the else branch.
                JSONObject response = aPlayer.Login_POST(fbID, fbToken, getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM)
                        , "", localcode, UserToken);
                if (response != null) {
                    try {

                        // Expected reply shape: "token", plus data.id, data.stng.lng.code and
                        // data.dtls.fnm and lnm. A missing key throws JSONException, which skips
                        // everything up to the catch, including the table rebuild.
                        UserToken = response.getString("token");
                        JSONObject data = response.getJSONObject("data");
                        JSONObject stng = data.getJSONObject("stng");
                        JSONObject lng = stng.getJSONObject("lng");
                        // The locale switches to the server's language before any later resource
                        // lookup.
                        setLocale(lng.getString("code"));
                        UserID = data.getString("id");

                        JSONObject dtls = data.getJSONObject("dtls");
                        String fnm = dtls.getString("fnm");
                        String lnm = dtls.getString("lnm");

                        editor = settings.edit();
                        editor.putString("UserToken", UserToken);
                        editor.putString("UserID", UserID);
                        editor.putString("UserName", fnm + " " + lnm);
                        editor.putString("UserType", "fb");

                        // A missing or JSON-null "inv_code" is saved as an empty string, so the
                        // key always exists after a login.
                        if (data.has("inv_code") && !data.isNull("inv_code")) {
                            editor.putString("inviteCode", data.getString("inv_code"));
                        } else {
                            editor.putString("inviteCode", "");
                        }

                        editor.putString("LanguageCode", lng.getString("code"));
                        // "istk" is set back to 0 for the newly logged-in account.
                        editor.putInt("istk", 0);

                        editor.apply();

                        // Local tables are wiped once the server has accepted the login, so that
                        // SyncDB below can refill the categories for the new account.
                        dbAdapter.DeleteTables();   // Delete all data from DB
                        dbAdapter.CreateTables();   // Create Table again

                        isSynched = settings.getBoolean("isFirstSync", false);
                        SyncDB();

                        // Records an install attributed to an invitation only when the reply marks
                        // the user as invited.
                        if (response.has("was_invited") && response.getBoolean("was_invited")) {

                            AppsFlyerLib.trackEvent(getActivity(), "FriendJoindViaFbInvite", null);

                            Map<String, Object> mixpanelProps = new HashMap<String, Object>();
                            mixpanelProps.put("friendName", fnm + " " + lnm);
                            mixpanelProps.put("friendId", UserID);
                            MixPanel.getInstance().track(getResources().getString(R.string.eventFriendJoindViaFbInvitation), mixpanelProps);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after the catch, so it is reached even when parsing failed. In that
                    // case it sends whatever UserToken held before, along with the stored
                    // "GoogleToken".
                    aPlayer.Device_PUT(UserToken, getResources().getString(R.string.API_Player) + getResources().getString(R.string.DEVICE),
                            settings.getString("GoogleToken",null));

                    AccessToken.getCurrentAccessToken();

                } else {
                    Toast.makeText(getActivity(), "Cannot retrieve UserToken from server", Toast.LENGTH_LONG).show();
                }
            }

            // A cancelled or failed login only records its outcome. The popup stays open and
            // nothing is stored.
            public void onCancel() {
                Map<String, Object> props = new HashMap<>();
                props.put("LoginFinished", "cancel");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
            }

            public void onError(FacebookException e) {
                Map<String, Object> props = new HashMap<String, Object>();
                props.put("LoginFinished", "failure");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
            }
        });

        // From here on, settings is set for the rest of onCreateView and for every listener.
        settings = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);

        UserToken = settings.getString("UserToken", null);


        // Learn intuito screen link
        learnScreenTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The learn screen receives challengeID, which a "ChallengeResults" argument may
                // replace further down.
                Intent intent = new Intent(getActivity().getApplicationContext(), activity_Learn.class);
                intent.putExtra("ChallengeID", challengeID);
                startActivity(intent);
            }
        });


        // New Challange button
        newchallenge_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> props = new HashMap<>();
                props.put("button_click", "NewChallenge ");
                MixPanel.getInstance().track(getResources().getString(R.string.eventResultsScreen), props);
                // Clearing isOnscreen stops sounds scheduled after this point. Any sound already
                // posted still plays.
                isOnscreen = false;
                Intent intent = new Intent(getActivity().getApplicationContext(), activity_NewChallenge.class);
                startActivity(intent);
            }
        });


        // Rematch button
        rematch_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> props = new HashMap<>();
                props.put("button_click", "Rematch");
                MixPanel.getInstance().track(getResources().getString(R.string.eventResultsScreen), props);
                isOnscreen = false;
                String level = "";
                String usersPool = "";


                // Rematch always uses the community pool at easy level. Only the opponent comes
                // from this screen.
                usersPool = "community";
                level = "easy";

                // Reads friend, which only the "Friends" path and the viewed-challenge path set.
                // Only those paths make this button visible. A missing friend type is defaulted to
                // "inner".
                if(friend.getType() == null){
                    friend.setType("inner");
                }

                Intent i = new Intent(getActivity().getApplicationContext(), activity_AcceptChallenges.class);
                i.putExtra("level", level);
                i.putExtra("selectedFriend",friend);
                i.putExtra("UsersPool", usersPool);
                startActivity(i);
            }
        });


        // Home button
        home_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Map<String, Object> props = new HashMap<>();
                props.put("button_click", "Home");
                MixPanel.getInstance().track(getResources().getString(R.string.eventResultsScreen), props);
                isOnscreen = false;
                // Replaces this fragment in R.id.container with the feed.
                Fragment fragment = new FeedFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
            }
        });




        // Initialize views for bonus animation
        bonusTypeAnimTxt = (TextView) view.findViewById(R.id.bonusTypeAnimTxt);
        bonusPointsTxt = (TextView) view.findViewById(R.id.bonusPointsTxt);
        System.gc();

        String viewresultsChallenge;
        // getArguments can be null. Any exception here, including that one, is treated the same as
        // an empty value.
        try {
            Bundle bundle = this.getArguments();
            viewresultsChallenge = bundle.getString("ChallengeResults", "");
        } catch (Exception e) {
            e.printStackTrace();
            viewresultsChallenge = "";
        }
        // Empty means the challenge was just played: its ID comes from the activity's notification
        // value and categoryID is set. Non-empty becomes challengeID. From here on, a non-empty
        // viewresultsChallenge means a stored challenge is being viewed, and it turns off the
        // bonus animations.
        if (viewresultsChallenge.equals("") == true) {
            viewresultsChallenge = this.activity.getChallengeIDNotif();
            categoryID = this.activity.getCategoryID();
        } else {
            challengeID = viewresultsChallenge;
        }








        // Any failure in either branch, such as a missing JSON key, a non-numeric score or a null
        // preference, jumps to the catch below.
        try {
            if (challengeType.equals("Personal") == true) {

                typeflag = 1;
                // A personal challenge has no opponent, so resultsts 0 only routes share texts and
                // analytics.
                resultsts = 0;

                twoPlayersContainer.setVisibility(View.GONE);
                onePlayerContainer.setVisibility(View.VISIBLE);

                JSONObject data = response.getJSONObject("data");
                JSONObject scores = data.getJSONObject("scores");

                // Example: bs "40", tb "10", lvb "5", vb "0" gives p1totalscore 40 and
                // p1finalscore 55. Non-numeric text makes Integer.valueOf throw.
                basescore = scores.getString("bs");
                timebonus = scores.getString("tb");
                levelbonus = scores.getString("lvb");
                versatilitybonus = scores.getString("vb");

                p1totalscore = Integer.valueOf(basescore);
                p1finalscore = Integer.valueOf(basescore) +
                        Integer.valueOf(timebonus) +
                        Integer.valueOf(levelbonus) +
                        Integer.valueOf(versatilitybonus);


                settings = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
                UserToken = settings.getString("UserToken", null);


                // Set current user image
                String p1url;
                // Both branches build the same avatar URL from the stored UserID at width 150.
                // Calling equals on a missing "UserType" throws and is caught below.
                if (settings.getString("UserType", null).equals("anon")) {
                    p1url = "http://api.quizgame.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
                } else {
                    p1url = "http://api.quizgame.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
                }
                // Crops the downloaded bitmap to a round image. When the crop gives null, the
                // guest avatar is shown instead.
                AjaxCallback<Bitmap> cb2 = new AjaxCallback<Bitmap>() {
                    @Override
                    public void callback(String url, Bitmap bm, AjaxStatus status) {
                         ImageView playerImage = (ImageView) view.findViewById(R.id.playerimageImg);


                        bitmap = RoundImage.GetCroppedImage(bm);
                        if (bitmap != null) {
                            playerImage.setImageDrawable(new RoundImage(bitmap));
                        } else {
                            playerImage.setImageDrawable(getResources().getDrawable(R.drawable.guest_user));
                        }
                    }
                };
                aq.ajax(p1url, Bitmap.class, 0, cb2);


                // Set current user name
                TextView playernameTxt = (TextView) view.findViewById(R.id.playerNameTxt);
                // Only the first word of the stored name is shown: "A B" becomes "A".
                playernameTxt.setText(settings.getString("UserName", null).split("\\s+")[0]);

                // Show current user score
                playerscoreTxt = (TextView) view.findViewById(R.id.playerScoreTxt);
                // Starts from the base score. The bonus pop-ups add the bonuses to this text
                // later.
                playerscoreTxt.setText(basescore);

                // Bonus animations run only for a challenge just played, never when a stored one
                // is viewed.
                if (viewresultsChallenge.equals("") == true) {


                    // User Score Animation

                    //Show Bonus Screen
                    Integer numberOfAnim = 0;

                    //Time bonuses
                    if (Integer.valueOf(timebonus) > 0) {
                        // Each bonus above zero joins the queue and posts the same runnable, 1500
                        // ms later than the one before. With all three bonuses the runs fire at
                        // 1500, 3000 and 4500 ms. The runnable takes its bonus from the head of
                        // the queue, so queue order and posting order must match.
                        bonusTypes.add("Time");
                        Handler bonusAnimHandler = new Handler();
                        bonusAnimHandler.postDelayed(bonusAnimation, 1500);
                        numberOfAnim++;

                    }
                    //Category
                    if (Integer.valueOf(levelbonus) > 0) {
                        bonusTypes.add("Category");
                        Handler bonusAnimHandler = new Handler();
                        bonusAnimHandler.postDelayed(bonusAnimation, (1500 * numberOfAnim) + 1500);
                        numberOfAnim++;

                    }
                    //Level
                    if (Integer.valueOf(versatilitybonus) > 0) {
                        bonusTypes.add("Level");
                        Handler bonusAnimHandler = new Handler();
                        bonusAnimHandler.postDelayed(bonusAnimation, (1500 * numberOfAnim) + 1500);
                        numberOfAnim++;

                    }
                    //If no animations, show screen immediately
                    if (numberOfAnim == 0) {
                        // With no bonus to animate, no pop-up will ever reveal the well-done text,
                        // so it is shown now.
                        greywelldone.setVisibility(View.VISIBLE);
                    }
                }

            } else if (challengeType.equals("Friends") == true) {

                // The opponent's name and picture come from the activity.
                friend = activity.getFriend();

                onePlayerContainer.setVisibility(View.GONE);
                twoPlayersContainer.setVisibility(View.VISIBLE);

                settings = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);

                JSONObject data = response.getJSONObject("data");
                JSONObject scores = data.getJSONObject("scores");

                basescore = scores.getString("bs");
                timebonus = scores.getString("tb");
                levelbonus = scores.getString("lvb");
                versatilitybonus = scores.getString("vb");

                // Same score arithmetic as the personal branch. p1finalscore, which includes the
                // bonuses, is compared with the opponent below.
                p1totalscore = Integer.valueOf(basescore);
                p1finalscore = Integer.valueOf(basescore) +
                        Integer.valueOf(timebonus) +
                        Integer.valueOf(levelbonus) +
                        Integer.valueOf(versatilitybonus);

                UserToken = settings.getString("UserToken", null);

                // Set current user image
                String p1url;
                if (settings.getString("UserType", null).equals("anon")) {
                    p1url = "http://api.quizgame.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
                } else {
                    p1url = "http://api.quizgame.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
                }
                AjaxCallback<Bitmap> cb3 = new AjaxCallback<Bitmap>() {
                    @Override
                    public void callback(String url, Bitmap bm, AjaxStatus status) {
                        ImageView player1Image = (ImageView) view.findViewById(R.id.player1imageImg);

                        bitmap = RoundImage.GetCroppedImage(bm);
                        if (bitmap != null) {
                            player1Image.setImageDrawable(new RoundImage(bitmap));
                        } else {
                            player1Image.setImageDrawable(getResources().getDrawable(R.drawable.guest_user));
                        }

                    }
                };
                aq.ajax(p1url, Bitmap.class, 0, cb3);


                // Set current user name
                TextView player1nameTxt = (TextView) view.findViewById(R.id.player1NameTxt);
                player1nameTxt.setText(settings.getString("UserName", null).split("\\s+")[0]);

                // Show current user score
                playerscoreTxt = (TextView) view.findViewById(R.id.player1ScoreTxt);
                // The score text starts at the base score, and the bonus pop-ups later add to it.
                playerscoreTxt.setText(p1totalscore.toString());


                // Get opponent results
                try {
                    // A reply without "results" leaves the empty array from the start, which leads
                    // to the waiting branch.
                    results = data.getJSONArray("results");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This local hides the UserID field and holds the stored ID, or "" when none is
                // stored.
                String UserID = settings.getString("UserID", "");

                if (results.length() != 0) {

                    // Set player 2 score
                    for (int i = 0; i < results.length(); i++) {
                        // Every entry whose ID is not the user's sets the opponent score. With
                        // several such entries, the last one wins.
                        JSONObject player2 = results.getJSONObject(i);
                        if (player2.getString("id").equals(UserID) == false) {
                            player2score = player2.getString("score");
                            p2totalscore = Integer.valueOf(player2score);
                        }
                    }

                    // Greywin text
                    if (p1finalscore > p2totalscore) {
                        // Win branch: the user's score with bonuses is higher. For example, 55
                        // against 50 shows the win text and the ok badge and sets resultsts to 1.
                        greywait.setVisibility(View.GONE);

                        // Set text and result
                        greywin.setText(getResources().getString(R.string.RESULTQUIZ_WIN));
                        resultsts = 1;
                        badge.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ok));



                    } else if (p1finalscore < p2totalscore) {
                        greywait.setVisibility(View.GONE);
                        // Set text and result
                        greywin.setText(getResources().getString(R.string.RESULTQUIZ_LOST));
                        resultsts = 2;
                        badge.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.wrong));


                    } else if (p1finalscore.equals(p2totalscore)) {
                        greywait.setVisibility(View.GONE);

                        // Set the results text
                        greywin.setText(getResources().getString(R.string.RESULTQUIZ_TIE));
                        resultsts = 0;
                        badge.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tie));


                    }

                    // typeflag 2 tells the last bonus pop-up to show greywin and the badge.
                    typeflag = 2;

                    rematch_btn.setVisibility(View.VISIBLE);

                } else {
                    // No opponent result yet. typeflag 3 leads the pop-ups to the waiting text,
                    // and resultsts 0 marks the result as unknown.
                    typeflag = 3;
                    String welldone = getResources().getString(R.string.RESULTQUIZ_UNKNOWN);
                    resultsts = 0;

                    // Substitution order matters. The user's first name is upper-cased and put on
                    // its own line, then every "!" gets a line break after it. The friend's name
                    // goes in last, so a "!" in it is not split.
                    welldone = welldone.replace("[#NAME#]", "\n" + settings.
                            getString("UserName", null).split("\\s+")[0].toUpperCase());
                    welldone = welldone.replace("!", "!\n");

                    welldone = welldone.replace("[#FRIENDNAME#]", friend.getName().split("\\s+")[0] + "\n");

                    greywait.setText(welldone);
                    greywin.setVisibility(View.GONE);

                }

                // Set opponent name
                TextView player2nameTxt = (TextView) view.findViewById(R.id.player2NameTxt);
                // The friend's first word is shown. Without a picture URL the guest avatar is
                // used.
                player2nameTxt.setText(friend.getName().split("\\s+")[0]);
                final ImageView player2Image = (ImageView) view.findViewById(R.id.player2imageImg);
                if (friend.getPictureUrl() != null) {

                    AjaxCallback<Bitmap> cb4 = new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                            bitmap = RoundImage.GetCroppedImage(bm);
                            if (bitmap != null) {
                                player2Image.setImageDrawable(new RoundImage(bitmap));
                            } else {
                                player2Image.setImageDrawable(getResources().getDrawable(R.drawable.guest_user));
                            }

                        }
                    };
                    aq.ajax(friend.getPictureUrl(), Bitmap.class, 0, cb4);


                } else {
                    player2Image.setImageDrawable(getResources().getDrawable(R.drawable.guest_user));
                }
                // A known opponent score replaces the clock icon. Otherwise the clock shows that
                // the opponent has not played.
                if (results.length() != 0) {
                    TextView player2scoreTxt = (TextView) view.findViewById(R.id.player2ScoreTxt);
                    player2scoreTxt.setText(p2totalscore.toString());
                    player2scoreTxt.setVisibility(View.VISIBLE);
                    ImageView player2clock = (ImageView) view.findViewById(R.id.player2clockimg);
                    player2clock.setVisibility(View.GONE);

                } else {
                    // Opponent has not played yet, show the clock
                    TextView player2scoreTxt = (TextView) view.findViewById(R.id.player2ScoreTxt);
                    player2scoreTxt.setVisibility(View.GONE);
                    ImageView player2clock = (ImageView) view.findViewById(R.id.player2clockimg);
                    player2clock.setVisibility(View.VISIBLE);
                }


                // Same queueing as the personal branch. Here the final pop-up also reveals the
                // verdict or waiting text.
                if (viewresultsChallenge.equals("") == true) {
                    //Show Bonus Screen
                    Integer numberOfAnim = 0;

                    //Time bonuses
                    if (Integer.valueOf(timebonus) > 0) {
                        bonusTypes.add("Time");
                        Handler bonusAnimHandler = new Handler();
                        bonusAnimHandler.postDelayed(bonusAnimation, 1500);
                        numberOfAnim++;

                    }
                    //Category
                    if (Integer.valueOf(levelbonus) > 0) {
                        bonusTypes.add("Category");
                        Handler bonusAnimHandler = new Handler();
                        bonusAnimHandler.postDelayed(bonusAnimation, (1500 * numberOfAnim) + 1500);
                        numberOfAnim++;

                    }
                    //Level
                    if (Integer.valueOf(versatilitybonus) > 0) {
                        bonusTypes.add("Level");
                        Handler bonusAnimHandler = new Handler();
                        bonusAnimHandler.postDelayed(bonusAnimation, (1500 * numberOfAnim) + 1500);
                        numberOfAnim++;

                    }
                    //If no animations, show screen immediately
                    if (numberOfAnim == 0) {
                        // With no bonuses the verdict appears at once: greywin and the badge for
                        // typeflag 2, or greywait otherwise. The matching sound is scheduled 1500
                        // ms later.
                        if (typeflag == 2) {

                            greywin.setVisibility(View.VISIBLE);
                            badge.setVisibility(View.VISIBLE);
                            if (resultsts == 1) {
                                // The audio setting, defaulting to "on", and isOnscreen are
                                // checked here at scheduling time. The posted runnable does not
                                // check them again.
                                if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {

                                    Handler hnd = new Handler();
                                    hnd.postDelayed(new Runnable() {
                                        public void run() {
                                            MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.youwon);
                                            mPlayer.start();
                                        }
                                    }, 1500);

                                }
                            } else if (resultsts == 2) {
                                if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                    Handler hnd = new Handler();
                                    hnd.postDelayed(new Runnable() {
                                        public void run() {
                                            MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.youlost);
                                            mPlayer.start();
                                        }
                                    }, 1500);
                                }
                            } else if (resultsts == 0) {
                                if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {

                                    Handler hnd = new Handler();
                                    hnd.postDelayed(new Runnable() {
                                        public void run() {
                                            MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.tieorunknown);
                                            mPlayer.start();
                                        }
                                    }, 1500);
                                }
                            }
                        } else {
                            greywait.setVisibility(View.VISIBLE);
                            if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {

                                Handler hnd = new Handler();
                                hnd.postDelayed(new Runnable() {
                                    public void run() {
                                        MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.tieorunknown);
                                        mPlayer.start();
                                    }
                                }, 1500);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // A failed freshly played challenge falls back to the feed. A viewed challenge carries
            // on to the server fetch below.
            Log.e("MyResultLog1", ex.toString());
            ex.printStackTrace();
            if (viewresultsChallenge.equals("") == true) {
                Fragment fragment = new FeedFragment();
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
            }
        }



        if (viewresultsChallenge.equals("") == false) {
            // Loads the stored challenge by ID. A null reply leaves the screen as the branches
            // above set it.
            API_Challenge aChallenge = new API_Challenge();
             JSONObject viewresponse = aChallenge.GETOneChallenge(UserToken, getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM),
                     viewresultsChallenge);
            if (viewresponse != null) {
                // A viewed challenge is a one-on-one one; the share listeners read its type.
                challengeType = "Friends";
                // A new friend is filled from the reply with id, name and picture so that Rematch
                // has an opponent.
                friend = new Friend();

                try {

                    onePlayerContainer.setVisibility(View.GONE);
                    twoPlayersContainer.setVisibility(View.VISIBLE);

                    JSONObject data = viewresponse.getJSONObject("data");
                    JSONArray res = data.getJSONArray("res");
                    // Reads exactly the first two entries of "res". Fewer entries throw
                    // JSONException, which is caught below and leaves part of the screen unfilled.
                    for (int i = 0; i < 2; i++) {
                        JSONObject currentplayer = res.getJSONObject(i);
                        // The entry with the stored UserID is the user's score. The other entry
                        // supplies player2ID and the opponent's score.
                        if (currentplayer.getString("id").equals(settings.getString("UserID", null))) {
                            p1totalscore = currentplayer.getInt("score");
                            TextView player1scoreTxt = (TextView) view.findViewById(R.id.player1ScoreTxt);
                            player1scoreTxt.setText(p1totalscore.toString());
                        } else {
                            player2ID = currentplayer.getString("id");
                            p2totalscore = currentplayer.getInt("score");
                            TextView player2scoreTxt = (TextView) view.findViewById(R.id.player2ScoreTxt);
                            player2scoreTxt.setText(p2totalscore.toString());
                            player2scoreTxt.setVisibility(View.VISIBLE);
                            // The picture URL is cleared here and set properly in the players loop
                            // below.
                            friend.setPictureUrl("");
                            friend.setId(player2ID);

                        }
                    }
                    String p1url = "http://api.quizgame.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
                    AjaxCallback<Bitmap> cb4 = new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                             ImageView player1Image = (ImageView) view.findViewById(R.id.player1imageImg);

                            bitmap = RoundImage.GetCroppedImage(bm);
                            if (bitmap != null) {
                                player1Image.setImageDrawable(new RoundImage(bitmap));
                            } else {
                                player1Image.setImageDrawable(getResources().getDrawable(R.drawable.guest_user));
                            }

                        }
                    };
                    aq.ajax(p1url, Bitmap.class, 0, cb4);

                    // Set current user name
                    TextView player1nameTxt = (TextView) view.findViewById(R.id.player1NameTxt);
                    player1nameTxt.setText(settings.getString("UserName", null).split("\\s+")[0]);

                    // Compares the stored scores directly, with no bonus animation. Each verdict
                    // sound comes 1000 ms later.
                    if (p1totalscore > p2totalscore) {
                        greywait.setVisibility(View.GONE);
                        greywin.setVisibility(View.VISIBLE);

                        // Set text and result
                        greywin.setText(getResources().getString(R.string.RESULTQUIZ_WIN));
                        resultsts = 1;
                        badge.setVisibility(View.VISIBLE);
                        badge.setImageDrawable(getResources().getDrawable(R.drawable.ok));

                        if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                            Handler hnd = new Handler();
                            hnd.postDelayed(new Runnable() {
                                public void run() {
                                    MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.youwon);
                                    mPlayer.start();
                                }
                            }, 1000);
                        }


                    } else if (p1totalscore < p2totalscore) {
                        greywait.setVisibility(View.GONE);
                        greywin.setVisibility(View.VISIBLE);
                        // Set text and result
                        greywin.setText(getResources().getString(R.string.RESULTQUIZ_LOST));
                        resultsts = 2;
                        badge.setVisibility(View.VISIBLE);
                        badge.setImageDrawable(getResources().getDrawable(R.drawable.wrong));
                        if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                            Handler hnd = new Handler();
                            hnd.postDelayed(new Runnable() {
                                public void run() {
                                    MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.youlost);
                                    mPlayer.start();
                                }
                            }, 1000);
                        }

                    } else if (p1totalscore.equals(p2totalscore)) {
                        greywait.setVisibility(View.GONE);

                        // Set the results text
                        greywin.setVisibility(View.VISIBLE);
                        greywin.setText(getResources().getString(R.string.RESULTQUIZ_TIE));
                        resultsts = 0;
                        badge.setVisibility(View.VISIBLE);
                        badge.setImageDrawable(getResources().getDrawable(R.drawable.tie));
                        if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                            Handler hnd = new Handler();
                            hnd.postDelayed(new Runnable() {
                                public void run() {
                                    MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.tieorunknown);
                                    mPlayer.start();
                                }
                            }, 1000);
                        }

                    }

                    // Must run after the "res" loop, because the opponent's avatar URL uses the
                    // player2ID found there.
                    JSONArray players = data.getJSONArray("players");
                    for (int j = 0; j < 2; j++) {
                        JSONObject currentplayer = players.getJSONObject(j);
                        if (!currentplayer.getString("id").equals(settings.getString("UserID", null))) {
                            TextView player2nameTxt = (TextView) view.findViewById(R.id.player2NameTxt);
                            player2nameTxt.setText(currentplayer.getString("nm").split("\\s+")[0]);
                            final ImageView player2Image = (ImageView) view.findViewById(R.id.player2imageImg);
                            String p2url = "http://api.quizgame.example/image/user/" + player2ID + "/?width=150";
                            friend.setPictureUrl(p2url);
                            // The friend's name is the first word just shown, not the full "nm".
                            friend.setName(player2nameTxt.getText().toString());

                            AjaxCallback<Bitmap> cb5 = new AjaxCallback<Bitmap>() {
                                @Override
                                public void callback(String url, Bitmap bm, AjaxStatus status) {
                                    bitmap = RoundImage.GetCroppedImage(bm);
                                    if (bitmap != null) {
                                        player2Image.setImageDrawable(new RoundImage(bitmap));
                                    } else {
                                        player2Image.setImageDrawable(getResources().getDrawable(R.drawable.guest_user));
                                    }

                                }
                            };
                            aq.ajax(p2url, Bitmap.class, 0, cb5);

                            // The opponent has a score, so the waiting clock is hidden.
                            ImageView player2clock = (ImageView) view.findViewById(R.id.player2clockimg);
                            player2clock.setVisibility(View.GONE);

                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shown whenever the fetch returned a reply, even if parsing stopped partway.
                rematch_btn.setVisibility(View.VISIBLE);
            }
        }




        // Get the player item to show the intuition screen count/status
        JSONObject resp = aPlayer.Item_GET(UserToken, getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM),
                settings.getString("UserID", null));
        // The player's record decides between the remaining-challenges status line and the
        // intuition score.
        if (resp != null) {
            try {
                JSONObject data = resp.getJSONObject("data");
                JSONArray istk = data.getJSONArray("istk");
                JSONObject scr = data.getJSONObject("scr");
                // "istk" lengths 1 to 3 fill the plural template with 4, 3 or 2, which is 5 minus
                // the length. Length 4 uses the singular template with 1. For example, two entries
                // show "3". Length 0 or 5 and above falls to the default branch.
                String onlytext = getResources().getString(R.string.RESULTQUIZ_TEXT);
                String onlyone = getResources().getString(R.string.RESULTQUIZ_TEXTONE);

                // Set intuito screen count/status
                switch (istk.length()) {
                    case 1:
                        onlytext = onlytext.replace("[#NUMBER#]", "4");
                        statusTxt.setText(onlytext);
                        break;
                    case 2:
                        onlytext = onlytext.replace("[#NUMBER#]", "3");
                        statusTxt.setText(onlytext);
                        break;
                    case 3:
                        onlytext = onlytext.replace("[#NUMBER#]", "2");
                        statusTxt.setText(onlytext);
                        break;
                    case 4:
                        onlytext = onlyone.replace("[#NUMBER#]", "1");
                        statusTxt.setText(onlytext);
                        break;
                    // Hiding statusTxt here is what the share listeners read as "an intuition
                    // score exists".
                    default:
                        // Show the intuition score
                        statusTxt.setVisibility(View.GONE);
                        LinearLayout intuitionscorelly = (LinearLayout) view.findViewById(R.id.intuitionscr_lly);
                        TextView intuitotxt = (TextView) view.findViewById(R.id.intuitionTxt);
                        TextView intuitoscrtxt = (TextView) view.findViewById(R.id.intuitionScrTxt);
                        // Tapping the score row records an event and opens the intuition score
                        // screen.
                        intuitionscorelly.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MixPanel.getInstance().track(getResources().getString(R.string.eventViewIntuitionScoreScreen));
                                startActivity(new Intent(getActivity(), activity_Intuito.class));
                            }
                        });
                        intuitotxt.setText("Your intuition score is ");
                        // A missing "scr" or "ipts" throws, and the catch leaves the status line
                        // as the layout set it.
                        intuitionscr = scr.getString("ipts");
                        intuitoscrtxt.setText(intuitionscr);
                        intuitionscorelly.setVisibility(View.VISIBLE);
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    //Add clicklistener on FaceBook Thumbnail to show the share dialog
    private void AddFbPopupListener() {
        // Nothing happens until a result exists and the Facebook share dialog can show link
        // content.
        fbthumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ShareDialog.canShow(ShareLinkContent.class) && resultsts != null) {

                    // "firstTimeShare" defaults to true, so the AppsFlyer "Share" event is sent
                    // only on the first share through either icon.
                    if(settings.getBoolean("firstTimeShare",true)) {
                        AppsFlyerLib.trackEvent(getActivity(), "Share", null);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("firstTimeShare",false);
                        editor.apply();
                    }

                    // The same properties go to MixPanel and to AppsFlyer: share channel, whether
                    // an intuition score is known, challenge type, and result.
                    Map<String, Object> props = new HashMap<>();
                    props.put("ShareChannel", "facebook");
                    if (intuitionscr != null && !intuitionscr.equals("")) {
                        props.put("UserHasIntuitionScore", "yes");
                    } else {
                        props.put("UserHasIntuitionScore", "no");
                    }
                    if (challengeType.equals("Personal")) {
                        props.put("ChallengeType", "personalChallenge");
                    } else {
                        props.put("ChallengeType", "oneOnOne");
                    }
                    // resultsts 0 is reported as "unknown", which covers ties and personal games
                    // as well as a missing opponent.
                    if (resultsts == 1) {
                        props.put("UserResult", "won");
                    } else if (resultsts == 2) {
                        props.put("UserResult", "lost");
                    } else if (resultsts == 0) {
                        props.put("UserResult", "unknown");
                    }

                    MixPanel.getInstance().track(getResources().getString(R.string.eventShareAppResultsScreen), props);

                    AppsFlyerLib.trackEvent(getActivity(), getString(R.string.eventResultsShare), props);

                    // A visible statusTxt means no intuition score yet. A win or resultsts 0 with
                    // the status line shows the category-based text, and without it the score
                    // text. A loss builds no share content, although its events were already
                    // recorded.
                    if (resultsts == 1 && statusTxt.getVisibility() == View.VISIBLE) {
                        props.put("UserResult", "won");
                        // categoryID is set only when no "ChallengeResults" argument was given,
                        // and it is looked up by its English name.
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle("I won a challenge on Intuito")
                                .setContentDescription("Intuito is the only trivia game designed to sharpen your intuition. Think you can get a higher score in " + dbAdapter.GetCategoryName(categoryID,"en") + " than me? Download intuito now and challenge me!")
                                .setContentUrl(Uri.parse("http://www.quizgame.example/dl"))
                                .setImageUrl(Uri.parse("http://static.quizgame.example/fb-share.jpg"))
                                .build();
                        sharedialog.show(linkContent);
                    } else if (resultsts == 1 && statusTxt.getVisibility() == View.GONE) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle("My intuition score is " + intuitionscr)
                                .setContentDescription("Intuito is the only trivia game designed to sharpen your intuition. Think you can get a higher intuition score than me?  Play now!")
                                .setContentUrl(Uri.parse("http://www.quizgame.example/dl"))
                                .setImageUrl(Uri.parse("http://static.quizgame.example/fb-share.jpg"))
                                .build();
                        sharedialog.show(linkContent);
                    } else if (resultsts == 0 && statusTxt.getVisibility() == View.GONE) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle("My intuition score is " + intuitionscr)
                                .setContentDescription("Intuito is the only trivia game designed to sharpen your intuition. Think you can get a higher intuition score than me?  Play now!")
                                .setContentUrl(Uri.parse("http://www.quizgame.example/dl"))
                                .setImageUrl(Uri.parse("http://static.quizgame.example/fb-share.jpg"))
                                .build();
                        sharedialog.show(linkContent);
                    } else if (resultsts == 0 && statusTxt.getVisibility() == View.VISIBLE) {
                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setContentTitle("I just completed a challenge on Intuito")
                                .setContentDescription("Intuito is the only trivia game designed to sharpen your intuition. I just completed a challenge in " + dbAdapter.GetCategoryName(categoryID,"en") + ". Download intuito now and challenge me!")
                                .setContentUrl(Uri.parse("http://www.quizgame.example/dl"))
                                .setImageUrl(Uri.parse("http://static.quizgame.example/fb-share.jpg"))
                                .build();
                        sharedialog.show(linkContent);
                    }
                }
            }
        });
    }

    private void AddTwitterPopupListener() {
        twitterimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate as the Facebook listener, minus the share-dialog check, because this
                // opens a browser or app intent.
                if (resultsts != null) {

                    if(settings.getBoolean("firstTimeShare",true)) {
                        AppsFlyerLib.trackEvent(getActivity(), "Share", null);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("firstTimeShare",false);
                        editor.apply();
                    }

                    Map<String, Object> props = new HashMap<>();
                    props.put("ShareChannel", "twitter");
                    if (intuitionscr != null && !intuitionscr.equals("")) {
                        props.put("UserHasIntuitionScore", "yes");
                    } else {
                        props.put("UserHasIntuitionScore", "no");
                    }
                    if (challengeType.equals("Personal")) {
                        props.put("ChallengeType", "personalChallenge");
                    } else {
                        props.put("ChallengeType", "oneOnOne");
                    }
                    if (resultsts == 1) {
                        props.put("UserResult", "won");
                    } else if (resultsts == 2) {
                        props.put("UserResult", "lost");
                    } else if (resultsts == 0) {
                        props.put("UserResult", "unknown");
                    }
                    MixPanel.getInstance().track(getResources().getString(R.string.eventShareAppResultsScreen), props);

                    String tweetUrl = "";
                    // When the intuition score is showing, the score text is used for any result.
                    // Otherwise a win or resultsts 0 picks its own text. The text goes into the
                    // query unencoded, and only the url parameter passes through urlEncode.
                    if (statusTxt.getVisibility() == View.GONE) {
                        tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                                "Intuito is the only game designed to sharpen your intuition. My intuition score is " + intuitionscr + ". What's yours? Play now: ",
                                urlEncode("http://www.quizgame.example/dl/"));
                    } else if (resultsts == 1 && statusTxt.getVisibility() == View.VISIBLE) {
                        tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                                "I just won an intuito challenge! Intuito is the only game designed to sharpen your intuition. Play now: ",
                                urlEncode("http://www.quizgame.example/dl/"));
                    } else if (resultsts == 0 && statusTxt.getVisibility() == View.VISIBLE) {
                        tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                                "I just completed an intuito challenge! Intuito is the only game designed to sharpen your intuition. Play now: ",
                                urlEncode("http://www.quizgame.example/dl/"));

                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));

                    // When a handler package name begins with "com.twitter", the intent is pinned
                    // to that app. Otherwise the system default handler opens the web URL.
                    List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                    for (ResolveInfo info : matches) {
                        if (info.activityInfo.packageName.toLowerCase().startsWith("com.twitter")) {
                            intent.setPackage(info.activityInfo.packageName);
                        }
                    }

                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Percent-encodes a string as UTF-8 form data: "a/b c" becomes "a%2Fb+c".
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this branch should not run. If
            // it does, it rethrows as an unchecked exception.
            Log.wtf("log", "UTF-8 should always be supported", e);
            throw new RuntimeException("URLEncoder.encode() failed for " + s);
        }
    }

    // Downloads all categories to DB
    private void SyncDB() {
        // The friends fetch starts on the calling thread before the category download begins in
        // the background.
        FbFriendsWrapper.FetchFriends(getActivity());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                API_Categories aCategories = new API_Categories();
                // Reads the token from preferences rather than the field. The login callback has
                // just apply()'d the new token, and apply updates the in-memory values
                // immediately.
                SharedPreferences settings = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
                JSONObject response = aCategories.GETCategories(settings.getString("UserToken", null), getResources().getString(R.string.API_Categories));
                if (response != null) {
                    try {
                        JSONArray data = response.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            ChallengeCategory challengeCategory = new ChallengeCategory();
                            JSONObject category = data.getJSONObject(i);
                            challengeCategory.setCategoryId(category.getString("id"));

                            // "sts" arrives as a string and is parsed to an int. "updt.sec" is
                            // stored as the update time.
                            challengeCategory.setStatus(Integer.parseInt(category.getString("sts")));
                            challengeCategory.setDefaultName(category.getString("nm"));
                            challengeCategory.setImagePath(category.getString("img"));
                            challengeCategory.setUpdateTime(category.getJSONObject("updt").getString("sec"));
                            // "http:" is prefixed to "img", so the stored path is expected to
                            // start with "//".
                            String str_url = "http:" + challengeCategory.getImagePath();
                            // Translations are read in a fixed order. The first missing language
                            // throws and skips the ones after it, and those keep only the default
                            // name.
                            try {

                                JSONObject languages = category.getJSONObject("lng");
                                challengeCategory.setNameES(languages.getJSONObject("es").getString("nm"));

                                challengeCategory.setNameRU(languages.getJSONObject("ru").getString("nm"));

                                challengeCategory.setNamePT(languages.getJSONObject("pt").getString("nm"));

                                challengeCategory.setNameHE(languages.getJSONObject("he").getString("nm"));
                            } catch (JSONException ex) {
                                // Do nothing
                            }
                            // Getting Image and convert to byte array

                            try {
                                // Downloads, crops and PNG-encodes the category image into the
                                // blob. Any failure leaves the blob unset, but the category is
                                // still inserted below.
                                InputStream in = new URL(str_url).openConnection().getInputStream();
                                Bitmap bitmap = RoundImage.GetCroppedImage(BitmapFactory
                                        .decodeStream(in));
                                in.close();
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality value of 100 has no effect.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                byte[] bArray = bos.toByteArray();
                                challengeCategory.setBlob(bArray);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Insert new category to database
                            dbAdapter.InsertNewCategory(challengeCategory);
                        }

                    } catch (JSONException e) {
                        // A malformed category stops the loop. Categories inserted before it stay
                        // in the database.
                        e.printStackTrace();
                    }
                }

                return null;
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarding is what delivers the Facebook login result to the callback registered on
        // fbConnectBtn.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // Runnable Method for bonus text animation
    Runnable bonusAnimation = new Runnable() {
        // Each run shows one pop-up for the head of bonusTypes. The container flies to the user's
        // avatar, the circle bounces, and the bonus image rises with a pop sound. When the image
        // finishes, the total is applied if this was the last bonus, and the head is removed.
        public void run() {

            // A detached fragment cannot use getResources, so the run does nothing.
            if(isAdded() == false){
                loop = 1;
            }
            if(isAdded()) {

                // Initialize all views
                final RelativeLayout bonusAnimationContainer = (RelativeLayout) view.findViewById(R.id.bonusAnimationContainer);

                final ImageView player1Img = (ImageView) view.findViewById(R.id.player1imageImg);
                final ImageView playerImg = (ImageView) view.findViewById(R.id.playerimageImg);
                final ImageView circleAnimImg = (ImageView) view.findViewById(R.id.circleAnimImg);
                final ImageView bonusTypeAnimImg = (ImageView) view.findViewById(R.id.bonusTypeAnimImg);

                // Sets the points and label for the head bonus. The Category label is a fixed
                // English string, while Time and Level come from resources.
                if(bonusTypes.size() != 0) {
                    switch (bonusTypes.get(0)) {

                        case "Time":
                            bonusPointsTxt.setText("+" + timebonus);
                            bonusTypeAnimTxt.setText(getResources().getString(R.string.BONUS_TIME));
                            break;

                        case "Category":

                            bonusPointsTxt.setText("+" + levelbonus);
                            bonusTypeAnimTxt.setText("Category");
                            break;

                        case "Level":

                            bonusPointsTxt.setText("+" + versatilitybonus);
                            bonusTypeAnimTxt.setText(getResources().getString(R.string.BONUS_LEVEL));
                            break;
                    }
                }
                // Calculate views position to determine the end point of the animation
                final int[] endPos = new int[2];
                // The end point is the avatar's screen position, moved left by half the
                // container's width and down by half its height, and it is used as translation
                // values. Any other challengeType leaves it at 0,0.
                if (challengeType.equals("Personal")) {
                    playerImg.getLocationOnScreen(endPos);
                    endPos[0] -= bonusAnimationContainer.getWidth() / 2;
                    endPos[1] += bonusAnimationContainer.getHeight() / 2;
                } else if (challengeType.equals("Friends")) {
                    player1Img.getLocationOnScreen(endPos);
                    endPos[0] -= bonusAnimationContainer.getWidth() / 2;
                    endPos[1] += bonusAnimationContainer.getHeight() / 2;
                }
                // Only on the first run, the bonus image is lowered 40 pixels so the later
                // animation can raise it back.
                if (isBonusTypeContainerTranslated == false) {
                    bonusTypeAnimImg.animate().setDuration(50).translationYBy(40);
                }
                // The circle shrinks by 0.7 of its scale here and bounces back to full size once
                // the container has moved.
                circleAnimImg.animate().scaleXBy(-0.7f).scaleYBy(-0.7f);
                // 100 ms move. Its start hides the container and its texts, and its end shows the
                // container again and starts the circle and image animations.
                bonusAnimationContainer.animate().setDuration(100).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        bonusAnimationContainer.setVisibility(View.INVISIBLE);
                        bonusPointsTxt.setVisibility(View.INVISIBLE);
                        bonusTypeAnimTxt.setVisibility(View.INVISIBLE);
                        bonusTypeAnimImg.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        bonusAnimationContainer.setVisibility(View.VISIBLE);

                        circleAnimImg.animate().setDuration(800).setInterpolator(new BounceInterpolator()).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                bonusPointsTxt.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).scaleX(1.0f).scaleY(1.0f);

                        // After 100 ms the image rises for 400 ms, by 40 pixels on the first run
                        // only. Its start makes the image visible and plays the pop sound if audio
                        // is on.
                        bonusTypeAnimImg.animate().setStartDelay(100).setDuration(400).translationYBy(isBonusTypeContainerTranslated == true ? 0 : -40).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                bonusTypeAnimImg.setVisibility(View.VISIBLE);
                                if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                    MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.popping);
                                    mPlayer.start();
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Setting the flag here keeps every later run from nudging the
                                // image again.
                                bonusTypeAnimTxt.setVisibility(View.VISIBLE);
                                isBonusTypeContainerTranslated = true;

                                // The score only changes when the head is the last queued bonus.
                                // That run adds every bonus in one go, and any bonus that is 0
                                // adds nothing. Example: bs 50, tb 10, lvb 0, vb 5 queues Time and
                                // Level. The Time run changes nothing, and the Level run shows
                                // 50+10+0+5 = 65.
                                if (bonusTypes.size() != 0) {
                                    switch (bonusTypes.get(0)) {
                                        case "Time":

                                            // Time is the last pop-up only when both the level and
                                            // versatility bonuses are zero. typeflag then decides
                                            // what is revealed.
                                            if (Integer.valueOf(levelbonus) == 0 && Integer.valueOf(versatilitybonus) == 0 && typeflag == 2) {
                                                p1totalscore = p1totalscore + Integer.valueOf(timebonus);
                                                final Handler hnd = new Handler();
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                // The shown score becomes base plus time bonus.
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                greywin.setVisibility(View.VISIBLE);
                                                badge.setVisibility(View.VISIBLE);
                                                try {

                                                    // The verdict sound plays 1000 ms after the reveal,
                                                    // depending on resultsts and only if audio is on and
                                                    // the user is still here.
                                                    if (resultsts == 1) {

                                                        if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                            Handler hnd1 = new Handler();
                                                            hnd1.postDelayed(new Runnable() {
                                                                public void run() {
                                                                    MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.youwon);
                                                                    mPlayer.start();
                                                                }
                                                            }, 1000);
                                                        }
                                                    } else if (resultsts == 2) {

                                                        if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                            Handler hnd1 = new Handler();
                                                            hnd1.postDelayed(new Runnable() {
                                                                public void run() {
                                                                    MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.youlost);
                                                                    mPlayer.start();
                                                                }
                                                            }, 1000);
                                                        }
                                                    } else if (resultsts == 0) {
                                                        if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {

                                                            Handler hnd1 = new Handler();
                                                            hnd1.postDelayed(new Runnable() {
                                                                public void run() {
                                                                    MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.tieorunknown);
                                                                    mPlayer.start();
                                                                }
                                                            }, 1000);
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    Log.e("MyResultLog2", ex.toString());
                                                    ex.printStackTrace();
                                                }
                                            } else if (Integer.valueOf(levelbonus) == 0 && Integer.valueOf(versatilitybonus) == 0 && typeflag == 3) {
                                                p1totalscore = p1totalscore + Integer.valueOf(timebonus);
                                                final Handler hnd = new Handler();
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                greywait.setVisibility(View.VISIBLE);
                                                if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                    Handler hnd1 = new Handler();
                                                    hnd1.postDelayed(new Runnable() {
                                                        public void run() {
                                                            MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.tieorunknown);
                                                            mPlayer.start();
                                                        }
                                                    }, 1000);
                                                }
                                            } else if (Integer.valueOf(levelbonus) == 0 && Integer.valueOf(versatilitybonus) == 0 && typeflag == 1) {
                                                p1totalscore = p1totalscore + Integer.valueOf(timebonus);
                                                final Handler hnd = new Handler();
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                greywelldone.setVisibility(View.VISIBLE);
                                            }
                                            break;

                                        case "Category":

                                            // Category is last when the versatility bonus is zero.
                                            // The time bonus is added first, then the level bonus,
                                            // so the text ends at base + time + level.
                                            if (Integer.valueOf(versatilitybonus) == 0 && typeflag == 2) {
                                                p1totalscore = p1totalscore + Integer.valueOf(timebonus);
                                                final Handler hnd = new Handler();
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                // The text is set twice in a row, so only the second
                                                // value, base + time + level, stays visible.
                                                p1totalscore = p1totalscore + Integer.valueOf(levelbonus);
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                greywin.setVisibility(View.VISIBLE);
                                                badge.setVisibility(View.VISIBLE);
                                                if (resultsts == 1) {

                                                    if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                        Handler hnd1 = new Handler();
                                                        hnd1.postDelayed(new Runnable() {
                                                            public void run() {
                                                                MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.youwon);
                                                                mPlayer.start();
                                                            }
                                                        }, 1000);
                                                    }
                                                } else if (resultsts == 2) {
                                                    if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                        Handler hnd1 = new Handler();
                                                        hnd1.postDelayed(new Runnable() {
                                                            public void run() {
                                                                MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.youlost);
                                                                mPlayer.start();
                                                            }
                                                        }, 1000);
                                                    }
                                                } else if (resultsts == 0) {
                                                    if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                        Handler hnd1 = new Handler();
                                                        hnd1.postDelayed(new Runnable() {
                                                            public void run() {
                                                                MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.tieorunknown);
                                                                mPlayer.start();
                                                            }
                                                        }, 1000);
                                                    }
                                                }
                                            } else if (Integer.valueOf(versatilitybonus) == 0 && typeflag == 3) {
                                                p1totalscore = p1totalscore + Integer.valueOf(timebonus);
                                                final Handler hnd = new Handler();
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                p1totalscore = p1totalscore + Integer.valueOf(levelbonus);
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                greywait.setVisibility(View.VISIBLE);
                                                if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                    Handler hnd1 = new Handler();
                                                    hnd1.postDelayed(new Runnable() {
                                                        public void run() {
                                                            MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.tieorunknown);
                                                            mPlayer.start();
                                                        }
                                                    }, 1000);
                                                }
                                            } else if (Integer.valueOf(versatilitybonus) == 0 && typeflag == 1) {
                                                p1totalscore = p1totalscore + Integer.valueOf(timebonus);
                                                final Handler hnd = new Handler();
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                p1totalscore = p1totalscore + Integer.valueOf(levelbonus);
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                greywelldone.setVisibility(View.VISIBLE);
                                            }
                                            break;

                                        case "Level":

                                            // Level is always the last queued bonus, so all three
                                            // bonuses are added here before the reveal that
                                            // matches typeflag.
                                            if ((typeflag == 2)) {
                                                p1totalscore = p1totalscore + Integer.valueOf(timebonus);
                                                final Handler hnd = new Handler();
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                p1totalscore = p1totalscore + Integer.valueOf(levelbonus);
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                // The shown score now equals p1finalscore, the value
                                                // the live verdict was decided on.
                                                p1totalscore = p1totalscore + Integer.valueOf(versatilitybonus);
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                greywin.setVisibility(View.VISIBLE);
                                                badge.setVisibility(View.VISIBLE);
                                                if (resultsts == 1) {

                                                    if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                        Handler hnd1 = new Handler();
                                                        hnd1.postDelayed(new Runnable() {
                                                            public void run() {
                                                                MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.youwon);
                                                                mPlayer.start();
                                                            }
                                                        }, 1000);
                                                    }
                                                } else if (resultsts == 2) {
                                                    if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                        Handler hnd1 = new Handler();
                                                        hnd1.postDelayed(new Runnable() {
                                                            public void run() {
                                                                MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.youlost);
                                                                mPlayer.start();
                                                            }
                                                        }, 1000);
                                                    }
                                                } else if (resultsts == 0) {
                                                    if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                        Handler hnd1 = new Handler();
                                                        hnd1.postDelayed(new Runnable() {
                                                            public void run() {
                                                                MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.tieorunknown);
                                                                mPlayer.start();
                                                            }
                                                        }, 1000);
                                                    }
                                                }
                                            } else if (typeflag == 3) {
                                                p1totalscore = p1totalscore + Integer.valueOf(timebonus);
                                                final Handler hnd = new Handler();
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                p1totalscore = p1totalscore + Integer.valueOf(levelbonus);
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                p1totalscore = p1totalscore + Integer.valueOf(versatilitybonus);
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                greywait.setVisibility(View.VISIBLE);
                                                if (settings.getString("Audio", "on").equals("on") && isOnscreen == true) {
                                                    Handler hnd1 = new Handler();
                                                    hnd1.postDelayed(new Runnable() {
                                                        public void run() {
                                                            MediaPlayer mPlayer = MediaPlayer.create(getActivity(), R.raw.tieorunknown);
                                                            mPlayer.start();
                                                        }
                                                    }, 1000);
                                                }
                                            } else if (typeflag == 1) {
                                                p1totalscore = p1totalscore + Integer.valueOf(timebonus);
                                                final Handler hnd = new Handler();
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                p1totalscore = p1totalscore + Integer.valueOf(levelbonus);
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                p1totalscore = p1totalscore + Integer.valueOf(versatilitybonus);
                                                hnd.postDelayed(new Runnable() {
                                                    public void run() {
                                                    }
                                                }, 500);
                                                playerscoreTxt.setText(p1totalscore.toString());

                                                greywelldone.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    // Removing the head lets the next scheduled run pick up the
                                    // next bonus, about 1500 ms after this run started.
                                    bonusTypes.remove(0);
                                    // With more bonuses to come, the container is hidden after 700
                                    // ms so the next pop-up starts from a hidden state.
                                    if (bonusTypes.size() != 0) {
                                        Handler handi = new Handler();
                                        handi.postDelayed(new Runnable() {
                                            public void run() {
                                                bonusAnimationContainer.setVisibility(View.INVISIBLE);
                                            }
                                        }, 700);
                                    }
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).translationX(endPos[0]).translationY(endPos[1]);
            }
        }
    };


    /**
     * Switches the app's Resources to the given language code, for example "es", so later
     * getString calls through these Resources return that language.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Changes the shared Configuration object in place, and updateConfiguration then applies
        // it with the current display metrics.
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }
}
