package com.zenrerex.trivia.Trivia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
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
import com.zenrerex.trivia.API.API_Categories;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.Legal.activity_Privacy;
import com.zenrerex.trivia.Legal.activity_Terms;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.ChallengeCategory;
import com.zenrerex.trivia.Utils.FbFriend;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.Questions;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;
import com.zenrerex.trivia.Utils.TypefaceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_Onboarding extends AppCompatActivity {

    /**
     * Counts started instances of this activity across the whole process, since it is static.
     * onStart raises it and onStop lowers it, and only when it reaches zero in onStop does the
     * pause happen: timer stopped, pause dialog shown, analytics sent.
     */
    private static int sessionDepth = 0;

    /**
     * The "UserData" preferences hold the user token, language code, audio switch and login data,
     * and they are read and written throughout. editor is reassigned from settings.edit() before
     * each batch of writes, and each batch is applied at once.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    /**
     * Built once in onCreate and reused for every pause. onStop and the timer tap show it,
     * ResumeTrivia and SaveForLater dismiss it, and onDestroy dismisses it as well so its window
     * does not outlive the activity.
     */
    AlertDialog pause_dialog;
    /**
     * Shown after the last round when UserType is "anon". It holds the terms and privacy text with
     * clickable spans, plus the login button whose callback carries out the whole account switch.
     */
    Dialog login_dialog;
    /**
     * Receives the login button's results. onActivityResult forwards every result here, which is
     * how the FacebookCallback registered in onCreate gets called.
     */
    CallbackManager callbackManager;
    TextView terms_pleaselogin;

    API_Player aPlayer;

    /**
     * Account values filled by the login callback. UserToken is still unset when it is first
     * passed to Login_POST in this activity, and it is then replaced by the token in the server's
     * reply.
     */
    String UserName;
    String UserID;
    String fbID;
    String fbToken;
    String UserToken;

    AQuery aq;
    TriviaDatabaseAdapter dbAdapter;

    LoginButton fbConnectBtn;
    /**
     * Round-cropped profile picture set from the image loader's callback after a login. It keeps
     * its earlier value until that callback runs.
     */
    Bitmap bitmap;

    /**
     * Reused by the login callback and by AsyncGetPics for each image URL they build.
     */
    URL url;

    API_Challenge aChallenge = new API_Challenge();
    /**
     * The full reply of CreatePersonalChallenge. onCreate treats a null reply, or one that has an
     * "error" key, as a failure.
     */
    JSONObject challengeResponse;
    String categoryID;

    /**
     * Translation arrays for the question, fact and name being parsed. PopulateQuestion sets each
     * one to null when the key is missing, so that getQuestionlang falls back to the default text.
     */
    JSONArray qlng, alng, nlng;
    Bitmap placeholder_bmp;

    LinearLayout topframe, resume;
    RelativeLayout main, overlay_rly;
    Button btn_nextround, btn_done, btn_results;
    ImageView headerBackground, countdownImg, badge1, badge2, badge3, badge4, badge5, answerImg1, answerImg2, answerImg3, answerImg4, answerImg5, answerImg11, answerImg22, answerImg33, answerImg44, answerImg55;
    WebView imageweb1, imageweb2, imageweb3, imageweb4, imageweb5;
    Chronometer questionTimer;
    String challengeID;
    /**
     * Fact texts of a round, in server order. During PopulateQuestion each round gets a new array,
     * which its Questions object keeps. DrawQuestion then points this field at the drawn round's
     * array, and checkAnswers searches it to turn slot texts into indexes.
     */
    String[] facts;
    String[] answeritems;
    /**
     * One entry per slot, built by checkAnswers: the index into facts, as a string, of the fact
     * the user placed in that slot. An entry stays null when the slot text matches no fact. The
     * Submit_POST calls send this array.
     */
    String[] userAnswers;
    /**
     * The expected fact text for each slot, taken from the drawn question. Entry 0 is slot
     * choice1; with three pairs, entry 1 is choice3 and entry 2 is choice4.
     */
    String[] correctanswtext;
    /**
     * answersImages is allocated empty for every parsed round, so getAnswerImage(0) returns null
     * until a loader task stores downloaded bitmaps. answersImages2 is the per-round array that
     * AsyncGetPics fills.
     */
    Bitmap[] answersImages, answersImages2;
    LinearLayout choicesLly, options1, options2;
    TextView option1, option2, option3, option4, option5, answeritem1, answeritem2, answeritem3, answeritem4, answeritem5, choice1, choice2, choice3, choice4, choice5, questiontxt;
    Animation fadeInAnimation, fadeOutAnimation, growanim, fadeoutanim;

    RelativeLayout answer1, answer2, answer3, answer4, answer5;

    /**
     * A second possible source of the rounds JSON for the image tasks; while it is null, they read
     * "rounds" from response instead.
     */
    String roundsString;
    Button feedback_btn;
    String mycountrycode;

    /**
     * Reset to zero by checkAnswers and raised by its grading steps. EndRound uses wrongAnswers to
     * decide whether to run the correction animation, and correctAnsw to pick the first round's
     * feedback text.
     */
    Integer wrongAnswers, correctAnsw;
    /**
     * The number of empty tiles among option1, option3 and option4, recomputed after each drop; on
     * the first round it selects the progress hint.
     */
    Integer draggedansw;
    String level;
    Integer frameNo;
    /**
     * elapsedRealtime at the most recent pause. ResumeTrivia moves the chronometer base forward by
     * the time that has passed since then.
     */
    Long lastPause;
    /**
     * currentQuestion indexes both questions and the JSON rounds. nmb_of_quest is the number of
     * fact/name pairs per round and sets the size of every per-round array.
     */
    Integer currentQuestion, nmb_of_quest;

    List<Questions> questions;
    /**
     * The "data" object of the challenge reply. It holds "rounds" and "id", and it is the default
     * source of rounds for the image tasks.
     */
    JSONObject response;
    /**
     * True from grading until the next DrawQuestion or DrawQuestionImages call; while it is true,
     * ResumeTrivia leaves the timer stopped.
     */
    boolean isOnResultScreen;
    /**
     * Shared by every ChoiceDragListener. Each registered row receives DRAG_STARTED for the same
     * drag, and this flag lets only the first of them play the drag sound; DRAG_ENDED clears it.
     */
    boolean onetimer;
    /**
     * Set when a pause stops the timer, and cleared by ResumeTrivia while the round is still being
     * answered. The end of the countdown checks it, so a pause during the countdown keeps the
     * timer stopped.
     */
    Boolean isPaused = false;

    List<FbFriend> invitablefriends;

    boolean isSynched;
    /**
     * Set by EndRound and cleared by Setlayout and by the timer tap's submit path. While it is
     * true, the scored round has not been sent yet.
     */
    Boolean isOnResultScreenover = false;

    /**
     * Drawable ids for a countdown: countdown_1 to countdown_27 followed by void_image, 28 entries
     * in all.
     */
    final int[] countdownFrames = {R.drawable.countdown_1, R.drawable.countdown_2,
            R.drawable.countdown_3, R.drawable.countdown_4, R.drawable.countdown_5, R.drawable.countdown_6, R.drawable.countdown_7,
            R.drawable.countdown_8, R.drawable.countdown_9, R.drawable.countdown_10, R.drawable.countdown_11, R.drawable.countdown_12,
            R.drawable.countdown_13, R.drawable.countdown_14, R.drawable.countdown_15, R.drawable.countdown_16, R.drawable.countdown_17,
            R.drawable.countdown_18, R.drawable.countdown_19, R.drawable.countdown_20, R.drawable.countdown_21, R.drawable.countdown_22,
            R.drawable.countdown_23, R.drawable.countdown_24, R.drawable.countdown_25, R.drawable.countdown_26, R.drawable.countdown_27,
            R.drawable.void_image};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in this method. The font override and the SDK setup come before any view
        // is inflated, and the challenge is created only after every view field has been looked
        // up, because the success path draws into those views right away.
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");

        // Set up before the login dialog's layout, which contains a LoginButton, is inflated
        // further down.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity__onboarding);

        // The pause dialog's view is inflated once here and the dialog is reused for every pause.
        AlertDialog.Builder pause_dialog_builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.pause_dialog, null);
        pause_dialog_builder.setView(dialogView);
        aq = new AQuery(this);
        pause_dialog = pause_dialog_builder.create();
        // verticalMargin is a fraction of the screen height, so -0.2 moves the dialog off centre
        // by a fifth of that height; the login dialog gets the same offset further down.
        pause_dialog.getWindow().getAttributes().verticalMargin = (float) -0.2;
        // The field adapter, used by the login path to recreate the tables and by SyncDB to insert
        // categories.
        dbAdapter = new TriviaDatabaseAdapter(this);

        aPlayer = new API_Player();
        settings = getSharedPreferences("UserData", MODE_PRIVATE);
        invitablefriends = new ArrayList<>();

        // Created before registerCallback further down, which needs it.
        callbackManager = CallbackManager.Factory.create();
        login_dialog = new Dialog(activity_Onboarding.this);
        login_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        login_dialog.setContentView(R.layout.pleaselogin_popup);
        // The window background is transparent, so only the popup layout's own shape shows.
        login_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView loginclose = (ImageView) login_dialog.findViewById(R.id.close_dialoglogin);
        loginclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_dialog.dismiss();
            }

        });

        login_dialog.getWindow().getAttributes().verticalMargin = (float) -0.2;
        terms_pleaselogin = (TextView) login_dialog.findViewById(R.id.txt_byclicking);
        placeholder_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_loader);

        // The string resource is parsed as HTML first, so the span offsets below count characters
        // of the rendered text, with the tags removed.
        SpannableString ss = new SpannableString(Html.fromHtml(getResources().getString(R.string.LOGIN_POPUP_MSG)));

        // Opens the terms screen. updateDrawState sets the link colour and turns off the underline
        // that ClickableSpan draws by default.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                startActivity(new Intent(getApplicationContext(), activity_Terms.class));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                int color = getResources().getColor(R.color.loginpopuplink);
                textPaint.setColor(color);
                textPaint.setUnderlineText(false);
            }
        };

        // The same styling, but opening the privacy screen.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                startActivity(new Intent(getApplicationContext(), activity_Privacy.class));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                int color = getResources().getColor(R.color.loginpopuplink);
                textPaint.setColor(color);
                textPaint.setUnderlineText(false);
            }
        };

        String lang = settings.getString("LanguageCode", "en");
        switch (lang) { // link positions of terms and privacy inside the translated popup text
            case "en":
                // The offsets include the start and exclude the end, so 44 to 64 covers 20
                // characters. Editing a translation means counting them again, and a language
                // without a case here gets plain text with no links.
                ss.setSpan(clickableSpan, 44, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(clickableSpan2, 69, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "es":
                ss.setSpan(clickableSpan, 54, 76, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(clickableSpan2, 93, 115, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "pt":
                ss.setSpan(clickableSpan, 42, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(clickableSpan2, 74, 97, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "ru":
                ss.setSpan(clickableSpan, 35, 53, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(clickableSpan2, 56, 83, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case "he":
                ss.setSpan(clickableSpan, 34, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(clickableSpan2, 58, 65, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }

        // LinkMovementMethod is what sends taps on the text to the spans' onClick.
        terms_pleaselogin.setText(ss);
        terms_pleaselogin.setMovementMethod(LinkMovementMethod.getInstance());

        fbConnectBtn = (LoginButton) login_dialog.findViewById(R.id.fblogin_button_popup);
        // The permissions are set before any click, since the button reads them when it starts the
        // login.
        fbConnectBtn.setReadPermissions("public_profile");
        fbConnectBtn.setReadPermissions("user_friends");
        fbConnectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // This listener only sends the analytics event.
        fbConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MixPanel.getInstance().track(activity_Onboarding.this.getResources().getString(R.string.eventLoginClicked));
            }
        });
        fbConnectBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Map<String, Object> props = new HashMap<>();
                props.put("LoginFinished", "success");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                login_dialog.dismiss();
                startActivity(intent);

                // The access token's user id is stored at once, because the graph request further
                // down answers later.
                AccessToken tokenObj = loginResult.getAccessToken();
                fbToken = tokenObj.getToken();
                fbID = loginResult.getAccessToken().getUserId();
                editor = settings.edit();
                editor.putString("UserFbID", fbID);
                editor.apply();

                fbConnectBtn.setVisibility(View.GONE);
                try {
                    // This reads the UserID stored before this login. The new one is written
                    // further down. The picture loads off the UI thread; until then, or if it
                    // fails, bitmap keeps its earlier value.
                    url = new URL("https://api.quizgame.example/image/user/" + settings.getString("UserID", null) + "/?width=150");
                    ImageLoader.getInstance().loadImage(url.toString(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            bitmap = RoundImage.GetCroppedImage(loadedImage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The graph reply arrives asynchronously and only overwrites the stored name and
                // id. Login_POST below does not wait for it and uses the fbID taken from the
                // access token.
                GraphRequest request = GraphRequest.newMeRequest(tokenObj, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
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
                // The language stored before this login is sent to the server, which answers with
                // the account's own language.
                String localcode = settings.getString("LanguageCode", "en");
                // Login_POST returns the server's JSON or null. A null reply shows the toast and
                // leaves the preferences and tables as they were.
                JSONObject response = aPlayer.Login_POST(fbID, fbToken, getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM), "", localcode, UserToken);
                if (response != null) {
                    try {
                        // A missing key in this block throws JSONException and skips everything
                        // after it in the block, including the table reset and SyncDB, while
                        // Device_PUT below still runs.
                        UserToken = response.getString("token");
                        JSONObject data = response.getJSONObject("data");
                        JSONObject stng = data.getJSONObject("stng");
                        JSONObject lng = stng.getJSONObject("lng");

                        // Applies the account's language to the resources, so strings loaded from
                        // this point on use it.
                        setLocale(lng.getString("code"));

                        UserID = data.getString("id");
                        JSONObject dtls = data.getJSONObject("dtls");
                        String fnm = dtls.getString("fnm");
                        String lnm = dtls.getString("lnm");

                        editor = settings.edit();
                        editor.putString("UserToken", UserToken);
                        editor.putString("UserID", UserID);
                        // Stores the server's first and last name joined by a space. The graph
                        // request writes its own "name" to the same key whenever it returns.
                        editor.putString("UserName", fnm + ' ' + lnm);
                        editor.putString("UserType", "fb");
                        // An absent or JSON-null inv_code is stored as an empty string, so the key
                        // exists after every login that gets this far.
                        if (data.has("inv_code") && !data.isNull("inv_code")) {
                            editor.putString("inviteCode", data.getString("inv_code"));
                        } else {
                            editor.putString("inviteCode", "");
                        }
                        editor.putString("LanguageCode", lng.getString("code"));
                        editor.putInt("istk", 0);
                        editor.apply();
                        // All local tables are dropped and recreated once the server has accepted
                        // the login. SyncDB below refills the categories.
                        dbAdapter.DeleteTables();
                        dbAdapter.CreateTables();
                        isSynched = settings.getBoolean("isFirstSync", false);
                        // The sync runs after the tables were recreated, so the categories
                        // come from the new account's token.
                        SyncDB();
                        if (response.has("was_invited")) {
                            if (response.getBoolean("was_invited")) {
                                // The invite event goes to both AppsFlyer and MixPanel; the
                                // MixPanel event also carries the new user's name and id.
                                AppsFlyerLib.trackEvent(activity_Onboarding.this, "FriendJoindViaFbInvite", null);
                                Map<String, Object> mixpanelProps = new HashMap<>();
                                mixpanelProps.put("friendName", fnm + ' ' + lnm);
                                mixpanelProps.put("friendId", UserID);
                                MixPanel.getInstance().track(getResources().getString(R.string.eventFriendJoindViaFbInvitation), mixpanelProps); // Friend joined via fb
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Registers the stored GoogleToken for this account using the new token. It
                    // runs whenever the server replied, even if parsing above failed.
                    aPlayer.Device_PUT(UserToken, getResources().getString(R.string.API_Player) + getResources().getString(R.string.DEVICE), settings.getString("GoogleToken", null));

                    AccessToken.getCurrentAccessToken();
                } else {
                    Toast.makeText(getApplicationContext(), "Cannot retrieve UserToken from server", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel() {
                Map<String, Object> props = new HashMap<>();
                props.put("LoginFinished", "cancel");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
            }

            @Override
            public void onError(FacebookException e) {
                Map<String, Object> props = new HashMap<>();
                props.put("LoginFinished", "failure");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
            }
        });

        // The translation scratch fields start empty; PopulateQuestion reassigns them.
        qlng = null;
        alng = null;
        nlng = null;

        // Three fact/name pairs per round. This value selects the three-pair branches of
        // Setlayout, DrawQuestion, checkAnswers and EndRound.
        nmb_of_quest = 3;
        draggedansw = 0;
        level = "easy";
        currentQuestion = 0;
        questions = new ArrayList<>();
        // A second adapter, local to onCreate and hiding the field of the same name; it is used
        // only to pick the category.
        TriviaDatabaseAdapter dbAdapter = new TriviaDatabaseAdapter(this);

        // Keeps drawing random categories until the id differs from the single excluded one; the
        // loop ends only when such a draw happens.
        categoryID = dbAdapter.GetRandomCategory();
        while (categoryID.equals("55e5791c96d8199c0300002c")) {
            categoryID = dbAdapter.GetRandomCategory();
        }

        // Despite the method name, this holds the stored language code, "en" by default, and
        // PopulateQuestion uses it to pick translations.
        mycountrycode = getCountryCode();

        resume = (LinearLayout) findViewById(R.id.btnresume);
        btn_nextround = (Button) findViewById(R.id.onboard_btn_nextround);
        btn_done = (Button) findViewById(R.id.onboard_btndone);
        btn_results = (Button) findViewById(R.id.onboard_btn_results);

        growanim = AnimationUtils.loadAnimation(this, R.anim.growanim);
        fadeoutanim = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        questiontxt = (TextView) findViewById(R.id.onboard_question);

        // option1 to option5 are the fact tiles the user drags; which of them are visible depends
        // on nmb_of_quest.
        option1 = (TextView) findViewById(R.id.onboard_option_1);
        option2 = (TextView) findViewById(R.id.onboard_option_2);
        option3 = (TextView) findViewById(R.id.onboard_option_3);
        option4 = (TextView) findViewById(R.id.onboard_option_4);
        option5 = (TextView) findViewById(R.id.onboard_option_5);

        // answer1 to answer5 are the name rows. Each one is a drop target whose child at index 4
        // is a FrameLayout holding the slot TextView.
        answer1 = (RelativeLayout) findViewById(R.id.onboard_firstAnswer);
        answer2 = (RelativeLayout) findViewById(R.id.onboard_secondAnswer);
        answer3 = (RelativeLayout) findViewById(R.id.onboard_thirdAnswer);
        answer4 = (RelativeLayout) findViewById(R.id.onboard_fourthAnswer);
        answer5 = (RelativeLayout) findViewById(R.id.onboard_fifthAnswer);

        overlay_rly = (RelativeLayout) findViewById(R.id.onboard_countdownrly);

        // The answeritem views show the names; the choice views are the slots that receive dropped
        // facts.
        answeritem1 = (TextView) findViewById(R.id.onboard_answer_1);
        answeritem2 = (TextView) findViewById(R.id.onboard_answer_2);
        answeritem3 = (TextView) findViewById(R.id.onboard_answer_3);
        answeritem4 = (TextView) findViewById(R.id.onboard_answer_4);
        answeritem5 = (TextView) findViewById(R.id.onboard_answer_5);

        choice1 = (TextView) findViewById(R.id.onboard_choice_1);
        choice2 = (TextView) findViewById(R.id.onboard_choice_2);
        choice3 = (TextView) findViewById(R.id.onboard_choice_3);
        choice4 = (TextView) findViewById(R.id.onboard_choice_4);
        choice5 = (TextView) findViewById(R.id.onboard_choice_5);

        // One right/wrong badge per slot, placed and faded in by checkAnswers.
        badge1 = (ImageView) findViewById(R.id.onboard_badge_1);
        badge2 = (ImageView) findViewById(R.id.onboard_badge_2);
        badge3 = (ImageView) findViewById(R.id.onboard_badge_3);
        badge4 = (ImageView) findViewById(R.id.onboard_badge_4);
        badge5 = (ImageView) findViewById(R.id.onboard_badge_5);

        // answerImg1 to answerImg5 show each name's picture once it has downloaded; answerImg11 to
        // answerImg55 are sized alongside them in Setlayout.
        answerImg1 = (ImageView) findViewById(R.id.onboard_image_1);
        answerImg2 = (ImageView) findViewById(R.id.onboard_image_2);
        answerImg3 = (ImageView) findViewById(R.id.onboard_image_3);
        answerImg4 = (ImageView) findViewById(R.id.onboard_image_4);
        answerImg5 = (ImageView) findViewById(R.id.onboard_image_5);

        answerImg11 = (ImageView) findViewById(R.id.onboard_image_11);
        answerImg22 = (ImageView) findViewById(R.id.onboard_image_22);
        answerImg33 = (ImageView) findViewById(R.id.onboard_image_33);
        answerImg44 = (ImageView) findViewById(R.id.onboard_image_44);
        answerImg55 = (ImageView) findViewById(R.id.onboard_image_55);

        // Each WebView shows the local placeholder page. DrawQuestion and DrawQuestionImages show
        // it while a picture is missing and hide it once the bitmap is set.
        imageweb1 = (WebView) findViewById(R.id.onboard_image_1web);
        imageweb2 = (WebView) findViewById(R.id.onboard_image_2web);
        imageweb3 = (WebView) findViewById(R.id.onboard_image_3web);
        imageweb4 = (WebView) findViewById(R.id.onboard_image_4web);
        imageweb5 = (WebView) findViewById(R.id.onboard_image_5web);

        imageweb1.loadUrl("file:///android_res/raw/placeholder.html");
        imageweb2.loadUrl("file:///android_res/raw/placeholder.html");
        imageweb3.loadUrl("file:///android_res/raw/placeholder.html");
        imageweb4.loadUrl("file:///android_res/raw/placeholder.html");
        imageweb5.loadUrl("file:///android_res/raw/placeholder.html");

        countdownImg = (ImageView) findViewById(R.id.onboard_countdownimg);
        topframe = (LinearLayout) findViewById(R.id.onboard_topframe);
        feedback_btn = (Button) findViewById(R.id.onboard_feedbackbtn);

        // Both tiles and slots can start drags, so a placed fact can be dragged again, either to
        // another slot or back to the top frame.
        option1.setOnTouchListener(new ChoiceTouchListener());
        option2.setOnTouchListener(new ChoiceTouchListener());
        option3.setOnTouchListener(new ChoiceTouchListener());
        option4.setOnTouchListener(new ChoiceTouchListener());
        option5.setOnTouchListener(new ChoiceTouchListener());

        choice1.setOnTouchListener(new ChoiceTouchListener());
        choice2.setOnTouchListener(new ChoiceTouchListener());
        choice3.setOnTouchListener(new ChoiceTouchListener());
        choice4.setOnTouchListener(new ChoiceTouchListener());
        choice5.setOnTouchListener(new ChoiceTouchListener());

        // Each row has its own listener instance. All of them receive DRAG_STARTED for every drag
        // and each keeps its own copy of the dragged text.
        answer1.setOnDragListener(new ChoiceDragListener());
        answer2.setOnDragListener(new ChoiceDragListener());
        answer3.setOnDragListener(new ChoiceDragListener());
        answer4.setOnDragListener(new ChoiceDragListener());
        answer5.setOnDragListener(new ChoiceDragListener());

        // Dropping on the top frame returns a fact to the first empty tile.
        topframe.setOnDragListener(new ChoiceDragListener2());

        headerBackground = (ImageView) findViewById(R.id.onboard_headerBackground);
        main = (RelativeLayout) findViewById(R.id.onboard_main);
        questionTimer = (Chronometer) findViewById(R.id.onboard_questionTimer);
        choicesLly = (LinearLayout) findViewById(R.id.onboard_choicesLly);

        options1 = (LinearLayout) findViewById(R.id.onboard_options1);
        options2 = (LinearLayout) findViewById(R.id.onboard_options2);
        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT > 20) {
            btn_done.setElevation(0);
        }

        // Creates the challenge with the token in preferences rather than the UserToken field,
        // which stays empty until a login happens in this activity.
        challengeResponse = aChallenge.CreatePersonalChallenge(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM), categoryID, level);
        if (challengeResponse != null && !challengeResponse.has("error")) {
            try {
                response = challengeResponse.getJSONObject("data");
                JSONArray rounds = response.getJSONArray("rounds");
                // The Questions must exist before the image tasks run, because those tasks index
                // questions by round.
                PopulateQuestion(rounds);
                // Both tasks download in the background and redraw the current round's pictures
                // when they finish. The first loads only the current round; the second loads every
                // round.
                new AsyncGetFirstPics().execute();
                new AsyncGetPics().execute();
                // challengeID is read only after parsing. If anything above throws, it stays null
                // for the calls below.
                challengeID = response.getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Accept_PUT and then Start_PUT are sent for this challenge before play begins.
            aChallenge.Accept_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ACCEPT), challengeID);

            Setlayout();

            AddHeaderListener();
            // Slots and tiles stay hidden during the countdown; MyCountdownAnimation reveals them
            // after 2700 ms.
            choicesLly.setVisibility(View.INVISIBLE);

            options1.setVisibility(View.INVISIBLE);
            options2.setVisibility(View.INVISIBLE);

            aChallenge.Start_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.START), challengeID);

            questionTimer.setClickable(true);
            frameNo = 0;
            MyCountdownAnimation();
            // DrawQuestion fills in the texts while they are still hidden, so they are ready when
            // revealed.
            DrawQuestion(currentQuestion);
        } else {
            // Failure path: nothing can be played, the error text is shown, and the activity
            // closes 3000 ms later.
            topframe.setVisibility(View.GONE);
            choicesLly.setVisibility(View.GONE);
            try {
                // With a null reply this call throws and is caught, so the screen closes without a
                // toast.
                Toast.makeText(this, challengeResponse.getString("error"), Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
            Handler hand = new Handler();
            hand.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        sessionDepth++;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the count from going below zero, even if onStop runs without a matching onStart.
        if (sessionDepth > 0)
            sessionDepth--;
        // Zero means no instance is started any more. The timer stops, lastPause is recorded for
        // ResumeTrivia, and the pause dialog is already showing when the user comes back.
        if (sessionDepth == 0) {
            lastPause = SystemClock.elapsedRealtime();
            questionTimer.stop();
            pause_dialog.show();
            isPaused = true;
            // A pause is reported only while no scored round is waiting to be submitted.
            if (!isOnResultScreenover) {
                Map<String, Object> props = new HashMap<>();
                props.put("OnboardingPaused", true);
                MixPanel.getInstance().track(getResources().getString(R.string.eventOnboardingPaused), props);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog's window does not stay attached to a destroyed activity.
        pause_dialog.dismiss();
    }

    /**
     * Tapping the timer pauses the game. A scored round is submitted first, except at round index
     * 4, in the same way as SaveForLater. The flag is then cleared, so neither SaveForLater nor
     * NextRound sends that round again.
     */
    private void AddHeaderListener() {
        questionTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnResultScreenover && currentQuestion != 4) {
                    switch (nmb_of_quest) {
                        case 3:
                            aChallenge.Submit_POST_3q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                            break;
                        case 4:
                            aChallenge.Submit_POST_4q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                            break;
                        case 5:
                            aChallenge.Submit_POST_5q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                            break;
                    }
                    // After the submit, the server is sent Start and then Pause, so both branches
                    // leave the challenge paused.
                    aChallenge.Start_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.START), challengeID);
                    aChallenge.Pause_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.PAUSE), challengeID);
                    isOnResultScreenover = false;
                } else {
                    // Nothing pending: only the pause is sent to the server.
                    aChallenge.Pause_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.PAUSE), challengeID);
                }
                // The same pause steps as onStop; lastPause feeds ResumeTrivia's base shift.
                lastPause = SystemClock.elapsedRealtime();
                questionTimer.stop();
                pause_dialog.show();
                isPaused = true;
            }
        });
    }

    /**
     * Shows the question at the given position: its text, the facts on the tiles, and the names
     * with their pictures on the rows. With three pairs, facts[0], facts[1] and facts[2] go to
     * option1, option4 and option3, and names 0, 1 and 2 go to rows 1, 3 and 4, the same row order
     * in which checkAnswers grades slots 0, 1 and 2.
     */
    private void DrawQuestion(Integer position) {
        isOnResultScreen = false;
        Questions q = questions.get(position);
        facts = q.getFacts();
        answeritems = q.getAnswersText();
        correctanswtext = q.getCorrectAnswersText();
        questiontxt.setText(q.getQuestion());

        // A missing picture means the loader tasks have not yet stored this round's images.
        // Another load starts, and when it finishes it calls DrawQuestionImages.
        if ((q.getAnswerImage(0) == null)) {
            new AsyncGetPicsForRoundASAP().execute();
        }

        if (nmb_of_quest == 3) {

            option1.setText(facts[0]);
            option4.setText(facts[1]);
            option3.setText(facts[2]);
            // When every fact is shorter than 5 characters, the tiles get the big size and the
            // slots the answer size; for example "1889", "1901" and "1912" are 4 characters each.
            // A single longer fact puts every tile and slot on the facts size.
            if (facts[0].length() < 5 && facts[1].length() < 5 && facts[2].length() < 5) {
                option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                choice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
                choice3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
                choice4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
            } else {
                option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
            }
        } else if (nmb_of_quest == 4) {

            option1.setText(facts[0]);
            option2.setText(facts[1]);
            option4.setText(facts[2]);
            option3.setText(facts[3]);
            if (facts[0].length() < 5 && facts[1].length() < 5 && facts[2].length() < 5 && facts[3].length() < 5) {
                option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                choice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
                choice2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
                choice4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
                choice3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
            } else {
                option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
            }
        } else if (nmb_of_quest == 5) {

            // The five-pair branch sets only the texts, with no size change.
            option1.setText(facts[0]);
            option2.setText(facts[1]);
            option5.setText(facts[2]);
            option4.setText(facts[3]);
            option3.setText(facts[4]);
        }

        if (nmb_of_quest == 3) {

            answeritem1.setText(answeritems[0]);
            // A missing bitmap shows the placeholder WebView in place of the ImageView. INVISIBLE
            // keeps the ImageView's space in the layout.
            if (q.getAnswerImage(0) == null) {
                answerImg1.setVisibility(View.INVISIBLE);
                imageweb1.setVisibility(View.VISIBLE);
            } else {
                imageweb1.setVisibility(View.GONE);
                answerImg1.setVisibility(View.VISIBLE);
                answerImg1.setImageBitmap(q.getAnswerImage(0));
            }

            answeritem3.setText(answeritems[1]);
            if (q.getAnswerImage(1) == null) {
                answerImg3.setVisibility(View.INVISIBLE);
                imageweb3.setVisibility(View.VISIBLE);
            } else {
                imageweb3.setVisibility(View.GONE);
                answerImg3.setVisibility(View.VISIBLE);
                answerImg3.setImageBitmap(q.getAnswerImage(1));
            }

            answeritem4.setText(answeritems[2]);
            if (q.getAnswerImage(2) == null) {
                answerImg4.setVisibility(View.INVISIBLE);
                imageweb4.setVisibility(View.VISIBLE);
            } else {
                imageweb4.setVisibility(View.GONE);
                answerImg4.setVisibility(View.VISIBLE);
                answerImg4.setImageBitmap(q.getAnswerImage(2));
            }

        } else if (nmb_of_quest == 4) {

            answeritem1.setText(answeritems[0]);
            if (q.getAnswerImage(0) == null) {
                answerImg1.setVisibility(View.INVISIBLE);
                imageweb1.setVisibility(View.VISIBLE);
            } else {
                imageweb1.setVisibility(View.GONE);
                answerImg1.setVisibility(View.VISIBLE);
                answerImg1.setImageBitmap(q.getAnswerImage(0));
            }

            answeritem2.setText(answeritems[1]);
            if (q.getAnswerImage(1) == null) {
                answerImg2.setVisibility(View.INVISIBLE);
                imageweb2.setVisibility(View.VISIBLE);
            } else {
                imageweb2.setVisibility(View.GONE);
                answerImg2.setVisibility(View.VISIBLE);
                answerImg2.setImageBitmap(q.getAnswerImage(1));
            }

            answeritem4.setText(answeritems[2]);
            if (q.getAnswerImage(2) == null) {
                answerImg4.setVisibility(View.INVISIBLE);
                imageweb4.setVisibility(View.VISIBLE);
            } else {
                imageweb4.setVisibility(View.GONE);
                answerImg4.setVisibility(View.VISIBLE);
                answerImg4.setImageBitmap(q.getAnswerImage(2));
            }

            answeritem3.setText(answeritems[3]);
            if (q.getAnswerImage(3) == null) {
                answerImg3.setVisibility(View.INVISIBLE);
                imageweb3.setVisibility(View.VISIBLE);
            } else {
                imageweb3.setVisibility(View.GONE);
                answerImg3.setVisibility(View.VISIBLE);
                answerImg3.setImageBitmap(q.getAnswerImage(3));
            }
        } else if (nmb_of_quest == 5) {

            // The five-pair branch sets the bitmaps directly, null ones included, without
            // switching to the placeholder.
            answeritem1.setText(answeritems[0]);
            answerImg1.setImageBitmap(q.getAnswerImage(0));

            answeritem2.setText(answeritems[1]);
            answerImg2.setImageBitmap(q.getAnswerImage(1));

            answeritem3.setText(answeritems[2]);
            answerImg3.setImageBitmap(q.getAnswerImage(2));

            answeritem4.setText(answeritems[3]);
            answerImg4.setImageBitmap(q.getAnswerImage(3));

            answeritem5.setText(answeritems[4]);
            answerImg5.setImageBitmap(q.getAnswerImage(4));
        }
    }

    /**
     * Turns the JSON rounds into Questions, in order: the question text from "q", facts from "a",
     * names from "n", and pairs from "s", where each entry links name index "n" to fact index "a".
     * Each text goes through getQuestionlang with the stored language code. answers maps each
     * name's text to its fact text, in insertion order.
     */
    private void PopulateQuestion(JSONArray rounds) {
        try {
            for (int i = 0; i < rounds.length(); i++) {
                Questions q = new Questions();
                // New arrays for every round. The Questions object keeps these references, so the
                // next round cannot overwrite them.
                facts = new String[nmb_of_quest];
                answersImages = new Bitmap[nmb_of_quest];
                LinkedHashMap<String, String> answers = new LinkedHashMap<>();
                JSONObject questionobj = rounds.getJSONObject(i);
                try {
                    // A round without "lng" is caught here, and the field is set to null, so
                    // getQuestionlang returns the default text rather than an earlier round's.
                    qlng = questionobj.getJSONArray("lng");
                } catch (Exception ex) {
                    qlng = null;
                    ex.printStackTrace();
                }
                // Html.fromHtml strips the markup from the default text; translations are used as
                // stored.
                String qdefaultlang = Html.fromHtml(questionobj.getString("q")).toString();

                q.setQuestion(getQuestionlang(mycountrycode, qdefaultlang, qlng));

                JSONArray aobj = questionobj.getJSONArray("a");
                // Each round must hold at least nmb_of_quest facts, names and pairs. A shortfall
                // throws, and the outer catch then stops the parsing: earlier rounds stay in
                // questions and the rest are dropped.
                for (int j = 0; j < nmb_of_quest; j++) {
                    try {
                        alng = aobj.getJSONObject(j).getJSONArray("lng");
                    } catch (Exception ex) {
                        alng = null;
                        ex.printStackTrace();
                    }
                    String adefaultlang = Html.fromHtml(aobj.getJSONObject(j).getString("a")).toString();
                    facts[j] = getQuestionlang(mycountrycode, adefaultlang, alng);
                }

                JSONArray nobj = questionobj.getJSONArray("n");
                JSONArray sobj = questionobj.getJSONArray("s");

                for (int n = 0; n < nmb_of_quest; n++) {
                    String ndefaultlang = Html.fromHtml(nobj.getJSONObject(n).getString("nm")).toString();
                    try {
                        nlng = nobj.getJSONObject(n).getJSONArray("lng");
                    } catch (Exception ex) {
                        nlng = null;
                        ex.printStackTrace();
                    }
                    String option = getQuestionlang(mycountrycode, ndefaultlang, nlng);

                    // Scans every pair for those that name this index; for example, s = [{n:"1",
                    // a:"0"}] maps the second name to facts[0].
                    for (int s = 0; s < nmb_of_quest; s++) {
                        if (Integer.parseInt(sobj.getJSONObject(s).getString("n")) == n) {
                            String previous = answers.put(Html.fromHtml(option).toString(), facts[Integer.parseInt(sobj.getJSONObject(s).getString("a"))]);
                            // A name already had a fact: put that pairing back and store this
                            // one under the name marked with "*".
                            if (previous != null) {
                                answers.put(Html.fromHtml(option).toString(), previous);
                                previous = Html.fromHtml(option).toString() + "*";
                                // A third occurrence of the same name is stored under the name
                                // with "**", since "name*" is already taken. A fourth occurrence
                                // writes to that same "**" key, replacing the third's fact.
                                if (answers.containsKey(previous)) {
                                    answers.put(previous + "*", facts[Integer.parseInt(sobj.getJSONObject(s).getString("a"))]);
                                } else {
                                    answers.put(previous, facts[Integer.parseInt(sobj.getJSONObject(s).getString("a"))]);
                                }
                            }
                        }
                    }
                }

                // The images start out as the empty array created above.
                q.setAnswerImages(answersImages);
                q.setFacts(facts);
                q.setAnswers(answers);
                questions.add(q);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the board for a new round. Because this method clears isOnResultScreenover, NextRound
     * submits before calling it. Visibility, padding and sizes are set only for three pairs; with
     * other counts, whatever layout was in place stays.
     */
    public void Setlayout() {
        btn_results.setVisibility(View.GONE);

        isOnResultScreenover = false;

        // Slots and tiles are enabled again because EndRound disables them on the first round's
        // result screen.
        choice1.setEnabled(true);
        choice3.setEnabled(true);
        choice4.setEnabled(true);

        option1.setEnabled(true);
        option3.setEnabled(true);
        option4.setEnabled(true);

        if (nmb_of_quest == 3) {
            option4.setVisibility(View.VISIBLE);
            option3.setVisibility(View.VISIBLE);
            answer4.setVisibility(View.VISIBLE);
            answer3.setVisibility(View.VISIBLE);

            option1.setVisibility(View.VISIBLE);
            answer1.setVisibility(View.VISIBLE);

            option5.setVisibility(View.GONE);
            answer5.setVisibility(View.GONE);
            option2.setVisibility(View.GONE);
            answer2.setVisibility(View.GONE);

            choice1.setEnabled(true);
            choice4.setEnabled(true);
            choice3.setEnabled(true);

            choice1.setTextColor(getResources().getColor(R.color.white));
            choice3.setTextColor(getResources().getColor(R.color.white));
            choice4.setTextColor(getResources().getColor(R.color.white));

            // getDimension already returns pixels for the screen's density, so the value is only
            // rounded: 16.0 px gives (int)(16.5) = 16.
            int size = (int) (getResources().getDimension(R.dimen.topframe_padding_4q) + 0.5f);
            topframe.setPadding(size, size, size, size);

            size = (int) (getResources().getDimension(R.dimen.question_padding_4q) + 0.5f);
            questiontxt.setPadding(size, size, size, size);
            questiontxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.question_txtsize_3q));

            size = (int) (getResources().getDimension(R.dimen.answer_marginbottom_4q) + 0.5f);
            // getDimensionPixelSize returns whole pixels, rounded from the density-scaled value.
            int height = getResources().getDimensionPixelSize(R.dimen.facts_height_4q);
            // The same LayoutParams object is given to all three rows, so they share one height
            // and one bottom margin.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answer1.getLayoutParams();
            params.setMargins(0, 0, 0, size);
            params.height = height;

            answer1.setLayoutParams(params);
            answer4.setLayoutParams(params);
            answer3.setLayoutParams(params);

            LinearLayout.LayoutParams Optionsparams = (LinearLayout.LayoutParams) option1.getLayoutParams();
            Optionsparams.height = height;
            option1.setLayoutParams(Optionsparams);
            option4.setLayoutParams(Optionsparams);
            option3.setLayoutParams(Optionsparams);

            // The pictures are square: as wide as the row is high.
            RelativeLayout.LayoutParams Imageparams1 = (RelativeLayout.LayoutParams) answerImg1.getLayoutParams();
            Imageparams1.height = height;
            Imageparams1.width = height;
            answerImg1.setLayoutParams(Imageparams1);
            answerImg4.setLayoutParams(Imageparams1);
            answerImg3.setLayoutParams(Imageparams1);

            RelativeLayout.LayoutParams Imageparams2 = (RelativeLayout.LayoutParams) answerImg11.getLayoutParams();
            Imageparams2.height = height;
            Imageparams2.width = height;
            answerImg11.setLayoutParams(Imageparams2);
            answerImg44.setLayoutParams(Imageparams2);
            answerImg33.setLayoutParams(Imageparams2);

            int margin = getResources().getDimensionPixelSize(R.dimen.question_margin_3q);
            LinearLayout.LayoutParams Questionparams = (LinearLayout.LayoutParams) questiontxt.getLayoutParams();
            Questionparams.setMargins(margin, margin, margin, margin);
            questiontxt.setLayoutParams(Questionparams);
        }

        // Tiles, slots and badges are reset whatever the number of pairs.
        option1.setBackgroundResource(R.drawable.option);
        option2.setBackgroundResource(R.drawable.option);
        option3.setBackgroundResource(R.drawable.option);
        option4.setBackgroundResource(R.drawable.option);
        option5.setBackgroundResource(R.drawable.option);

        option1.setTextColor(getResources().getColor(R.color.answertxtcolor));
        option2.setTextColor(getResources().getColor(R.color.answertxtcolor));
        option3.setTextColor(getResources().getColor(R.color.answertxtcolor));
        option4.setTextColor(getResources().getColor(R.color.answertxtcolor));
        option5.setTextColor(getResources().getColor(R.color.answertxtcolor));

        choice1.setBackgroundResource(R.drawable.choice_empty);
        choice2.setBackgroundResource(R.drawable.choice_empty);
        choice3.setBackgroundResource(R.drawable.choice_empty);
        choice4.setBackgroundResource(R.drawable.choice_empty);
        choice5.setBackgroundResource(R.drawable.choice_empty);

        // An empty slot text is what the drag code and the btn_done checks read as not filled.
        choice1.setText("");
        choice2.setText("");
        choice3.setText("");
        choice4.setText("");
        choice5.setText("");

        badge1.setVisibility(View.INVISIBLE);
        badge2.setVisibility(View.INVISIBLE);
        badge3.setVisibility(View.INVISIBLE);
        badge4.setVisibility(View.INVISIBLE);
        badge5.setVisibility(View.INVISIBLE);
    }

    /**
     * Grades the round in timed steps so the badges appear one after another: 0 ms for slot 0, 500
     * ms for slot 1, 1000 ms for slot 2, then 1500 ms and 2000 ms when there are four or five
     * pairs. The step for the last slot calls EndRound, which for three pairs is the one at 1000
     * ms. Each step compares a slot's text with correctanswtext and records in userAnswers the
     * index of the matching fact.
     */
    public void checkAnswers(View v) {
        // The timer stops at once, before any badge shows.
        questionTimer.stop();
        isOnResultScreen = true;
        // The slots are disabled so nothing can be moved while grading runs.
        choice1.setEnabled(false);
        choice2.setEnabled(false);
        choice3.setEnabled(false);
        choice4.setEnabled(false);
        choice5.setEnabled(false);
        Questions q = questions.get(currentQuestion);
        btn_done.setVisibility(View.GONE);
        // A fresh array; a slot whose text matches no fact leaves a null entry.
        userAnswers = new String[nmb_of_quest];
        Handler handler = new Handler(Looper.getMainLooper());
        // The counters are reset before the posted steps run, since all of those steps run later
        // on the main thread.
        correctAnsw = 0;
        wrongAnswers = 0;
        handler.postDelayed(new Runnable() {
            public void run() {
                if (correctanswtext[0].equals(choice1.getText().toString())) {

                    badge1.setImageResource(R.drawable.ok_whiteb);
                    int[] badge1endPosition = new int[2];
                    choice1.getLocationOnScreen(badge1endPosition);
                    // Centres the badge on the slot's top-left screen corner, then moves a correct
                    // badge 15 px lower.
                    badge1.setX(badge1endPosition[0] - badge1.getWidth() / 2);
                    badge1.setY(badge1endPosition[1] - badge1.getHeight() / 2 + 15);

                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                    badge1.startAnimation(fadeInAnimation);

                    badge1.setVisibility(View.VISIBLE);
                    correctAnsw++;

                    // Worked example: with facts {"1889","1901","1912"} and choice1 showing
                    // "1901", userAnswers[0] becomes "1".
                    for (int i = 0; i < facts.length; i++) {
                        if (choice1.getText().toString().equals(facts[i])) {
                            userAnswers[0] = String.valueOf(i);
                        }
                    }
                } else {
                    // A wrong badge on slot 0 is the one case placed without the 15 px shift.
                    badge1.setImageResource(R.drawable.wrong_whiteb);
                    int[] badge1endPosition = new int[2];
                    choice1.getLocationOnScreen(badge1endPosition);
                    badge1.setX(badge1endPosition[0] - badge1.getWidth() / 2);
                    badge1.setY(badge1endPosition[1] - badge1.getHeight() / 2);

                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                    badge1.startAnimation(fadeInAnimation);

                    badge1.setVisibility(View.VISIBLE);
                    wrongAnswers++;

                    for (int i = 0; i < facts.length; i++) {
                        if (choice1.getText().toString().equals(facts[i])) {
                            userAnswers[0] = String.valueOf(i);
                        }
                    }
                }
            }
        }, 0);
        handler.postDelayed(new Runnable() {
            public void run() {
                // With three pairs the second slot is choice3, as DrawQuestion laid it out; four
                // and five pairs use choice2.
                if (nmb_of_quest != 3) {
                    if (correctanswtext[1].equals(choice2.getText().toString())) {

                        badge2.setImageResource(R.drawable.ok_whiteb);
                        int[] badge2endPosition = new int[2];
                        choice2.getLocationOnScreen(badge2endPosition);
                        badge2.setX(badge2endPosition[0] - badge2.getWidth() / 2);
                        badge2.setY(badge2endPosition[1] - badge2.getHeight() / 2 + 15);

                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                        badge2.startAnimation(fadeInAnimation);

                        badge2.setVisibility(View.VISIBLE);
                        correctAnsw++;

                        for (int i = 0; i < facts.length; i++) {
                            if (choice2.getText().toString().equals(facts[i])) {
                                userAnswers[1] = String.valueOf(i);
                            }
                        }
                    } else {
                        badge2.setImageResource(R.drawable.wrong_whiteb);
                        int[] badge2endPosition = new int[2];
                        choice2.getLocationOnScreen(badge2endPosition);
                        badge2.setX(badge2endPosition[0] - badge2.getWidth() / 2);
                        badge2.setY(badge2endPosition[1] - badge2.getHeight() / 2 + 15);

                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                        badge2.startAnimation(fadeInAnimation);

                        badge2.setVisibility(View.VISIBLE);

                        for (int i = 0; i < facts.length; i++) {
                            if (choice2.getText().toString().equals(facts[i])) {
                                userAnswers[1] = String.valueOf(i);
                            }
                        }
                    }
                } else {
                    if (correctanswtext[1].equals(choice3.getText().toString())) {

                        badge3.setImageResource(R.drawable.ok_whiteb);
                        int[] badge3endPosition = new int[2];
                        choice3.getLocationOnScreen(badge3endPosition);
                        badge3.setX(badge3endPosition[0] - badge3.getWidth() / 2);
                        badge3.setY(badge3endPosition[1] - badge3.getHeight() / 2 + 15);

                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);

                        badge3.setVisibility(View.VISIBLE);
                        correctAnsw++;

                        for (int i = 0; i < facts.length; i++) {
                            if (choice3.getText().toString().equals(facts[i])) {
                                userAnswers[1] = String.valueOf(i);
                            }
                        }
                    } else {
                        badge3.setImageResource(R.drawable.wrong_whiteb);
                        int[] badge3endPosition = new int[2];
                        choice3.getLocationOnScreen(badge3endPosition);
                        badge3.setX(badge3endPosition[0] - badge3.getWidth() / 2);
                        badge3.setY(badge3endPosition[1] - badge3.getHeight() / 2 + 15);

                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);

                        badge3.setVisibility(View.VISIBLE);
                        wrongAnswers++;

                        for (int i = 0; i < facts.length; i++) {
                            if (choice3.getText().toString().equals(facts[i])) {
                                userAnswers[1] = String.valueOf(i);
                            }
                        }
                    }
                }
            }
        }, 500);
        handler.postDelayed(new Runnable() {
            public void run() {
                // How the third step pairs slots with expected texts: four pairs compare choice3
                // with entry 3, five pairs compare choice3 with entry 2, and three pairs compare
                // choice4 with entry 2 and end the round here.
                if (nmb_of_quest == 4) {
                    if (correctanswtext[3].equals(choice3.getText().toString())) {

                        badge3.setImageResource(R.drawable.ok_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);

                        badge3.setVisibility(View.VISIBLE);
                        correctAnsw++;

                        for (int i = 0; i < facts.length; i++) {
                            if (choice3.getText().toString().equals(facts[i])) {
                                userAnswers[2] = String.valueOf(i);
                            }
                        }
                    } else {
                        badge3.setImageResource(R.drawable.wrong_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);

                        badge3.setVisibility(View.VISIBLE);

                        for (int i = 0; i < facts.length; i++) {
                            if (choice3.getText().toString().equals(facts[i])) {
                                userAnswers[2] = String.valueOf(i);
                            }
                        }
                    }
                } else if (nmb_of_quest == 5) {
                    if (correctanswtext[2].equals(choice3.getText().toString())) {

                        badge3.setImageResource(R.drawable.ok_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);

                        badge3.setVisibility(View.VISIBLE);
                        correctAnsw++;

                        for (int i = 0; i < facts.length; i++) {
                            if (choice3.getText().toString().equals(facts[i])) {
                                userAnswers[2] = String.valueOf(i);
                            }
                        }
                    } else {
                        badge3.setImageResource(R.drawable.wrong_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);

                        badge3.setVisibility(View.VISIBLE);

                        for (int i = 0; i < facts.length; i++) {
                            if (choice3.getText().toString().equals(facts[i])) {
                                userAnswers[2] = String.valueOf(i);
                            }
                        }
                    }
                } else if (nmb_of_quest == 3) {
                    if (correctanswtext[2].equals(choice4.getText().toString())) {

                        badge4.setImageResource(R.drawable.ok_whiteb);
                        int[] badge4endPosition = new int[2];
                        choice4.getLocationOnScreen(badge4endPosition);
                        badge4.setX(badge4endPosition[0] - badge4.getWidth() / 2);
                        badge4.setY(badge4endPosition[1] - badge4.getHeight() / 2 + 15);

                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                        badge4.startAnimation(fadeInAnimation);

                        badge4.setVisibility(View.VISIBLE);
                        correctAnsw++;

                        for (int i = 0; i < facts.length; i++) {
                            if (choice4.getText().toString().equals(facts[i])) {
                                userAnswers[2] = String.valueOf(i);
                            }
                        }
                    } else {
                        badge4.setImageResource(R.drawable.wrong_whiteb);
                        int[] badge4endPosition = new int[2];
                        choice4.getLocationOnScreen(badge4endPosition);
                        badge4.setX(badge4endPosition[0] - badge4.getWidth() / 2);
                        badge4.setY(badge4endPosition[1] - badge4.getHeight() / 2 + 15);

                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                        badge4.startAnimation(fadeInAnimation);

                        badge4.setVisibility(View.VISIBLE);
                        wrongAnswers++;

                        for (int i = 0; i < facts.length; i++) {
                            if (choice4.getText().toString().equals(facts[i])) {
                                userAnswers[2] = String.valueOf(i);
                            }
                        }
                    }
                    // Runs after the third badge is set, so with three pairs EndRound sees the
                    // final counts.
                    EndRound();
                }
            }
        }, 1000);
        // The steps for the fourth and fifth slots are posted only when those slots exist.
        if (nmb_of_quest > 3) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (nmb_of_quest == 4) {
                        if (correctanswtext[2].equals(choice4.getText().toString())) {

                            badge4.setImageResource(R.drawable.ok_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                            badge4.startAnimation(fadeInAnimation);

                            badge4.setVisibility(View.VISIBLE);
                            correctAnsw++;

                            for (int i = 0; i < facts.length; i++) {
                                if (choice4.getText().toString().equals(facts[i])) {
                                    userAnswers[3] = String.valueOf(i);
                                }
                            }
                        } else {
                            badge4.setImageResource(R.drawable.wrong_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                            badge4.startAnimation(fadeInAnimation);

                            badge4.setVisibility(View.VISIBLE);

                            for (int i = 0; i < facts.length; i++) {
                                if (choice4.getText().toString().equals(facts[i])) {
                                    userAnswers[3] = String.valueOf(i);
                                }
                            }
                        }
                        // Four pairs end the round at 1500 ms.
                        EndRound();
                    } else {
                        if (correctanswtext[3].equals(choice4.getText().toString())) {

                            badge4.setImageResource(R.drawable.ok_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                            badge4.startAnimation(fadeInAnimation);

                            badge4.setVisibility(View.VISIBLE);
                            correctAnsw++;

                            for (int i = 0; i < facts.length; i++) {
                                if (choice4.getText().toString().equals(facts[i])) {
                                    userAnswers[3] = String.valueOf(i);
                                }
                            }
                        } else {
                            badge4.setImageResource(R.drawable.wrong_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                            badge4.startAnimation(fadeInAnimation);

                            badge4.setVisibility(View.VISIBLE);

                            for (int i = 0; i < facts.length; i++) {
                                if (choice4.getText().toString().equals(facts[i])) {
                                    userAnswers[3] = String.valueOf(i);
                                }
                            }
                        }
                    }
                }
            }, 1500);
            if (nmb_of_quest == 5) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (correctanswtext[4].equals(choice5.getText().toString())) {

                            badge5.setImageResource(R.drawable.ok_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                            badge5.startAnimation(fadeInAnimation);

                            badge5.setVisibility(View.VISIBLE);
                            correctAnsw++;

                            for (int i = 0; i < facts.length; i++) {
                                if (choice5.getText().toString().equals(facts[i])) {
                                    userAnswers[4] = String.valueOf(i);
                                }
                            }
                        } else {
                            badge5.setImageResource(R.drawable.wrong_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_in);
                            badge5.startAnimation(fadeInAnimation);

                            badge5.setVisibility(View.VISIBLE);

                            for (int i = 0; i < facts.length; i++) {
                                if (choice5.getText().toString().equals(facts[i])) {
                                    userAnswers[4] = String.valueOf(i);
                                }
                            }
                        }
                        // Five pairs end the round at 2000 ms.
                        EndRound();
                    }
                }, 2000);
            }
        }
    }

    /**
     * Closes the pause dialog and tells the server the challenge is running again. The timer
     * restarts only while the round is still being answered. For example, with base 1000, a pause
     * at 5000 and a resume at 8000, the base becomes 4000, so the display carries on from 4 s
     * instead of jumping to 7 s.
     */
    public void ResumeTrivia(View v) {
        pause_dialog.dismiss();
        aChallenge.Start_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.START), challengeID);
        if (!isOnResultScreen) {
            questionTimer.setBase(questionTimer.getBase() + SystemClock.elapsedRealtime() - lastPause);
            questionTimer.start();
            isPaused = false;
        }
    }

    /**
     * Submits a scored round that is still pending (except at round index 4), pauses the challenge
     * on the server, then returns to MainActivity with the "SaveOnboarding" extra and closes this
     * screen.
     */
    public void SaveForLater(View v) {
        if (isOnResultScreenover && currentQuestion != 4) {
            switch (nmb_of_quest) {
                case 3:
                    aChallenge.Submit_POST_3q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                    break;
                case 4:
                    aChallenge.Submit_POST_4q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                    break;
                case 5:
                    aChallenge.Submit_POST_5q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                    break;
            }
            aChallenge.Start_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.START), challengeID);
            aChallenge.Pause_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.PAUSE), challengeID);
        } else {
            aChallenge.Pause_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.PAUSE), challengeID);
        }
        pause_dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("SaveOnboarding", "SaveOnboarding");
        startActivity(intent);
        finish();
    }

    /**
     * Moves on to the next round: submits a pending scored round, restarts the challenge on the
     * server, resets the board, draws the next question and restarts the timer from zero.
     */
    public void NextRound(View v) {
        // A round already submitted from the timer tap is not sent again.
        if (isOnResultScreenover) {
            switch (nmb_of_quest) {
                case 3:
                    aChallenge.Submit_POST_3q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                    break;
                case 4:
                    aChallenge.Submit_POST_4q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                    break;
                case 5:
                    aChallenge.Submit_POST_5q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                    break;
            }
        }
        aChallenge.Start_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.START), challengeID);
        btn_nextround.setVisibility(View.GONE);
        topframe.setVisibility(View.VISIBLE);
        // Incremented before Setlayout and DrawQuestion, since both work on the new round.
        currentQuestion++;
        Setlayout();
        DrawQuestion(currentQuestion);
        // The base is set to now, so each round's timer starts at 0.
        questionTimer.setBase(SystemClock.elapsedRealtime());
        questionTimer.start();
        questionTimer.setClickable(true);
        main.setBackgroundColor(getResources().getColor(R.color.mainbackgroundcolor));
        option1.setEnabled(true);
        option2.setEnabled(true);
        option3.setEnabled(true);
        option4.setEnabled(true);
        option5.setEnabled(true);
        choicesLly.setVisibility(View.VISIBLE);
        options1.setVisibility(View.VISIBLE);
        options2.setVisibility(View.VISIBLE);
    }

    /**
     * Ends onboarding: sends the analytics events, stores "Onboarding" as "done" in preferences,
     * opens MainActivity and closes this screen.
     */
    public void Results(View v) {

        Map<String, Object> props = new HashMap<>();
        props.put("OnboardingPaused", false);
        MixPanel.getInstance().track(getResources().getString(R.string.eventOnboardingPaused), props);
        AppsFlyerLib.trackEvent(activity_Onboarding.this, "Onboarding", null);
        AppsFlyerLib.trackEvent(activity_Onboarding.this, getString(R.string.eventOnboardingFinished), null);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Onboarding", "done");
        editor.apply();
        Intent intent = new Intent(activity_Onboarding.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Plays the countdown overlay and, after 2700 ms, starts the timer and reveals the board.
     */
    private void MyCountdownAnimation() {
        overlay_rly.setVisibility(View.VISIBLE);
        // The cast requires the ImageView's drawable to be an AnimationDrawable.
        final AnimationDrawable animCountDown = (AnimationDrawable) countdownImg.getDrawable();
        // start is posted so it runs only after the view has been laid out and attached.
        countdownImg.post(new Runnable() {
            public void run() {
                animCountDown.start();
            }
        });
        countdownImg.postDelayed(new Runnable() {
            public void run() {
                // A pause during the countdown, whether from onStop or the timer tap, leaves the
                // timer stopped; ResumeTrivia starts it later.
                if (!isPaused) {
                    questionTimer.setBase(SystemClock.elapsedRealtime());
                    questionTimer.start();
                }
                // The start hint appears together with the board.
                feedback_btn.setText(getResources().getString(R.string.ONBOARDING_START));
                feedback_btn.setVisibility(View.VISIBLE);
                feedback_btn.startAnimation(growanim);
                questionTimer.setVisibility(View.VISIBLE);
                questionTimer.setClickable(true);
                // The background colour is reset and the tiles enabled, the same as at the start
                // of every later round.
                main.setBackgroundColor(getResources().getColor(R.color.mainbackgroundcolor));
                option1.setEnabled(true);
                option2.setEnabled(true);
                option3.setEnabled(true);
                option4.setEnabled(true);
                option5.setEnabled(true);
                choicesLly.setVisibility(View.VISIBLE);
                options1.setVisibility(View.VISIBLE);
                options2.setVisibility(View.VISIBLE);
                overlay_rly.setVisibility(View.GONE);
                countdownImg.setImageDrawable(null);
            }
        }, 2700);
    }

    /**
     * Shows the round's outcome. With three pairs and at least one mistake, each misplaced fact
     * first flies to its right slot at 1000 ms, and the result state follows at 1500 ms; otherwise
     * the result state comes at 1000 ms. The result state sets the next-round label, shows the
     * first round's feedback and, on the last round, submits and offers the results button and the
     * login.
     */
    public void EndRound() {
        // This marks the round as scored. SaveForLater, the timer tap and NextRound check it to
        // decide whether the round still has to be submitted.
        isOnResultScreenover = true;
        // Clicks are blocked until the correction animations end; the other branch lifts the block
        // in its 1000 ms step.
        btn_nextround.setClickable(false);
        // Only the three-pair layout has correction animations; there, slot 0 is choice1, slot 1
        // is choice3 and slot 2 is choice4.
        if (nmb_of_quest == 3 && wrongAnswers != 0) {

            Handler handleranim = new Handler(Looper.getMainLooper());
            handleranim.postDelayed(new Runnable() {

                public void run() {

                    // For each wrongly filled slot, the slot that expects its text is found; for
                    // example, choice1 holding correctanswtext[1] moves to choice3. A slot whose
                    // text matches no expected entry stays where it is.
                    if (!correctanswtext[0].equals(choice1.getText().toString())) {
                        if (correctanswtext[1].equals(choice1.getText().toString())) {
                            final String firstText = choice1.getText().toString();

                            int[] startPosition = new int[2];
                            final int[] endPosition = new int[2];
                            final TextView rightchoice = choice3;
                            choice1.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            // The start and end are screen positions, each moved down by the
                            // source slot's height, and they are used directly as the
                            // TranslateAnimation's from and to deltas.
                            startPosition[1] += choice1.getHeight();
                            endPosition[1] += choice1.getHeight();

                            // Each source slot has its own shadow view (1 for choice1, 2 for
                            // choice3, 3 for choice4), so up to three moves can run at the same
                            // time.
                            final Animation translateAnimation = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            translateAnimation.setDuration(500);

                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    // When the move starts, the source slot empties and its badge
                                    // switches to the ok image.
                                    choice1.setText("");
                                    choice1.setBackgroundResource(R.drawable.choice_empty);

                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_out);
                                    badge1.startAnimation(fadeOutAnimation);
                                    badge1.setVisibility(View.INVISIBLE);
                                    badge1.setImageResource(R.drawable.ok_whiteb);

                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_inlong);
                                    badge1.startAnimation(fadeInAnimation);

                                    badge1.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // When the move ends, the target slot shows the fact in green
                                    // on the correct background, and the next-round and results
                                    // buttons become clickable again.
                                    rightchoice.setText(firstText);
                                    rightchoice.setTextColor(getResources().getColor(R.color.learn_green));
                                    rightchoice.setBackgroundResource(R.drawable.choice_correct);
                                    btn_nextround.setClickable(true);
                                    btn_results.setClickable(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            // The shadow copy takes the fact text and the source slot's width
                            // before it is animated.
                            TextView shadowTxt = (TextView) findViewById(R.id.onboard_shadowTxt1);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams shadowTxtParams = shadowTxt.getLayoutParams();
                            shadowTxtParams.width = choice1.getWidth();
                            shadowTxt.setLayoutParams(shadowTxtParams);

                            ImageView shadowImg = (ImageView) findViewById(R.id.onboard_shadowImg1);
                            ViewGroup.LayoutParams shadowImgParams = shadowImg.getLayoutParams();
                            shadowImgParams.width = choice1.getWidth();
                            shadowImg.setLayoutParams(shadowImgParams);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.onboard_dragElemShadow1);
                            draggedElem.startAnimation(translateAnimation);
                        } else if (correctanswtext[2].equals(choice1.getText().toString())) {
                            final String firstText = choice1.getText().toString();

                            int[] startPosition = new int[2];
                            final int[] endPosition = new int[2];
                            final TextView rightchoice = choice4;
                            choice1.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice1.getHeight();
                            endPosition[1] += choice1.getHeight();

                            final Animation translateAnimation = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            translateAnimation.setDuration(500);

                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    choice1.setText("");
                                    choice1.setBackgroundResource(R.drawable.choice_empty);

                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_out);
                                    badge1.startAnimation(fadeOutAnimation);
                                    badge1.setVisibility(View.INVISIBLE);
                                    badge1.setImageResource(R.drawable.ok_whiteb);

                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_inlong);
                                    badge1.startAnimation(fadeInAnimation);

                                    badge1.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    rightchoice.setText(firstText);
                                    rightchoice.setTextColor(getResources().getColor(R.color.learn_green));
                                    rightchoice.setBackgroundResource(R.drawable.choice_correct);
                                    btn_nextround.setClickable(true);
                                    btn_results.setClickable(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            TextView shadowTxt = (TextView) findViewById(R.id.onboard_shadowTxt1);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams shadowTxtParams = shadowTxt.getLayoutParams();
                            shadowTxtParams.width = choice1.getWidth();
                            shadowTxt.setLayoutParams(shadowTxtParams);

                            ImageView shadowImg = (ImageView) findViewById(R.id.onboard_shadowImg1);
                            ViewGroup.LayoutParams shadowImgParams = shadowImg.getLayoutParams();
                            shadowImgParams.width = choice1.getWidth();
                            shadowImg.setLayoutParams(shadowImgParams);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.onboard_dragElemShadow1);
                            draggedElem.startAnimation(translateAnimation);
                        }
                    }
                    // The same for choice3: text expected in slot 0 goes to choice1 and text
                    // expected in slot 2 goes to choice4, using shadow view 2.
                    if (!correctanswtext[1].equals(choice3.getText().toString())) {
                        if (correctanswtext[0].equals(choice3.getText().toString())) {
                            final String firstText = choice3.getText().toString();

                            int[] startPosition = new int[2];
                            final int[] endPosition = new int[2];
                            final TextView rightchoice = choice1;
                            choice3.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice3.getHeight();
                            endPosition[1] += choice3.getHeight();

                            final Animation translateAnimation = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            translateAnimation.setDuration(500);

                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    choice3.setText("");
                                    choice3.setBackgroundResource(R.drawable.choice_empty);

                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_out);
                                    badge3.startAnimation(fadeOutAnimation);
                                    badge3.setVisibility(View.INVISIBLE);
                                    badge3.setImageResource(R.drawable.ok_whiteb);

                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_inlong);
                                    badge3.startAnimation(fadeInAnimation);

                                    badge3.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    rightchoice.setText(firstText);
                                    rightchoice.setTextColor(getResources().getColor(R.color.learn_green));
                                    rightchoice.setBackgroundResource(R.drawable.choice_correct);
                                    btn_nextround.setClickable(true);
                                    btn_results.setClickable(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            TextView shadowTxt = (TextView) findViewById(R.id.onboard_shadowTxt2);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams shadowTxtParams = shadowTxt.getLayoutParams();
                            shadowTxtParams.width = choice3.getWidth();
                            shadowTxt.setLayoutParams(shadowTxtParams);

                            ImageView shadowImg = (ImageView) findViewById(R.id.onboard_shadowImg2);
                            ViewGroup.LayoutParams shadowImgParams = shadowImg.getLayoutParams();
                            shadowImgParams.width = choice3.getWidth();
                            shadowImg.setLayoutParams(shadowImgParams);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.onboard_dragElemShadow2);
                            draggedElem.startAnimation(translateAnimation);
                        } else if (correctanswtext[2].equals(choice3.getText().toString())) {
                            final String firstText = choice3.getText().toString();

                            int[] startPosition = new int[2];
                            final int[] endPosition = new int[2];
                            final TextView rightchoice = choice4;
                            choice3.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice3.getHeight();
                            endPosition[1] += choice3.getHeight();

                            final Animation translateAnimation = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            translateAnimation.setDuration(500);

                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    choice3.setText("");
                                    choice3.setBackgroundResource(R.drawable.choice_empty);

                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_out);
                                    badge3.startAnimation(fadeOutAnimation);
                                    badge3.setVisibility(View.INVISIBLE);
                                    badge3.setImageResource(R.drawable.ok_whiteb);

                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_inlong);
                                    badge3.startAnimation(fadeInAnimation);

                                    badge3.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    rightchoice.setText(firstText);
                                    rightchoice.setTextColor(getResources().getColor(R.color.learn_green));
                                    rightchoice.setBackgroundResource(R.drawable.choice_correct);
                                    btn_nextround.setClickable(true);
                                    btn_results.setClickable(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            TextView shadowTxt = (TextView) findViewById(R.id.onboard_shadowTxt2);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams shadowTxtParams = shadowTxt.getLayoutParams();
                            shadowTxtParams.width = choice3.getWidth();
                            shadowTxt.setLayoutParams(shadowTxtParams);

                            ImageView shadowImg = (ImageView) findViewById(R.id.onboard_shadowImg2);
                            ViewGroup.LayoutParams shadowImgParams = shadowImg.getLayoutParams();
                            shadowImgParams.width = choice3.getWidth();
                            shadowImg.setLayoutParams(shadowImgParams);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.onboard_dragElemShadow2);
                            draggedElem.startAnimation(translateAnimation);
                        }
                    }

                    // The same for choice4: slot 0 text goes to choice1 and slot 1 text goes to
                    // choice3, using shadow view 3.
                    if (!correctanswtext[2].equals(choice4.getText().toString())) {
                        if (correctanswtext[0].equals(choice4.getText().toString())) {
                            final String firstText = choice4.getText().toString();

                            int[] startPosition = new int[2];
                            final int[] endPosition = new int[2];
                            final TextView rightchoice = choice1;
                            choice4.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice4.getHeight();
                            endPosition[1] += choice4.getHeight();

                            final Animation translateAnimation = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            translateAnimation.setDuration(500);

                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    choice4.setText("");
                                    choice4.setBackgroundResource(R.drawable.choice_empty);

                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_out);
                                    badge4.startAnimation(fadeOutAnimation);
                                    badge4.setVisibility(View.INVISIBLE);
                                    badge4.setImageResource(R.drawable.ok_whiteb);

                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_inlong);
                                    badge4.startAnimation(fadeInAnimation);

                                    badge4.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    rightchoice.setText(firstText);
                                    rightchoice.setTextColor(getResources().getColor(R.color.learn_green));
                                    rightchoice.setBackgroundResource(R.drawable.choice_correct);
                                    btn_nextround.setClickable(true);
                                    btn_results.setClickable(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            TextView shadowTxt = (TextView) findViewById(R.id.onboard_shadowTxt3);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams shadowTxtParams = shadowTxt.getLayoutParams();
                            shadowTxtParams.width = choice4.getWidth();
                            shadowTxt.setLayoutParams(shadowTxtParams);

                            ImageView shadowImg = (ImageView) findViewById(R.id.onboard_shadowImg3);
                            ViewGroup.LayoutParams shadowImgParams = shadowImg.getLayoutParams();
                            shadowImgParams.width = choice4.getWidth();
                            shadowImg.setLayoutParams(shadowImgParams);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.onboard_dragElemShadow3);
                            draggedElem.startAnimation(translateAnimation);
                        } else if (correctanswtext[1].equals(choice4.getText().toString())) {
                            final String firstText = choice4.getText().toString();

                            int[] startPosition = new int[2];
                            final int[] endPosition = new int[2];
                            final TextView rightchoice = choice3;
                            choice4.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice4.getHeight();
                            endPosition[1] += choice4.getHeight();

                            final Animation translateAnimation = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            translateAnimation.setDuration(500);

                            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    choice4.setText("");
                                    choice4.setBackgroundResource(R.drawable.choice_empty);

                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_out);
                                    badge4.startAnimation(fadeOutAnimation);
                                    badge4.setVisibility(View.INVISIBLE);
                                    badge4.setImageResource(R.drawable.ok_whiteb);

                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Onboarding.this, R.anim.fade_inlong);
                                    badge4.startAnimation(fadeInAnimation);

                                    badge4.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    rightchoice.setText(firstText);
                                    rightchoice.setTextColor(getResources().getColor(R.color.learn_green));
                                    rightchoice.setBackgroundResource(R.drawable.choice_correct);
                                    btn_nextround.setClickable(true);
                                    btn_results.setClickable(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            TextView shadowTxt = (TextView) findViewById(R.id.onboard_shadowTxt3);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams shadowTxtParams = shadowTxt.getLayoutParams();
                            shadowTxtParams.width = choice4.getWidth();
                            shadowTxt.setLayoutParams(shadowTxtParams);

                            ImageView shadowImg = (ImageView) findViewById(R.id.onboard_shadowImg3);
                            ViewGroup.LayoutParams shadowImgParams = shadowImg.getLayoutParams();
                            shadowImgParams.width = choice4.getWidth();
                            shadowImg.setLayoutParams(shadowImgParams);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.onboard_dragElemShadow3);
                            draggedElem.startAnimation(translateAnimation);
                        }
                    }
                }
            }, 1000);
            // The result state comes 1500 ms after the round ends, following the corrections.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The label number is currentQuestion + 2, the next round counted from 1;
                    // after round index 0 it reads 2.
                    final Integer nextround = currentQuestion + 2;
                    // On the first round the button waits for the feedback to fade: 3000 ms plus
                    // 500 ms.
                    if (currentQuestion != 0) {
                        btn_nextround.setVisibility(View.VISIBLE);
                    }
                    String nxtrnd = getResources().getString(R.string.GAME_NEXTROUND);
                    nxtrnd = nxtrnd.replace("[#ROUND#]", nextround.toString());

                    btn_nextround.setText(nxtrnd);
                    isOnResultScreen = true;
                    if (currentQuestion == 0) {
                        // First-round feedback by number correct. Each message grows in, fades
                        // after 3000 ms, and 500 ms later gives way to the next-round button.
                        // Tiles and slots are disabled so nothing can be dragged on the result
                        // screen.
                        switch (correctAnsw) {
                            case 0:
                                feedback_btn.setText(getResources().getString(R.string.ONBOARDING_ALLINCORRECT));
                                feedback_btn.setVisibility(View.VISIBLE);
                                feedback_btn.startAnimation(growanim);
                                Handler hand = new Handler();
                                hand.postDelayed(new Runnable() {
                                    public void run() {
                                        feedback_btn.startAnimation(fadeoutanim);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                feedback_btn.setVisibility(View.GONE);
                                                btn_nextround.setVisibility(View.VISIBLE);
                                            }
                                        }, 500);
                                    }
                                }, 3000);
                                choice1.setEnabled(false);
                                choice3.setEnabled(false);
                                choice4.setEnabled(false);
                                option1.setEnabled(false);
                                option3.setEnabled(false);
                                option4.setEnabled(false);
                                break;
                            case 1:
                                feedback_btn.setText(getResources().getString(R.string.ONBOARDING_MAXTWOCORRECT));
                                feedback_btn.setVisibility(View.VISIBLE);
                                feedback_btn.startAnimation(growanim);
                                Handler hand2 = new Handler();
                                hand2.postDelayed(new Runnable() {
                                    public void run() {
                                        feedback_btn.startAnimation(fadeoutanim);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                feedback_btn.setVisibility(View.GONE);
                                                btn_nextround.setVisibility(View.VISIBLE);
                                            }
                                        }, 500);
                                    }
                                }, 3000);
                                choice1.setEnabled(false);
                                choice3.setEnabled(false);
                                choice4.setEnabled(false);
                                option1.setEnabled(false);
                                option3.setEnabled(false);
                                option4.setEnabled(false);
                                break;
                            case 2:
                                // The placeholders are filled with fixed values, reading as 2 of
                                // 3.
                                String welldone = getResources().getString(R.string.ONBOARDING_MINTHREECORRECT).replace("[#NUMBER#]", "2").replace("[#MAXNUMBER#]", "3");
                                feedback_btn.setText(welldone);
                                feedback_btn.setVisibility(View.VISIBLE);
                                feedback_btn.startAnimation(growanim);
                                Handler hand3 = new Handler();
                                hand3.postDelayed(new Runnable() {
                                    public void run() {
                                        feedback_btn.startAnimation(fadeoutanim);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                feedback_btn.setVisibility(View.GONE);
                                                btn_nextround.setVisibility(View.VISIBLE);
                                            }
                                        }, 500);
                                    }
                                }, 3000);
                                choice1.setEnabled(false);
                                choice3.setEnabled(false);
                                choice4.setEnabled(false);
                                option1.setEnabled(false);
                                option3.setEnabled(false);
                                option4.setEnabled(false);
                                break;
                            case 3:
                                feedback_btn.setText(getResources().getString(R.string.ONBOARDING_ALLCORRECT));
                                feedback_btn.setVisibility(View.VISIBLE);
                                feedback_btn.startAnimation(growanim);
                                Handler hand4 = new Handler();
                                hand4.postDelayed(new Runnable() {
                                    public void run() {
                                        feedback_btn.startAnimation(fadeoutanim);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                feedback_btn.setVisibility(View.GONE);
                                                btn_nextround.setVisibility(View.VISIBLE);
                                            }
                                        }, 500);
                                    }
                                }, 3000);
                                choice1.setEnabled(false);
                                choice3.setEnabled(false);
                                choice4.setEnabled(false);
                                option1.setEnabled(false);
                                option3.setEnabled(false);
                                option4.setEnabled(false);
                                break;
                        }
                    }
                    // On the last round the answers are submitted here rather than by NextRound.
                    // The results button replaces the next-round button, and anonymous users get
                    // the login dialog.
                    if (currentQuestion == questions.size() - 1) {

                        switch (nmb_of_quest) {
                            case 3:
                                aChallenge.Submit_POST_3q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                                break;
                            case 4:
                                aChallenge.Submit_POST_4q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                                break;
                            case 5:
                                aChallenge.Submit_POST_5q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                                break;
                        }
                        btn_nextround.setVisibility(View.GONE);
                        btn_results.setVisibility(View.VISIBLE);
                        // Only a UserType of "anon" opens the login dialog; the login callback
                        // writes "fb" to the same key.
                        if (settings.getString("UserType", null).equals("anon")) {
                            login_dialog.show();
                        }
                    }
                }
            }, 1500);
        } else {
            // There are no corrections to animate, so the result state comes after 1000 ms.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    final Integer nextround = currentQuestion + 2;
                    if (currentQuestion != 0) {
                        btn_nextround.setVisibility(View.VISIBLE);
                    }
                    // The first round's button shows after its feedback, clickable as the others.
                    btn_nextround.setClickable(true);
                    String nxtrnd = getResources().getString(R.string.GAME_NEXTROUND);
                    nxtrnd = nxtrnd.replace("[#ROUND#]", nextround.toString());

                    btn_nextround.setText(nxtrnd);
                    isOnResultScreen = true;
                    if (currentQuestion == 0) {
                        switch (correctAnsw) {
                            case 0:
                                feedback_btn.setText(getResources().getString(R.string.ONBOARDING_ALLINCORRECT));
                                feedback_btn.setVisibility(View.VISIBLE);
                                feedback_btn.startAnimation(growanim);
                                Handler hand = new Handler();
                                hand.postDelayed(new Runnable() {
                                    public void run() {
                                        feedback_btn.startAnimation(fadeoutanim);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                feedback_btn.setVisibility(View.GONE);
                                                btn_nextround.setVisibility(View.VISIBLE);
                                            }
                                        }, 500);
                                    }
                                }, 3000);
                                choice1.setEnabled(false);
                                choice3.setEnabled(false);
                                choice4.setEnabled(false);
                                option1.setEnabled(false);
                                option3.setEnabled(false);
                                option4.setEnabled(false);
                                break;
                            case 1:
                                feedback_btn.setText(getResources().getString(R.string.ONBOARDING_MAXTWOCORRECT));
                                feedback_btn.setVisibility(View.VISIBLE);
                                feedback_btn.startAnimation(growanim);
                                Handler hand2 = new Handler();
                                hand2.postDelayed(new Runnable() {
                                    public void run() {
                                        feedback_btn.startAnimation(fadeoutanim);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                feedback_btn.setVisibility(View.GONE);
                                                btn_nextround.setVisibility(View.VISIBLE);
                                            }
                                        }, 500);
                                    }
                                }, 3000);
                                choice1.setEnabled(false);
                                choice3.setEnabled(false);
                                choice4.setEnabled(false);
                                option1.setEnabled(false);
                                option3.setEnabled(false);
                                option4.setEnabled(false);
                                break;
                            case 2:
                                String welldone = getResources().getString(R.string.ONBOARDING_MINTHREECORRECT).replace("[#NUMBER#]", "2").replace("[#MAXNUMBER#]", "3");
                                feedback_btn.setText(welldone);
                                feedback_btn.setVisibility(View.VISIBLE);
                                feedback_btn.startAnimation(growanim);
                                Handler hand3 = new Handler();
                                hand3.postDelayed(new Runnable() {
                                    public void run() {
                                        feedback_btn.startAnimation(fadeoutanim);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                feedback_btn.setVisibility(View.GONE);
                                                btn_nextround.setVisibility(View.VISIBLE);
                                            }
                                        }, 500);
                                    }
                                }, 3000);
                                choice1.setEnabled(false);
                                choice3.setEnabled(false);
                                choice4.setEnabled(false);
                                option1.setEnabled(false);
                                option3.setEnabled(false);
                                option4.setEnabled(false);
                                break;
                            case 3:
                                feedback_btn.setText(getResources().getString(R.string.ONBOARDING_ALLCORRECT));
                                feedback_btn.setVisibility(View.VISIBLE);
                                feedback_btn.startAnimation(growanim);
                                Handler hand4 = new Handler();
                                hand4.postDelayed(new Runnable() {
                                    public void run() {
                                        feedback_btn.startAnimation(fadeoutanim);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                feedback_btn.setVisibility(View.GONE);
                                                btn_nextround.setVisibility(View.VISIBLE);
                                            }
                                        }, 500);
                                    }
                                }, 3000);
                                choice1.setEnabled(false);
                                choice3.setEnabled(false);
                                choice4.setEnabled(false);
                                option1.setEnabled(false);
                                option3.setEnabled(false);
                                option4.setEnabled(false);
                                break;
                        }
                    }
                    if (currentQuestion == questions.size() - 1) {
                        switch (nmb_of_quest) {
                            case 3:
                                aChallenge.Submit_POST_3q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                                break;
                            case 4:
                                aChallenge.Submit_POST_4q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                                break;
                            case 5:
                                aChallenge.Submit_POST_5q(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.SUBMIT), userAnswers, challengeID);
                                break;
                        }
                        btn_nextround.setVisibility(View.GONE);
                        btn_results.setVisibility(View.VISIBLE);

                        if (settings.getString("UserType", null).equals("anon")) {
                            login_dialog.show();
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Returns the translation for the language code from lngObject, or defaultName if there is
     * none. Each array element may hold an object under the lowercased code with an "nm" text, and
     * the last non-empty one wins. For example, code "ES" with [{"es":{"nm":"Hola"}}] gives
     * "Hola"; an empty "nm", a missing code or an empty array keep the default.
     */
    public String getQuestionlang(String mycountrycode, String defaultName, JSONArray lngObject) {
        String correctlang = "";
        // A null array throws on length() and is caught, so the default comes back. An error
        // partway through the scan also returns the default, even if a match was found before it.
        try {
            if (lngObject.length() != 0) {
                for (int i = 0; i < lngObject.length(); i++) {
                    JSONObject current = lngObject.getJSONObject(i);

                    if (current.has(mycountrycode.toLowerCase())) {
                        JSONObject thislang = current.getJSONObject(mycountrycode.toLowerCase());
                        if (thislang.getString("nm").length() != 0) {
                            correctlang = thislang.getString("nm");
                        }
                    }
                }
                if (!correctlang.isEmpty()) {
                    defaultName = correctlang;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defaultName;
    }

    /**
     * Returns the stored language code, not a country; the default is "en".
     */
    public String getCountryCode() {
        return settings.getString("LanguageCode", "en");
    }

    /**
     * Refreshes friends and then, in the background, reloads the categories from the server into
     * the local table. It is called right after the tables are recreated, so each fetched category
     * goes into an empty table.
     */
    private void SyncDB() {
        FbFriendsWrapper.FetchFriends(this);
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                API_Categories aCategories = new API_Categories();
                // The token is read from preferences when the task runs, so it is the one the
                // login has just stored.
                SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
                JSONObject response = aCategories.GETCategories(settings.getString("UserToken", null), getResources().getString(R.string.API_Categories));
                if (response != null) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            ChallengeCategory challengeCategory = new ChallengeCategory();
                            JSONObject category = data.getJSONObject(i);
                            challengeCategory.setCategoryId(category.getString("id"));
                            // The status arrives as a string and is parsed to an int.
                            challengeCategory.setStatus(Integer.parseInt(category.getString("sts")));
                            challengeCategory.setDefaultName(category.getString("nm"));
                            challengeCategory.setImagePath(category.getString("img"));
                            challengeCategory.setUpdateTime(category.getJSONObject("updt").getString("sec"));
                            // Image paths come without a scheme, so "http:" is added in front.
                            final String str_url = "http:" + challengeCategory.getImagePath();
                            try {
                                // Translations are optional. A missing language stops the block at
                                // that point: names set before it are kept and later ones stay
                                // unset.
                                JSONObject languages = category.getJSONObject("lng");
                                challengeCategory.setNameES(languages.getJSONObject("es").getString("nm"));
                                challengeCategory.setNameRU(languages.getJSONObject("ru").getString("nm"));
                                challengeCategory.setNamePT(languages.getJSONObject("pt").getString("nm"));
                                challengeCategory.setNameHE(languages.getJSONObject("he").getString("nm"));
                            } catch (JSONException j) {
                                // No translations
                            }
                            try {
                                // The picture is downloaded, cropped round and stored as PNG
                                // bytes; PNG is lossless, so the quality value of 100 has no
                                // effect. A failed download leaves the blob unset, and the
                                // category is still inserted.
                                InputStream in = new URL(str_url).openConnection().getInputStream();
                                Bitmap bitmap = BitmapFactory.decodeStream(in);
                                in.close();
                                bitmap = RoundImage.GetCroppedImage(bitmap);
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                byte[] bArray = bos.toByteArray();
                                challengeCategory.setBlob(bArray);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            // Inserted whether or not the translations and the image were found.
                            dbAdapter.InsertNewCategory(challengeCategory);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Returns 0 when there was a reply and 1 when there was none; onPostExecute
                    // does nothing with the value.
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
            }
        }.execute();
    }

    /**
     * Refreshes only the pictures of the question at the given position, using the same row
     * mapping as DrawQuestion. The loader tasks call it from onPostExecute, on the main thread.
     */
    private void DrawQuestionImages(Integer position) {
        isOnResultScreen = false;
        Questions q = questions.get(position);
        // If pictures are still missing, another load starts, and when that load finishes it calls
        // this method again; loads therefore repeat until the round has its images.
        if ((q.getAnswerImage(0) == null)) {
            new AsyncGetPicsForRoundASAP().execute();
        }

        if (nmb_of_quest == 3) {
            if ((q.getAnswerImage(0) == null)) {
                answerImg1.setVisibility(View.INVISIBLE);
                imageweb1.setVisibility(View.VISIBLE);
            } else {
                imageweb1.setVisibility(View.GONE);
                answerImg1.setVisibility(View.VISIBLE);
                answerImg1.setImageBitmap(q.getAnswerImage(0));
            }

            if ((q.getAnswerImage(1) == null)) {
                answerImg3.setVisibility(View.INVISIBLE);
                imageweb3.setVisibility(View.VISIBLE);
            } else {
                imageweb3.setVisibility(View.GONE);
                answerImg3.setVisibility(View.VISIBLE);
                answerImg3.setImageBitmap(q.getAnswerImage(1));
            }

            if ((q.getAnswerImage(2) == null)) {
                answerImg4.setVisibility(View.INVISIBLE);
                imageweb4.setVisibility(View.VISIBLE);
            } else {
                imageweb4.setVisibility(View.GONE);
                answerImg4.setVisibility(View.VISIBLE);
                answerImg4.setImageBitmap(q.getAnswerImage(2));
            }
        } else if (nmb_of_quest == 4) {
            if ((q.getAnswerImage(0) == null)) {
                answerImg1.setVisibility(View.INVISIBLE);
                imageweb1.setVisibility(View.VISIBLE);
            } else {
                imageweb1.setVisibility(View.GONE);
                answerImg1.setVisibility(View.VISIBLE);
                answerImg1.setImageBitmap(q.getAnswerImage(0));
            }

            if ((q.getAnswerImage(1) == null)) {
                answerImg2.setVisibility(View.INVISIBLE);
                imageweb2.setVisibility(View.VISIBLE);
            } else {
                imageweb2.setVisibility(View.GONE);
                answerImg2.setVisibility(View.VISIBLE);
                answerImg2.setImageBitmap(q.getAnswerImage(1));
            }

            if ((q.getAnswerImage(2) == null)) {
                answerImg4.setVisibility(View.INVISIBLE);
                imageweb4.setVisibility(View.VISIBLE);
            } else {
                imageweb4.setVisibility(View.GONE);
                answerImg4.setVisibility(View.VISIBLE);
                answerImg4.setImageBitmap(q.getAnswerImage(2));
            }
            if ((q.getAnswerImage(3) == null)) {
                answerImg3.setVisibility(View.INVISIBLE);
                imageweb3.setVisibility(View.VISIBLE);
            } else {
                imageweb3.setVisibility(View.GONE);
                answerImg3.setVisibility(View.VISIBLE);
                answerImg3.setImageBitmap(q.getAnswerImage(3));
            }
        } else if (nmb_of_quest == 5) {

            answerImg1.setImageBitmap(q.getAnswerImage(0));
            answerImg2.setImageBitmap(q.getAnswerImage(1));
            answerImg3.setImageBitmap(q.getAnswerImage(2));
            answerImg4.setImageBitmap(q.getAnswerImage(3));
            answerImg5.setImageBitmap(q.getAnswerImage(4));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what lets the login button's result reach callbackManager and the
        // registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the pictures of the current round only.
     */
    public class AsyncGetFirstPics extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONArray rounds;
                if (roundsString == null) {
                    rounds = response.getJSONArray("rounds");
                } else {
                    rounds = new JSONArray(roundsString);
                }
                // currentQuestion is read when the task runs in the background, not when the task
                // was created.
                JSONObject questionobj = rounds.getJSONObject(currentQuestion);
                Bitmap[] firstimages = new Bitmap[nmb_of_quest];
                Questions q = questions.get(currentQuestion);
                // The images are stored only once all of them have loaded, so a failure for any
                // one name stores none for the round. decodeStream returns null for data it cannot
                // decode.
                for (int n = 0; n < nmb_of_quest; n++) {
                    URL url = new URL("http:" + questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                    firstimages[n] = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                }
                q.setAnswerImages(firstimages);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The redraw runs on the main thread even if the download failed, and shows
            // placeholders for whatever is missing.
            DrawQuestionImages(currentQuestion);
        }
    }

    /**
     * Loads the pictures of every round in order, then redraws the current round.
     */
    public class AsyncGetPics extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONArray rounds;
                if (roundsString == null) {
                    rounds = response.getJSONArray("rounds");
                } else {
                    rounds = new JSONArray(roundsString);
                }
                int p = 0;
                // p always equals i. An exception in one round stops the loop: earlier rounds keep
                // their images and later ones get none.
                for (int i = 0; i < rounds.length(); i++) {
                    // A new array for each round, since each Questions object keeps the array it
                    // is given.
                    answersImages2 = new Bitmap[nmb_of_quest];

                    Questions q = questions.get(p);
                    JSONObject questionobj = rounds.getJSONObject(i);
                    for (int n = 0; n < nmb_of_quest; n++) {
                        url = new URL("http:" + questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        answersImages2[n] = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    }
                    q.setAnswerImages(answersImages2);
                    p++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            DrawQuestionImages(currentQuestion);
        }
    }

    /**
     * Loads the current round's pictures if they are still missing, and accepts image paths with
     * or without a scheme.
     */
    public class AsyncGetPicsForRoundASAP extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                JSONArray rounds;
                if (roundsString == null) {
                    rounds = response.getJSONArray("rounds");
                } else {
                    rounds = new JSONArray(roundsString);
                }
                JSONObject questionobj = rounds.getJSONObject(currentQuestion);
                Bitmap[] firstimages = new Bitmap[nmb_of_quest];
                Questions q = questions.get(currentQuestion);
                // Skips the download when another task has already stored the images.
                if ((q.getAnswerImage(0) == null)) {
                    URL url;
                    for (int n = 0; n < nmb_of_quest; n++) {
                        // A path that contains "http" is used as it is; any other path gets
                        // "http:" added in front.
                        if (questionobj.getJSONArray("n").getJSONObject(n).getString("img").contains("http")) {
                            url = new URL(questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        } else {
                            url = new URL("http:" + questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        }
                        firstimages[n] = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    }
                    q.setAnswerImages(firstimages);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            DrawQuestionImages(currentQuestion);
        }
    }

    /**
     * Switches the app resources to lang. Strings loaded afterwards use it; views that already
     * show text keep theirs.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Starts a drag from a tile or slot that has text. The dragged view is passed as local state,
     * so the drop listeners read its text and clear it; the ClipData itself is empty. The shadow
     * is built from shadow view 1, which takes the source's text and width.
     */
    private final class ChoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the down event starts a drag; an empty view returns false and starts none.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                TextView textv = (TextView) v;
                if (textv.getText().length() != 0) {
                    textv.setTextColor(Color.WHITE);
                    ClipData data = ClipData.newPlainText("", "");
                    TextView shadowTxt = (TextView) findViewById(R.id.onboard_shadowTxt1);
                    shadowTxt.setText(textv.getText().toString());
                    ViewGroup.LayoutParams shadowTxtParams = shadowTxt.getLayoutParams();
                    shadowTxtParams.width = v.getWidth();
                    shadowTxt.setLayoutParams(shadowTxtParams);

                    ImageView shadowImg = (ImageView) findViewById(R.id.onboard_shadowImg1);
                    ViewGroup.LayoutParams shadowImgParams = shadowImg.getLayoutParams();
                    shadowImgParams.width = v.getWidth();
                    shadowImg.setLayoutParams(shadowImgParams);

                    RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.onboard_dragElemShadow1);
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(draggedElem);
                    v.startDrag(data, shadowBuilder, v, 0);
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Drop listener of the top frame: it puts the dragged fact back on the first empty tile.
     */
    private class ChoiceDragListener2 implements View.OnDragListener {

        String text;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The local state is the source view set by ChoiceTouchListener; a drag that started
            // elsewhere gives null.
            View view = (View) event.getLocalState();
            TextView dropped = (TextView) view;
            switch (event.getAction()) {
                // The text is saved when the drag starts; the source is cleared only on drop.
                case DragEvent.ACTION_DRAG_STARTED:
                    try {
                        text = dropped.getText().toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        text = "";
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    if (dropped != null) {
                        dropped.setText("");
                    }
                    view.setBackgroundResource(R.drawable.choice_empty);

                    // Fills the first empty tile in the order option1, option2, option5, option4,
                    // option3, skipping option2 and option5 when they are GONE; ChoiceDragListener
                    // uses the same order. The other empty tiles get the empty background.
                    if (option1.getText().length() == 0) {
                        if (dropped != null) {
                            dropped.setBackgroundResource(R.drawable.choice_empty);
                        }
                        option1.setText(text);
                        option1.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        option1.setBackgroundResource(R.drawable.option);
                        if (option2.getText().length() == 0) {
                            option2.setBackgroundResource(R.drawable.empty);
                        }
                        if (option3.getText().length() == 0) {
                            option3.setBackgroundResource(R.drawable.empty);
                        }
                        if (option4.getText().length() == 0) {
                            option4.setBackgroundResource(R.drawable.empty);
                        }
                        if (option5.getText().length() == 0) {
                            option5.setBackgroundResource(R.drawable.empty);
                        }
                    } else if (option2.getText().length() == 0 && option2.getVisibility() != View.GONE) {
                        if (dropped != null) {
                            dropped.setBackgroundResource(R.drawable.choice_empty);
                        }
                        option2.setText(text);
                        option2.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        option2.setBackgroundResource(R.drawable.option);
                        if (option1.getText().length() == 0) {
                            option1.setBackgroundResource(R.drawable.empty);
                        }
                        if (option3.getText().length() == 0) {
                            option3.setBackgroundResource(R.drawable.empty);
                        }
                        if (option4.getText().length() == 0) {
                            option4.setBackgroundResource(R.drawable.empty);
                        }
                        if (option5.getText().length() == 0) {
                            option5.setBackgroundResource(R.drawable.empty);
                        }
                    } else if (option5.getText().length() == 0 && option5.getVisibility() != View.GONE) {
                        if (dropped != null) {
                            dropped.setBackgroundResource(R.drawable.choice_empty);
                        }
                        option5.setText(text);
                        option5.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        option5.setBackgroundResource(R.drawable.option);
                        if (option1.getText().length() == 0) {
                            option1.setBackgroundResource(R.drawable.empty);
                        }
                        if (option2.getText().length() == 0) {
                            option2.setBackgroundResource(R.drawable.empty);
                        }
                        if (option4.getText().length() == 0) {
                            option4.setBackgroundResource(R.drawable.empty);
                        }
                        if (option5.getText().length() == 0) {
                            option5.setBackgroundResource(R.drawable.empty);
                        }
                    } else if (option4.getText().length() == 0) {
                        if (dropped != null) {
                            dropped.setBackgroundResource(R.drawable.choice_empty);
                        }
                        option4.setText(text);
                        option4.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        option4.setBackgroundResource(R.drawable.option);
                        if (option1.getText().length() == 0) {
                            option1.setBackgroundResource(R.drawable.empty);
                        }
                        if (option3.getText().length() == 0) {
                            option3.setBackgroundResource(R.drawable.empty);
                        }
                        if (option2.getText().length() == 0) {
                            option2.setBackgroundResource(R.drawable.empty);
                        }
                        if (option5.getText().length() == 0) {
                            option5.setBackgroundResource(R.drawable.empty);
                        }
                    } else if (option3.getText().length() == 0) {
                        if (dropped != null) {
                            dropped.setBackgroundResource(R.drawable.choice_empty);
                        }
                        option3.setText(text);
                        option3.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        option3.setBackgroundResource(R.drawable.option);
                        if (option1.getText().length() == 0) {
                            option1.setBackgroundResource(R.drawable.empty);
                        }
                        if (option3.getText().length() == 0) {
                            option3.setBackgroundResource(R.drawable.empty);
                        }
                        if (option4.getText().length() == 0) {
                            option4.setBackgroundResource(R.drawable.empty);
                        }
                        if (option2.getText().length() == 0) {
                            option2.setBackgroundResource(R.drawable.empty);
                        }
                    }
                    // btn_done shows only when every slot in use holds text; with three pairs,
                    // those are choice1, choice3 and choice4.
                    switch (nmb_of_quest) {
                        case 3:
                            if (choice1.getText().length() != 0 && (choice4.getText().length() != 0 && choice3.getText().length() != 0)) {
                                btn_done.setVisibility(View.VISIBLE);
                            } else {
                                btn_done.setVisibility(View.GONE);
                            }
                            break;
                        case 4:
                            if (choice1.getText().length() != 0 && (choice2.getText().length() != 0 && (choice3.getText().length() != 0 && choice4.getText().length() != 0))) {
                                btn_done.setVisibility(View.VISIBLE);
                            } else {
                                btn_done.setVisibility(View.GONE);
                            }
                            break;
                        case 5:
                            if (choice1.getText().length() != 0 && (choice2.getText().length() != 0 && (choice3.getText().length() != 0 && (choice4.getText().length() != 0 && choice5.getText().length() != 0)))) {
                                btn_done.setVisibility(View.VISIBLE);
                            } else {
                                btn_done.setVisibility(View.GONE);
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Returning true, including for DRAG_STARTED, keeps this view receiving the drag's
            // later events.
            return true;
        }

    }

    /**
     * Drop listener of each name row: it places the dragged fact in the row's slot, sends any
     * replaced fact back to the tiles, and on the first round shows progress hints.
     */
    private class ChoiceDragListener implements View.OnDragListener {

        String text;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            View view = (View) event.getLocalState();
            TextView dropped = (TextView) view;
            RelativeLayout answer = (RelativeLayout) v;
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Any visible feedback message is hidden as soon as a drag starts.
                    if (feedback_btn.getVisibility() == View.VISIBLE) {
                        feedback_btn.setVisibility(View.GONE);
                    }

                    // The drag sound plays only when the Audio preference is "on", which is the
                    // default, and only once per drag.
                    boolean isOn = settings.getString("Audio", "on").equals("on");

                    if (isOn && !onetimer) {
                        onetimer = true;
                        // The player releases itself when playback finishes.
                        MediaPlayer mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.dragging);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    }
                    try {
                        text = dropped.getText().toString();
                        // The source shows the empty background while its fact is being dragged.
                        view.setBackgroundResource(R.drawable.choice_empty);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        text = "";
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // The row is highlighted while the drag is over it; leaving or dropping
                    // restores white.
                    answer.setBackgroundColor(getResources().getColor(R.color.highligthedanswer));
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    answer.setBackgroundColor(Color.WHITE);
                    break;
                case DragEvent.ACTION_DROP:
                    answer.setBackgroundColor(Color.WHITE);
                    if (dropped != null) {
                        dropped.setText("");
                    }
                    // The slot is child 0 of the FrameLayout at index 4 of the row, so this lookup
                    // depends on the row layout keeping that child order.
                    FrameLayout responselly = (FrameLayout) answer.getChildAt(4);
                    final TextView dropTarget = (TextView) responselly.getChildAt(0);
                    // Occupied slot: the new fact takes its place, and the old fact flies to the
                    // first empty tile, where onAnimationEnd writes it.
                    if (dropTarget.getText().length() != 0) {
                        final String originalText = dropTarget.getText().toString();
                        if (view != null) {
                            view.setBackgroundResource(R.drawable.choice);
                        }
                        dropTarget.setBackgroundResource(R.drawable.choicefill);
                        dropTarget.setText(text);
                        dropTarget.setTextColor(Color.WHITE);
                        // When the saved text is empty, the source still gets the choice
                        // background.
                        if (text.length() == 0 && view != null) {
                            view.setBackgroundResource(R.drawable.choice);
                        }

                        int[] startPosition = new int[2];
                        int[] endPosition = new int[2];
                        TextView firstEmptyChoice;

                        // The same first-empty order as the top frame's listener; option1 is the
                        // fallback when every tile is full.
                        firstEmptyChoice = option1;
                        if (option1.getText().length() == 0) {
                            firstEmptyChoice = option1;
                        } else if (option2.getText().length() == 0 && option2.getVisibility() != View.GONE) {
                            firstEmptyChoice = option2;
                        } else if (option5.getText().length() == 0 && option5.getVisibility() != View.GONE) {
                            firstEmptyChoice = option5;
                        } else if (option4.getText().length() == 0) {
                            firstEmptyChoice = option4;
                        } else if (option3.getText().length() == 0) {
                            firstEmptyChoice = option3;
                        }

                        dropTarget.getLocationOnScreen(startPosition);
                        firstEmptyChoice.getLocationOnScreen(endPosition);

                        startPosition[1] += dropTarget.getHeight();
                        endPosition[1] += dropTarget.getHeight();

                        // A 300 ms flight on shadow view 1 from the slot to the tile, with screen
                        // positions shifted by the slot height used as the deltas.
                        Animation translateAnimation = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                        translateAnimation.setDuration(300);

                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {}

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The empty tile is looked up again at the end, because tiles can
                                // change during the 300 ms flight.
                                TextView firstEmptyChoice;
                                firstEmptyChoice = option1;
                                if (option1.getText().length() == 0) {
                                    firstEmptyChoice = option1;
                                } else if (option2.getText().length() == 0 && option2.getVisibility() != View.GONE) {
                                    firstEmptyChoice = option2;
                                } else if (option5.getText().length() == 0 && option5.getVisibility() != View.GONE) {
                                    firstEmptyChoice = option5;
                                } else if (option4.getText().length() == 0) {
                                    firstEmptyChoice = option4;
                                } else if (option3.getText().length() == 0) {
                                    firstEmptyChoice = option3;
                                }
                                firstEmptyChoice.setText(originalText);
                                firstEmptyChoice.setTextColor(getResources().getColor(R.color.answertxtcolor));
                                firstEmptyChoice.setBackgroundResource(R.drawable.option);
                                // Counts empty tiles among option1, option3 and option4. On the
                                // first round, a count of 1 shows "2 left to go", 2 shows "1 left
                                // to go", and 3 shows the finish text and then btn_done after 3000
                                // ms plus 500 ms. For example, after the first of three facts is
                                // placed one tile is empty, so the count is 1.
                                draggedansw = 0;
                                if (option1.getText().length() == 0) {
                                    draggedansw++;
                                }
                                if (option3.getText().length() == 0) {
                                    draggedansw++;
                                }
                                if (option4.getText().length() == 0) {
                                    draggedansw++;
                                }
                                if (currentQuestion == 0) {
                                    switch (draggedansw) {
                                        case 1:
                                            feedback_btn.setVisibility(View.VISIBLE);
                                            feedback_btn.setText("VERY GOOD! \n 2 left to go!");
                                            feedback_btn.startAnimation(growanim);
                                            break;
                                        case 2:
                                            feedback_btn.setVisibility(View.VISIBLE);
                                            feedback_btn.setText("VERY GOOD! \n 1 left to go!");
                                            feedback_btn.startAnimation(growanim);
                                            break;
                                        case 3:
                                            feedback_btn.setVisibility(View.VISIBLE);
                                            feedback_btn.setText(getResources().getString(R.string.ONBOARDING_FINISH_DRAGANDDROP));
                                            feedback_btn.startAnimation(growanim);
                                            Handler hand = new Handler();
                                            hand.postDelayed(new Runnable() {
                                                public void run() {
                                                    feedback_btn.startAnimation(fadeoutanim);
                                                    final Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            feedback_btn.setVisibility(View.GONE);
                                                            btn_done.setVisibility(View.VISIBLE);
                                                        }
                                                    }, 500);
                                                }
                                            }, 3000);
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Shadow view 1 carries the replaced text at the slot's width.
                        TextView shadowTxt = (TextView) findViewById(R.id.onboard_shadowTxt1);
                        shadowTxt.setText(originalText);
                        ViewGroup.LayoutParams shadowTxtParams = shadowTxt.getLayoutParams();
                        shadowTxtParams.width = dropTarget.getWidth();
                        shadowTxt.setLayoutParams(shadowTxtParams);


                        ImageView shadowImg = (ImageView) findViewById(R.id.onboard_shadowImg1);
                        ViewGroup.LayoutParams shadowImgParams = shadowImg.getLayoutParams();
                        shadowImgParams.width = dropTarget.getWidth();
                        shadowImg.setLayoutParams(shadowImgParams);

                        RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.onboard_dragElemShadow1);
                        draggedElem.startAnimation(translateAnimation);

                    } else {
                        // Empty slot: the fact is placed directly. Empty tiles get the empty
                        // background and are counted for the first-round hints; the hint checks
                        // still see the slot as empty because its text is set only after them.
                        draggedansw = 0;
                        if (option1.getText().length() == 0) {
                            option1.setBackgroundResource(R.drawable.empty);
                            draggedansw++;
                        }
                        if (option3.getText().length() == 0) {
                            option3.setBackgroundResource(R.drawable.empty);
                            draggedansw++;
                        }
                        if (option4.getText().length() == 0) {
                            option4.setBackgroundResource(R.drawable.empty);
                            draggedansw++;
                        }
                        if (currentQuestion == 0) {
                            switch (draggedansw) {
                                case 1:
                                    if (dropTarget.getText().length() == 0) {
                                        feedback_btn.setVisibility(View.VISIBLE);
                                        feedback_btn.setText("VERY GOOD! \n 2 left to go!");
                                        feedback_btn.startAnimation(growanim);
                                    }
                                    break;
                                case 2:
                                    if (dropTarget.getText().length() == 0) {
                                        feedback_btn.setVisibility(View.VISIBLE);
                                        feedback_btn.setText("VERY GOOD! \n 1 left to go!");
                                        feedback_btn.startAnimation(growanim);
                                    }
                                    break;
                                case 3:
                                    if (dropTarget.getText().length() == 0) {
                                        feedback_btn.setVisibility(View.VISIBLE);
                                        feedback_btn.setText(getResources().getString(R.string.ONBOARDING_FINISH_DRAGANDDROP));
                                        feedback_btn.startAnimation(growanim);
                                        Handler hand = new Handler();
                                        hand.postDelayed(new Runnable() {
                                            public void run() {
                                                feedback_btn.startAnimation(fadeoutanim);
                                                final Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    public void run() {
                                                        feedback_btn.setVisibility(View.GONE);
                                                        btn_done.setVisibility(View.VISIBLE);
                                                    }
                                                }, 500);
                                            }
                                        }, 3000);
                                    }
                                    break;
                            }
                        }

                        dropTarget.setText(text);
                        view.setBackgroundResource(R.drawable.empty);
                        dropTarget.setBackgroundResource(R.drawable.choicefill);

                        if (choice1.getText().length() == 0) {
                            choice1.setBackgroundResource(R.drawable.choice_empty);
                        }
                        if (choice3.getText().length() == 0) {
                            choice3.setBackgroundResource(R.drawable.choice_empty);
                        }
                        if (choice4.getText().length() == 0) {
                            choice4.setBackgroundResource(R.drawable.choice_empty);
                        }
                    }


                    // The same btn_done check as in the top frame's listener.
                    switch (nmb_of_quest) {
                        case 3:
                            if (choice1.getText().length() != 0 && (choice4.getText().length() != 0 && choice3.getText().length() != 0)) {
                                btn_done.setVisibility(View.VISIBLE);
                            } else {
                                btn_done.setVisibility(View.GONE);
                            }
                            break;
                        case 4:
                            if (choice1.getText().length() != 0 && (choice2.getText().length() != 0 && (choice3.getText().length() != 0 && choice4.getText().length() != 0))) {
                                btn_done.setVisibility(View.VISIBLE);
                            } else {
                                btn_done.setVisibility(View.GONE);
                            }
                            break;
                        case 5:
                            if (choice1.getText().length() != 0 && (choice2.getText().length() != 0 && (choice3.getText().length() != 0 && (choice4.getText().length() != 0 && choice5.getText().length() != 0)))) {
                                btn_done.setVisibility(View.VISIBLE);
                            } else {
                                btn_done.setVisibility(View.GONE);
                            }
                            break;
                    }

                    break;
                // DRAG_ENDED reaches every listener. getResult is false when no target accepted
                // the drop, and in that case the source and every filled slot get their normal
                // colours back.
                case DragEvent.ACTION_DRAG_ENDED:
                    onetimer = false;
                    if (!event.getResult()) {
                        if (view != null) {
                            // The source's tile look and text colour are restored, undoing the
                            // white text set when the drag started.
                            view.setBackgroundResource(R.drawable.option);
                            dropped.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        }
                        if (choice1.getText().length() != 0) {
                            choice1.setBackgroundResource(R.drawable.choicefill);
                            choice1.setTextColor(Color.WHITE);
                        }
                        if (choice2.getText().length() != 0) {
                            choice2.setBackgroundResource(R.drawable.choicefill);
                            choice2.setTextColor(Color.WHITE);
                        }
                        if (choice3.getText().length() != 0) {
                            choice3.setBackgroundResource(R.drawable.choicefill);
                            choice3.setTextColor(Color.WHITE);
                        }
                        if (choice4.getText().length() != 0) {
                            choice4.setBackgroundResource(R.drawable.choicefill);
                            choice4.setTextColor(Color.WHITE);
                        }
                        if (choice5.getText().length() != 0) {
                            choice5.setBackgroundResource(R.drawable.choicefill);
                            choice5.setTextColor(Color.WHITE);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

}
