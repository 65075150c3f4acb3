/*
 * Runs one trivia challenge from start to finish. onCreate reads the level, category and optional
 * friend or resume data from the intent, then creates or resumes the challenge through
 * API_Challenge. PopulateQuestion parses the rounds into Questions, and the question is drawn
 * behind a countdown. The player drags fact texts from the option pool into choice slots through
 * ChoiceTouchListener and the two drag listeners, and the Done button appears once every slot in
 * use is filled. checkAnswers then submits, reveals one slot every 500 ms and calls EndRound,
 * which slides misplaced answers to their right slots and offers NextRound or Results. Background
 * tasks download answer images per round and redraw them, while the timer tap, onStop and the
 * pause dialog share one pause state that ResumeTrivia undoes by shifting the Chronometer base.
 */
package com.zenrerex.trivia.Trivia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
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
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenrerex.trivia.API.API_Categories;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Feed;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.Legal.activity_Privacy;
import com.zenrerex.trivia.Legal.activity_Terms;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.ChallengeCategory;
import com.zenrerex.trivia.Utils.FbFriend;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;
import com.zenrerex.trivia.Utils.Friend;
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

/**
 * Trivia screen activity: window setup, binding views, the Facebook login
 * popup and starting a challenge, either a friend's or a personal one, or
 * resuming an existing one.
 *
 * Screen for a timed challenge that shows one question at a time. Its 3, 4 or 5 answers go into
 * fixed view slots, and leaving the app pauses the challenge on the server.
 *
 * Trivia screen with up to five answer rows. Each row has an option text, a choice marker, a badge
 * and two square images. SetLayout rebuilds the rows for the current option count.
 *
 * Trivia round screen. After the player finishes, checkAnswers marks each answer in turn with a
 * badge, keeps running correct and wrong counts, and in a multiplayer round also shows the
 * opponent's result for the same item.
 *
 * Trivia game screen. EndRound marks the round as finished, then plays the
 * answer-correction animations and shows the next-round controls after a delay.
 *
 * Trivia screen: shared view and settings fields, plus the drag-and-drop and touch listeners
 * that move answer choices between the choice and option views.
 */
public class activity_Trivia extends AppCompatActivity {

    /**
     * Facebook and server identity used by the login popup. UserToken starts null on a fresh
     * screen, so the first Login_POST passes null as the existing token before the server's reply
     * replaces it. fbToken and fbID come from the LoginResult, and fbID can be overwritten again
     * when the Graph request answers.
     */
    String fbID, UserToken,fbToken,UserName;
    /**
     * Boxed and unassigned, these start as null, so they must be set before any arithmetic or
     * comparison or unboxing throws NullPointerException.
     *
     * Running counts for the player, reset to zero at the start of every checkAnswers.
     *
     * EndRound only tests this for zero versus non-zero.
     */
    Integer correctAnswers,wrongAnswers;
    /**
     * Opponent's running counts for the round on screen. checkAnswers zeroes them together with
     * the player's counts, and each reveal step raises one of them only when the opponent's
     * answers for this round were found.
     */
    Integer p2correctAnswers, p2wrongAnswers;
    /**
     * True from checkAnswers until the next DrawQuestion or DrawQuestionImages, and set true again
     * by the EndRound timers when the next-round controls appear. ResumeTrivia reads it to keep
     * the Chronometer stopped while a finished round's results are on screen.
     */
    boolean isOnResultScreen;
    /**
     * Set in onCreate from whether a friend extra arrived. It picks the score panel, whether
     * checkAnswers fetches the opponent's answers and whether AsyncGetPlayersPics loads a second
     * picture.
     */
    boolean isMultiplayer;
    /**
     * Category extra sent when a challenge is created and forwarded to the results screen by
     * Results.
     */
    String categoryID;
    /**
     * Elapsed-realtime stamp of the latest pause. Both pause paths set it just before pause_dialog
     * appears, and ResumeTrivia, which dismisses that dialog, unboxes it to shift the timer base.
     * Read before any pause, that unboxing would throw NullPointerException.
     */
    Long lastPause;
    /**
     * Static, so one count is shared by every instance of this activity and outlives a recreated
     * instance while the process lives.
     *
     * Shared by every instance of this activity, so it counts started-but-not-stopped screens
     * across the whole class rather than per activity. onStop pauses the challenge only when it
     * drops to zero.
     */
    private static int sessionDepth = 0;
    /**
     * Loaded from the isFirstSync preference right after a successful server login.
     */
    boolean isSynched;
    /**
     * Raised by every pause path and lowered only by ResumeTrivia outside the result view. The
     * countdown's end checks it, so a pause during the countdown keeps the timer stopped and skips
     * the Start_PUT call that ResumeTrivia sends later.
     */
    Boolean isPaused = false;
    /**
     * True from EndRound until the next SetLayout, that is while a finished round's results are
     * up. onBackPressed uses it to decide whether to send its extra start and pause calls.
     */
    Boolean isOnResultScreenover = false;
    /**
     * Player for the drag sound. A new one is created at a drag start and releases itself when
     * playback completes.
     */
    MediaPlayer mPlayer;
    /**
     * Difficulty extra, expected to be "easy", "medium" or "hard". It is mapped to nmb_of_quest in
     * onCreate and sent to the server when a challenge is created. A missing extra makes the
     * String switch in onCreate throw NullPointerException.
     */
    String level;
    /**
     * Local database helper. The login callback drops and recreates its tables, SyncDB inserts
     * categories into it and Results removes feed rows from it.
     */
    TriviaDatabaseAdapter dbAdapter;
    /**
     * Drop targets, one per answer row. ChoiceDragListener expects each row's child at index 4 to
     * be a FrameLayout whose first child is the choice slot, so the row layout must keep that
     * child order.
     */
    RelativeLayout answer1, answer2, answer3, answer4, answer5;
    /**
     * Name labels of the rows, filled by DrawQuestion from the question's answer texts in the same
     * row order that checkAnswers uses for the slots.
     */
    TextView answeritem1, answeritem2, answeritem3, answeritem4, answeritem5;
    /**
     * Second square image in each row. SetLayout gives these the same width and height as the
     * first images, sizing only the rows that the current count uses.
     */
    ImageView answerImg11, answerImg22, answerImg33, answerImg44, answerImg55;
    /**
     * btn_results and btn_nextround are shown by the EndRound timers and stay unclickable until
     * EndRound unlocks them. btn_done appears only while every slot in use holds a text, which the
     * drag listeners check after each drop.
     */
    Button btn_results, btn_nextround, btn_done;
    //Chronometer
    Chronometer questionTimer;
    /**
     * Score panels below the question. checkAnswers shows the one matching isMultiplayer, and
     * NextRound hides it again.
     */
    LinearLayout singleplayer, multiplayer;
    //Header
    LinearLayout topframe;
    // Layout
    LinearLayout layoutedge;
    /**
     * Opponent clock marker, removed at the first reveal step that finds the opponent's answers
     * for the round.
     */
    ImageView p2clockimg;
    //players
    ImageView player1img, player2img;
    /**
     * Per-player score labels of the multiplayer panel, reset to "0" by SetLayout and raised at
     * each reveal step.
     */
    TextView player1name, player2name, player1correctansw, player2correctansw, player1wrongansw, player2wrongansw;
    /**
     * Score labels of the single-player panel, updated by the same reveal steps when isMultiplayer
     * is false.
     */
    TextView wrongansw, correctansw;
    /**
     * Containers of the option texts. They stay invisible during the countdown and are shown
     * together with choicesLly.
     */
    LinearLayout options1, options2;
    /**
     * Opponent score widgets. While the opponent has no answers for the round they stay hidden and
     * a clock image is shown instead.
     */
    LinearLayout p2wrongansw_lly;
    RelativeLayout p2scoresrly;
    Integer frameNo;
    /**
     * Guards the drag sound. ChoiceDragListener sits on five rows and each one receives
     * ACTION_DRAG_STARTED, so without this flag one drag would start up to five players.
     * ACTION_DRAG_ENDED clears it for the next drag.
     */
    boolean onetimer;
    TextView terms_pleaselogin;
    /**
     * Overlay that holds the countdown animation. It is hidden at start-up and shown only by
     * MyCountdownAnimation for 2700 ms.
     */
    RelativeLayout countdown_rly;
    /**
     * Its drawable must be an AnimationDrawable, because MyCountdownAnimation casts it. The
     * countdown's end sets the drawable to null, so the countdown can run only once per activity
     * instance.
     */
    ImageView countdownImg;
    LinearLayout resume;
    ImageView headerBackground;
    ImageView playerImage;
    RelativeLayout main;
    /**
     * First image of each row, the per-slot result badges and the opponent's result icon.
     * checkAnswers moves the badges onto their slots and fades them in, and EndRound turns a
     * corrected slot's badge into the correct mark.
     */
    ImageView answerImg1, answerImg2, answerImg3, answerImg4, answerImg5, badge1, badge2, badge3, badge4, badge5, p2correctImg;
    /**
     * Facebook login button inside login_dialog. Its results arrive through callbackManager.
     */
    LoginButton fbConnectBtn;
    /**
     * Receives login results only because onActivityResult forwards every result to it.
     */
    CallbackManager callbackManager;
    /**
     * Popup asking the player to log in, with tappable links to the terms and privacy screens.
     */
    Dialog login_dialog;

    /**
     * Draggable fact texts that form the pool, plus the question label. The options in use depend
     * on nmb_of_quest: 1, 4 and 3 for three facts, 1, 2, 4 and 3 for four, and all five for five.
     */
    TextView option1, option2, option3, option4, option5, questiontxt;
    /**
     * Shown by every pause path. ResumeTrivia, SaveForLater and onBackPressed dismiss it.
     */
    AlertDialog pause_dialog;
    /**
     * Language code from the LanguageCode preference, "en" when unset. getQuestionLang uses it as
     * the key into each translation list.
     */
    String mycountrycode;
    //API
    String UserID;
    //ChallengeResponses
    JSONObject response,challengeResponse,currentRnds,acceptResponse,resultsResponse;
    /**
     * rnds is the opponent's list of rounds. It is parsed from the rnds extra on resume and
     * replaced by checkAnswers in multiplayer.
     */
    JSONArray rnds,currentRndsArray;
    //ConvertedChallengeResponses
    String roundsScoreString,roundsString;
    /**
     * Challenge id from the create reply or from the challengeID extra. It is sent with every
     * accept, start, pause and submit call.
     */
    String challengeID;
    /**
     * Created with each activity instance, so a recreated activity starts with a new object.
     *
     * Created with the object, whereas aPlayer is created in onCreate.
     */
    API_Challenge aChallenge = new API_Challenge();
    /**
     * Reused by the login picture request on the UI thread and by AsyncGetPics on its background
     * thread.
     */
    URL url;
    /**
     * Cropped login picture, written by the image loader's callback.
     */
    Bitmap bitmap;
    /**
     * Player API client, created in onCreate before the login callback can use it.
     */
    API_Player aPlayer;
    //SharedPreferences;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    //ImageLoader
    AQuery aq;
    //answers
    /**
     * The correct text for each item, compared by exact string equality with the text shown in a
     * choice.
     *
     * Correct answers by position. EndRound compares slot texts with these entries using the
     * position-to-view mapping noted there, which differs between the 3- and 4-choice layouts.
     */
    String[] answeritems, correctanswtext, userAnswers;
    //facts;
    String[] facts;
    //questions, answers
    List<Questions> questions;
    /**
     * Null until set, so it must be assigned before it is used as an index.
     *
     * Index of the question on screen, starting at 0.
     *
     * Index into questions and into the opponent's rnds array for the current question.
     *
     * Zero-based index of the round being ended. It is compared with questions.size() - 1 to
     * detect the last round, and it must not be null when the timers fire.
     */
    Integer currentQuestion;
    // ImageWebView
    WebView imageweb1, imageweb2, imageweb3, imageweb4, imageweb5;
    // footer
    LinearLayout choicesLly;
    /**
     * Slots the player fills. checkAnswers compares choice1 with correct text 0 in every layout,
     * and the other pairings depend on nmb_of_quest, matching the row order DrawQuestion uses.
     */
    TextView choice1, choice2, choice3, choice4, choice5;
    /**
     * Per-round bitmap arrays. answersImages is created empty for each parsed round and
     * answersImages2 is filled by AsyncGetPics, so after those loops each field points at the last
     * round's array.
     */
    Bitmap[] answersImages, answersImages2;
    //JSONArrays
    JSONArray alng, nlng, qlng;
    List<FbFriend> invitablefriends;
    /**
     * Opponent read from the friend extra. Null means a personal challenge, which Results reports
     * as "Personal" and passes on as a null Friend extra.
     */
    Friend friend;
    //animations
    Animation fadeInAnimation, fadeOutAnimation;
    //Number of questions
    /**
     * Answer count per question. Only 3, 4 and 5 change the layout.
     *
     * Only 3, 4 and 5 are handled by SetLayout. Any other value skips all sizing and applies only
     * the common resets. A null value throws on the first comparison, because it is unboxed.
     *
     * Number of items in the current question. The reveal handles 3, 4 and 5.
     *
     * Number of answer slots in use. Only 3 and 4 get the correction animation in EndRound.
     *
     * Number of answer slots in play. Only 3, 4 and 5 drive the Done button.
     */
    Integer nmb_of_quest;


    /**
     * Builds the screen, then follows one of three paths. Without a rounds extra a new friend or
     * personal challenge is created and its rounds are parsed. With rounds and a challengeID extra
     * an existing challenge is resumed at the currentround index. Otherwise the play area is
     * hidden, the server's error is shown and the activity finishes after three seconds. Both play
     * paths accept the challenge, lay out the rows, start the countdown and draw the question
     * while the pools are still hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// APPLY MY FONT
        TypefaceUtil.overrideFont(activity_Trivia.this, "SERIF", "fonts/Ubuntu-R.ttf");

		// Initializes the Facebook SDK before CallbackManager and the LoginButton in the login
		// popup are created from it.
		FacebookSdk.sdkInitialize(getApplicationContext());
		// Only a hint to the runtime; collection may happen at any time or not at all.
		System.gc();
		
        // Inflated before every findViewById below, which would otherwise return null.
        setContentView(R.layout.activity__trivia);

		// Pause Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity_Trivia.this);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null root, so the dialog's window decides the size instead of a parent
		// layout.
		View v = inflater.inflate(R.layout.pause_dialog, null);
		// Created here, before the login callback registered below can call Login_POST on it.
		aPlayer = new API_Player();
		callbackManager = CallbackManager.Factory.create();
		builder.setView(v);
		pause_dialog = builder.create();
		// Negative vertical margin, as a fraction of the screen height, offsets the pause dialog
		// from its default centred position.
		pause_dialog.getWindow().getAttributes().verticalMargin = (float) -0.2;

        // Read before the switch below. The same value is sent when a challenge is created.
        level = getIntent().getStringExtra("level");

        dbAdapter = new TriviaDatabaseAdapter(this);
		// Created empty; nothing else in this class adds to it.
		invitablefriends = new ArrayList<FbFriend>();
		aq = new AQuery(this);

		// Clear JSONArrays
		qlng = null;
		alng = null;
		nlng = null;

		System.gc();
        // Maps the difficulty to the number of facts and slots per question: easy 3, medium 4,
        // hard 5. Any other value leaves nmb_of_quest null, and its first use as a number then
        // throws.
        switch (level){
            case "easy":
                nmb_of_quest = 3;
                break;
            case "medium":
                nmb_of_quest = 4;
                break;
            case "hard":
                nmb_of_quest = 5;
                break;
        }
		// Starts at the first round. The resume path may replace it with the currentround extra.
		currentQuestion = 0;
		questions = new ArrayList<>();


        categoryID = getIntent().getStringExtra("categoryid");
        // Loaded here because getCountryCode on the next line reads from it.
        settings = getSharedPreferences("UserData", MODE_PRIVATE);
        mycountrycode = getCountryCode();

        resume = (LinearLayout)findViewById(R.id.btnresume);
		btn_nextround = (Button) findViewById(R.id.btn_nextround);
		btn_done = (Button) findViewById(R.id.btndone);
		btn_results = (Button) findViewById(R.id.btn_results);
		questiontxt = (TextView) findViewById(R.id.question);
        player1img = (ImageView) findViewById(R.id.player1image);
        player2img = (ImageView) findViewById(R.id.player2image);
		// Placeholder avatars, shown until AsyncGetPlayersPics delivers the real pictures.
		player1img.setImageDrawable(new RoundImage(BitmapFactory.decodeResource(
				getResources(), R.drawable.guest_user)));
		player2img.setImageDrawable(new RoundImage(BitmapFactory.decodeResource(
				getResources(), R.drawable.guest_user)));
		playerImage = (ImageView) findViewById(R.id.playerimage);
		playerImage.setImageDrawable(new RoundImage(BitmapFactory.decodeResource(
				getResources(), R.drawable.guest_user)));
		option1 = (TextView) findViewById(R.id.option_1);
		option2 = (TextView) findViewById(R.id.option_2);
		option3 = (TextView) findViewById(R.id.option_3);
		option4 = (TextView) findViewById(R.id.option_4);
		option5 = (TextView) findViewById(R.id.option_5);
		answer1 = (RelativeLayout) findViewById(R.id.firstAnswer);
		answer2 = (RelativeLayout) findViewById(R.id.secondAnswer);
		answer3 = (RelativeLayout) findViewById(R.id.thirdAnswer);
		answer4 = (RelativeLayout) findViewById(R.id.fourthAnswer);
		answer5 = (RelativeLayout) findViewById(R.id.fifthAnswer);
        answeritem1 = (TextView)findViewById(R.id.answer_1);
        answeritem2 = (TextView)findViewById(R.id.answer_2);
        answeritem3 = (TextView)findViewById(R.id.answer_3);
        answeritem4 = (TextView)findViewById(R.id.answer_4);
        answeritem5 = (TextView)findViewById(R.id.answer_5);
        choice1 = (TextView)findViewById(R.id.choice_1);
        choice2 = (TextView)findViewById(R.id.choice_2);
        choice3 = (TextView)findViewById(R.id.choice_3);
        choice4 = (TextView)findViewById(R.id.choice_4);
        choice5 = (TextView)findViewById(R.id.choice_5);
		badge1 = (ImageView)findViewById(R.id.badge_1);
		badge2 = (ImageView)findViewById(R.id.badge_2);
		badge3 = (ImageView)findViewById(R.id.badge_3);
		badge4 = (ImageView)findViewById(R.id.badge_4);
		badge5 = (ImageView)findViewById(R.id.badge_5);
		answerImg1 = (ImageView) findViewById(R.id.image_1);
		answerImg2 = (ImageView) findViewById(R.id.image_2);
		answerImg3 = (ImageView) findViewById(R.id.image_3);
		answerImg4 = (ImageView) findViewById(R.id.image_4);
		answerImg5 = (ImageView) findViewById(R.id.image_5);
		answerImg11 = (ImageView) findViewById(R.id.image_11);
		answerImg22 = (ImageView) findViewById(R.id.image_22);
		answerImg33 = (ImageView) findViewById(R.id.image_33);
		answerImg44 = (ImageView) findViewById(R.id.image_44);
		answerImg55 = (ImageView) findViewById(R.id.image_55);
        p2correctImg = (ImageView) findViewById(R.id.p2correctimage);
		imageweb1 = (WebView) findViewById(R.id.image_1web);
		imageweb2 = (WebView) findViewById(R.id.image_2web);
		imageweb3 = (WebView) findViewById(R.id.image_3web);
		imageweb4 = (WebView) findViewById(R.id.image_4web);
		imageweb5 = (WebView) findViewById(R.id.image_5web);
		// Each WebView shows a local placeholder page. DrawQuestion shows it in place of a row
		// image while that image is still missing.
		imageweb1.loadUrl("file:///android_res/raw/placeholder.html");
		imageweb2.loadUrl("file:///android_res/raw/placeholder.html");
		imageweb3.loadUrl("file:///android_res/raw/placeholder.html");
		imageweb4.loadUrl("file:///android_res/raw/placeholder.html");
		imageweb5.loadUrl("file:///android_res/raw/placeholder.html");
		player1name = (TextView) findViewById(R.id.player1name);
		player2name = (TextView) findViewById(R.id.player2name);
		correctansw = (TextView) findViewById(R.id.pcorrectanswertxt);
		wrongansw = (TextView) findViewById(R.id.pwronganswertxt);
		player1correctansw = (TextView) findViewById(R.id.p1correctanswertxt);
		player2correctansw = (TextView) findViewById(R.id.p2correctanswertxt);
		player1wrongansw = (TextView) findViewById(R.id.p1wronganswertxt);
		player2wrongansw = (TextView) findViewById(R.id.p2wronganswertxt);
		countdownImg =(ImageView) findViewById(R.id.countdownimg);
		topframe = (LinearLayout) findViewById(R.id.topframe);
		singleplayer = (LinearLayout) findViewById(R.id.topframesingleplayer);
		multiplayer = (LinearLayout) findViewById(R.id.topframemultiplayer);
		layoutedge = (LinearLayout) findViewById(R.id.layoutedge);
        p2scoresrly = (RelativeLayout) findViewById(R.id.p2scoresrly);
        p2clockimg = (ImageView) findViewById(R.id.p2clockimg);
		p2wrongansw_lly = (LinearLayout) findViewById(R.id.p2wrongansw_lly);
		countdown_rly = (RelativeLayout) findViewById(R.id.countdownrly);
		// Options and choices both start drags, so a text can move from the pool to a slot, from
		// slot to slot, or back to the pool.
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
        // Rows accept drops into their slot. The header accepts drops that send a text back to the
        // pool through ChoiceDragListener2.
        answer1.setOnDragListener(new ChoiceDragListener());
		answer2.setOnDragListener(new ChoiceDragListener());
		answer3.setOnDragListener(new ChoiceDragListener());
		answer4.setOnDragListener(new ChoiceDragListener());
		answer5.setOnDragListener(new ChoiceDragListener());
		topframe.setOnDragListener(new ChoiceDragListener2());
		headerBackground=(ImageView)findViewById(R.id.headerBackground);
		main = (RelativeLayout) findViewById(R.id.main);
		questionTimer = (Chronometer) findViewById(R.id.questionTimer);
		choicesLly = (LinearLayout) findViewById(R.id.choicesLly);
        options1 = (LinearLayout) findViewById(R.id.options1);
        options2 = (LinearLayout) findViewById(R.id.options2);
		// Hidden until MyCountdownAnimation shows it. On the exit path it stays hidden.
		countdown_rly.setVisibility(View.GONE);


        ///////////////////////////// Facebook Connect ///////////////////////////////////////////////
        login_dialog = new Dialog(this);
        // No title bar and a transparent window background, so only the popup layout's own drawing
        // shows.
        login_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        login_dialog.setContentView(R.layout.pleaselogin_popup);
        login_dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

		// The close icon dismisses the popup without logging in.
		ImageView loginclose = (ImageView) login_dialog.findViewById(R.id.close_dialoglogin);
		loginclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login_dialog.dismiss();

			}
		});
		// Offsets the login popup vertically by the same fraction as the pause dialog.
		login_dialog.getWindow().getAttributes().verticalMargin = (float) -0.2;

        terms_pleaselogin = (TextView)login_dialog.findViewById(R.id.txt_byclicking);
        // The span offsets below index into this exact sentence, so any change to its wording
        // needs new offsets.
        SpannableString ss = new SpannableString("By clicking Login, you agree to Quizara's Terms and Conditions and Privacy policy");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                Intent terms = new Intent (getApplicationContext(), activity_Terms.class);
                startActivity(terms);
            }
            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Draws the link in the popup's link colour with no underline; the privacy span
                // does the same.
                textPaint.setColor(ContextCompat.getColor(activity_Trivia.this, R.color.loginpopuplink));
                textPaint.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent terms = new Intent (getApplicationContext(), activity_Privacy.class);
                startActivity(terms);
            }
            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ContextCompat.getColor(activity_Trivia.this, R.color.loginpopuplink));
                textPaint.setUnderlineText(false);
            }
        };
        // Characters 42 to 62 are the phrase "Terms and Conditions" and 67 to 81 the phrase
        // "Privacy policy", which ends the 81-character sentence. Each span opens its own screen
        // when tapped.
        ss.setSpan(clickableSpan, 42, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, 67, 81, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        terms_pleaselogin.setText(ss);
        // Without LinkMovementMethod the spans would be drawn but taps on them would not reach
        // their onClick.
        terms_pleaselogin.setMovementMethod(LinkMovementMethod.getInstance());

        fbConnectBtn = (LoginButton) login_dialog.findViewById(R.id.fblogin_button_popup);

        // Set FB permissions
        fbConnectBtn.setReadPermissions("public_profile");
        fbConnectBtn.setReadPermissions("user_friends");

        //Remove Login Icon
        fbConnectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        fbConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records an analytics event each time the button is tapped.
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginClicked));
            }
        });
        // On success the callback opens MainActivity, rebuilds the local tables, saves the
        // Facebook id and starts the picture and Graph requests. It then logs in to the server
        // with the Facebook token and stores the returned token, id, name and language. Finally it
        // syncs categories and records an event when the server reports an invitation. Cancel and
        // error only record the outcome.
        fbConnectBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Map<String, Object> props = new HashMap<String, Object>();
                props.put("LoginFinished", "success");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);

                // MainActivity is started before the rest of the work runs. This activity is not
                // finished here, so the remaining steps still run on this instance.
                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                login_dialog.dismiss();
                startActivity(intent);

                //Delete Data from db
                dbAdapter.DeleteTables();

                //Create new tables
                dbAdapter.CreateTables();

                final AccessToken tokenObj = loginResult.getAccessToken();
                // The token from the login result is what the server login below receives.
                fbToken = tokenObj.getToken();
                fbID = loginResult.getAccessToken().getUserId();
                // Stored at once, so the id is in preferences even if the server login below
                // fails.
                editor = settings.edit();
                editor.putString("UserFbID", fbID);
                editor.apply();
                fbConnectBtn.setVisibility(View.GONE);

                try {
                    // Built from the UserID already stored, which the server login further down
                    // overwrites. When none is stored, string concatenation puts the text "null"
                    // into the path.
                    url = new URL("https://api.quizara.example/image/user/" + settings.getString("UserID", null) + "/?width=150");
                    // The picture loads off the UI thread.
                    ImageLoader.getInstance().loadImage(url.toString(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The cropped picture only lands in the bitmap field; no view is
                            // updated here.
                            bitmap = RoundImage.GetCroppedImage(loadedImage);
                        }
                    });
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Asynchronous Graph request for the player's name and id. Its callback may run
                // before or after the server login below stores the server's name, so whichever
                // write is applied last decides the stored UserName.
                GraphRequest request = GraphRequest.newMeRequest( tokenObj,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted (JSONObject object, GraphResponse response){

                        // Reads the JSON from the response object rather than the callback's own
                        // parameter. When the response carries no JSON object, nothing is stored.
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

                // Language sent to the server, taken from preferences with "en" as fallback.
                String localcode =  settings.getString("LanguageCode", "en");
                //Login to our Server
                JSONObject response = aPlayer.Login_POST(fbID, fbToken,
                        getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM), "", localcode, UserToken);

                if (response != null) {
                    //Setup UserName, UserID, UserToken & LanguageCode on SharedPrefrences & Localy
                    try {
                        // Every field read below is required. A missing one throws JSONException,
                        // which skips the remaining steps including the editor's apply, although
                        // setLocale may already have changed the locale by then.
                        UserToken = response.getString("token");
                        JSONObject data = response.getJSONObject("data");
                        JSONObject stng = data.getJSONObject("stng");
                        JSONObject lng = stng.getJSONObject("lng");
                        // Switches the app's resources to the server's language before anything is
                        // stored.
                        setLocale(lng.getString("code"));
                        UserID = data.getString("id");
                        JSONObject dtls = data.getJSONObject("dtls");
                        String fnm = dtls.getString("fnm");
                        String lnm = dtls.getString("lnm");
                        // A new editor collects every value below, and they are written together
                        // by the single apply at the end.
                        editor = settings.edit();
                        editor.putString("UserToken", UserToken);
                        editor.putString("UserID", UserID);
                        // The server's first and last name joined with one space replace any name
                        // the Graph callback stored earlier.
                        editor.putString("UserName", fnm + " " + lnm);
                        editor.putString("UserType", "fb");
                        // An absent or JSON-null invite code is stored as an empty string.
                        if(data.has("inv_code") && !data.isNull("inv_code")) {
                            editor.putString("inviteCode", data.getString("inv_code"));
                        }
                        else{
                            editor.putString("inviteCode", "");
                        }

                        // Set LanguageCode
                        editor.putString("LanguageCode", lng.getString("code"));
                        // Setting zero makes Results ask the server for the current count after
                        // the next completed challenge. Only a stored value of 5 or more skips
                        // that request.
                        editor.putInt("istk", 0); //mark that user login with facebook
                        editor.apply();

                        // Read after the apply above, from the isFirstSync preference.
                        isSynched = settings.getBoolean("isFirstSync", false);

						// Runs after the new UserToken is applied, because its background task
						// reads the token from preferences.
						SyncDB();

                        // Only a was_invited value of true records the invite-join events in both
                        // analytics libraries.
                        if(response.has("was_invited") && response.getBoolean("was_invited")) {
                            AppsFlyerLib.trackEvent(activity_Trivia.this, "FriendJoindViaFbInvite", null);
                            Map<String, Object> mixpanelProps = new HashMap<String, Object>();
                            mixpanelProps.put("friendName", fnm + " " + lnm);
                            mixpanelProps.put("friendId", UserID);
                            MixPanel.getInstance().track(getResources().getString(R.string.eventFriendJoindViaFbInvitation), mixpanelProps);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //Send GoogleToken
                    aPlayer.Device_PUT(UserToken, getResources().getString(R.string.API_Player) + getResources().getString(R.string.DEVICE), settings.getString("GoogleToken", null));
                    AccessToken.getCurrentAccessToken();


                } else {
                    Toast.makeText(getApplicationContext(), "Cannot retrieve UserToken from server", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancel() {
                // Cancel and error only record the outcome with a different property value; the
                // popup stays open.
                Map<String, Object> props = new HashMap<String, Object>();
                props.put("LoginFinished", "cancel");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
            }

            @Override
            public void onError(FacebookException e) {
                Map<String, Object> props = new HashMap<String, Object>();
                props.put("LoginFinished", "failure");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);

            }
        });
        ///////////////////////////// End Facebook Connect ///////////////////////////////////////////


        //Remove Shadow
        if (Build.VERSION.SDK_INT > 20) {
            btn_done.setElevation(0);
        }

		// Each extra is read in its own try, so a failure reading one still lets the others be
		// read.
		try {
			if (getIntent().hasExtra("friend"))
				friend = (Friend) getIntent().getSerializableExtra("friend");
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (getIntent().hasExtra("rounds"))
				roundsString = getIntent().getStringExtra("rounds");

		} catch (Exception e) {
			e.printStackTrace();
		}
	try {
			if (getIntent().hasExtra("rnds"))
				roundsScoreString = getIntent().getStringExtra("rnds");

		} catch (Exception e) {
			e.printStackTrace();
		}
	
        // If is a friend challenge
        //Rounds string is for Resume Challenge
        if (friend != null) {
            if (roundsString == null) {
                if (friend.getType().equals("fb"))
                    challengeResponse = aChallenge.CreateFriendsChallenge(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM), categoryID, level, friend.getId(), "fb");
                else if (friend.getType().equals("inner"))
                    challengeResponse = aChallenge.CreateFriendsChallenge(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM), categoryID, level, friend.getId(), "inner");
			}
            isMultiplayer = true;
			// Shows first names only by splitting on whitespace, so "Ana Maria Lopez" gives "Ana".
			// A missing UserName preference makes split throw NullPointerException.
			player1name.setText(settings.getString("UserName", null).split("\\s+")[0]);
			player2name.setText(friend.getName().split("\\s+")[0]);
		} else {
			// Else his category choice with server's random
            if (roundsString == null)
                challengeResponse = aChallenge.CreatePersonalChallenge(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM), categoryID, level);
            isMultiplayer = false;
		}
        // A reply without an "error" key means the challenge exists. A resumed challenge has no
        // reply, so it falls through to the resume branch.
        if (challengeResponse != null && !challengeResponse.has("error")) {
            //Get roundsJSONArray
            JSONArray rounds;
            try {
                // PopulateQuestion must run before the image tasks start, because each task
                // indexes into questions. If parsing throws, challengeID stays null and the accept
                // call below still runs with it.
                response = challengeResponse.getJSONObject("data");
                rounds = response.getJSONArray("rounds");
                PopulateQuestion(rounds);
                // With AsyncTask's default serial execution these run one after another on one
                // background thread: first the current round's images, then the avatars, then
                // every round. Tasks that DrawQuestion queues later wait behind them.
                new AsyncGetFirstPics().execute();
                new AsyncGetPlayersPics().execute();
                new AsyncGetPics().execute();

                //Get challengeID
                challengeID = response.getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Accept Challenge
            acceptResponse = aChallenge.Accept_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ACCEPT), challengeID);

            //Layout Settings & Animation
            SetLayout();
            AddHeaderListener();
            // The pools stay hidden and the options disabled until the countdown ends, so no drag
            // can start early.
            choicesLly.setVisibility(View.INVISIBLE);
            options1.setVisibility(View.INVISIBLE);
            options2.setVisibility(View.INVISIBLE);

            option1.setEnabled(false);
            option2.setEnabled(false);
            option3.setEnabled(false);
            option4.setEnabled(false);
            option5.setEnabled(false);
            System.gc();

            // Init CountDown
            frameNo = 0;
            // Starts the 2700 ms countdown. The question is drawn right away but stays hidden
            // behind it.
            MyCountdownAnimation();

            // FILL FIRST QUESTION;
            DrawQuestion(currentQuestion);
        }
        else if(roundsString != null){
			
			//Handle Resume Challenge
			//Populate questions
			//Draw Layout
		try {
                // Resume index from the currentround extra. A missing or non-numeric value throws
                // NumberFormatException, and the catch falls back to the first round.
                currentQuestion = Integer.parseInt(getIntent().getStringExtra("currentround"));
                
            } catch (Exception e) {
                e.printStackTrace();
                currentQuestion = 0;
			}	
			 try {
				// The id comes only from the extra; no challenge is created on this path.
				challengeID = getIntent().getStringExtra("challengeID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without a challengeID nothing is drawn and no exit is scheduled, so the screen stays
            // as inflated.
            if(challengeID !=null) {
				//Get roundsJSONArray
				JSONArray rounds = null;
  				rnds = null;
				try {
					// Both arrays are parsed in one try, so a bad rnds string leaves rnds null
					// while rounds is already set. A bad rounds string leaves both null, and
					// PopulateQuestion then adds no questions.
					rounds = new JSONArray(roundsString);
					rnds = new JSONArray(roundsScoreString);
				} catch (Exception e) {
					e.printStackTrace();
				}
				PopulateQuestion(rounds);
				new AsyncGetFirstPics().execute();
				new AsyncGetPlayersPics().execute();
				new AsyncGetPics().execute();

				//Accept ResumeChallenge
				acceptResponse = aChallenge.Accept_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ACCEPT), challengeID);

				//Layout Settings & Animation
				SetLayout();
				AddHeaderListener();
				
				choicesLly.setVisibility(View.INVISIBLE);
				options1.setVisibility(View.INVISIBLE);
				options2.setVisibility(View.INVISIBLE);

				option1.setEnabled(false);
				option2.setEnabled(false);
				option3.setEnabled(false);
				option4.setEnabled(false);
				option5.setEnabled(false);

				// Init CountDown
				frameNo = 0;
				// Same countdown as for a new challenge, after which the timer starts with the
				// timeforround offset.
				MyCountdownAnimation();

				// FILL FIRST QUESTION;
				DrawQuestion(currentQuestion);
			}
		} else {
            //Challenge can't be created. Exit from trivia
            topframe.setVisibility(View.GONE);
            choicesLly.setVisibility(View.GONE);
            try {
                Toast.makeText(this, challengeResponse.getString("error"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Handler hand = new Handler();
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
        // Counts this screen as visible in the class-wide sessionDepth.
        super.onStart();
        // Activity visible to user
        sessionDepth++;
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        // Pauses the challenge when the last visible screen stops. It sends the pause, stamps
        // lastPause, stops the timer, shows the pause dialog so it is already up on return, and
        // raises isPaused. Any exception is logged and the remaining steps are skipped.
        super.onStop();
        // Activity no longer visible
        if (sessionDepth > 0) {
            sessionDepth--;
        }
        if (sessionDepth == 0) {
            try {
                aChallenge.Pause_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.PAUSE), challengeID);
                lastPause = SystemClock.elapsedRealtime();
                questionTimer.stop();
                pause_dialog.show();
                isPaused = true;
            } catch (Exception ex) {
                Log.e("Leak", ex.toString());
                ex.printStackTrace();
            }
        }
    }
    @Override
    protected void onDestroy() {

        // Called before the activity is destroyed
        System.runFinalization();
        // Asks the runtime to run pending finalizers and collect before the activity is torn down.
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }


    //Header listener for pause: clicking the timer pauses the challenge
    private void AddHeaderListener() {
        // Tapping the timer runs the same pause steps as onStop: the server pause, the lastPause
        // stamp, stopping the timer, the dialog and isPaused. It is attached only once a challenge
        // is set up.
        questionTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aChallenge.Pause_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.PAUSE), challengeID);
                lastPause = SystemClock.elapsedRealtime();
                questionTimer.stop();
                pause_dialog.show();
                isPaused = true;
            }
        });
    }
    //Draw the question and number of items that are already populated with the setAnswerImages method
    private void DrawQuestion(Integer position) {
        // Loads round position's facts, answer names and correct texts into the shared fields that
        // SubmitUserAnswers, checkAnswers and EndRound read. It then fills the option pool and row
        // names and shows each row's image or its placeholder. Facts go to options 1, 4, 3 for
        // three, 1, 2, 4, 3 for four and 1, 2, 5, 4, 3 for five. Row names follow rows 1, 3, 4,
        // then 1, 2, 4, 3, then 1 to 5, which is the slot order checkAnswers uses.
        isOnResultScreen=false;
        // Throws IndexOutOfBoundsException unless position is below questions.size(). NextRound
        // relies on EndRound hiding its button on the last round.
        Questions q = questions.get(position);
        facts = q.getFacts();
        answeritems = q.getAnswersText();
        correctanswtext=q.getCorrectAnswersText();
        questiontxt.setText(q.getQuestion());
        //If images were not retrieved asynchronously before
        //This means we asked for images later
        if (q.getAnswerImage(0)==null){
            new AsyncGetPicsForRoundASAP().execute();
        }
        // Short facts get larger text. Only when every fact is under five characters, for example
        // "1492", "1066" and "1815", do the options use answerstxtsizebig and the slots
        // answerstxtsize; otherwise both use factstxtsize.
        if (nmb_of_quest==3){
            //Set the text items
            option1.setText(facts[0]);
            option4.setText(facts[1]);
            option3.setText(facts[2]);
            if(facts[0].length()<5 && facts[1].length()<5 && facts[2].length()<5){
                option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                choice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
                choice3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
                choice4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
            }
            else{
                option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
            }
        }else if (nmb_of_quest==4){
            //Set the text items
            option1.setText(facts[0]);
            option2.setText(facts[1]);
            option4.setText(facts[2]);
            option3.setText(facts[3]);
            // The same size rule, applied across four facts.
            if(facts[0].length()<5 && facts[1].length()<5 && facts[2].length()<5 && facts[3].length()<5){
                option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsizebig));
                choice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
                choice2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
                choice4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
                choice3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.answerstxtsize));
            }else{
                option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice4.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
                choice3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.factstxtsize));
            }
        }else if (nmb_of_quest==5){
            //Set the text items
            option1.setText(facts[0]);
            option2.setText(facts[1]);
            option5.setText(facts[2]);
            option4.setText(facts[3]);
            option3.setText(facts[4]);
        }
        //Set the answer texts and show each image that was retrieved before
        if (nmb_of_quest==3){
            // Each row shows its bitmap when present. A null bitmap hides the ImageView while
            // keeping its space (INVISIBLE) and shows the placeholder WebView in its place. A
            // present bitmap removes the WebView from layout (GONE).
            answeritem1.setText(answeritems[0]);
            //If the image is missing, display the web view instead
            //Otherwise get the image from what was retrieved from before
            if (q.getAnswerImage(0)==null){
                answerImg1.setVisibility(View.INVISIBLE);
                imageweb1.setVisibility(View.VISIBLE);
            }else{
                imageweb1.setVisibility(View.GONE);
                answerImg1.setVisibility(View.VISIBLE);
                answerImg1.setImageBitmap(q.getAnswerImage(0));
            }
            answeritem3.setText(answeritems[1]);
            //Same as above with retrieving the image
            if (q.getAnswerImage(1)==null){
                answerImg3.setVisibility(View.INVISIBLE);
                imageweb3.setVisibility(View.VISIBLE);
            }else{
                imageweb3.setVisibility(View.GONE);
                answerImg3.setVisibility(View.VISIBLE);
                answerImg3.setImageBitmap(q.getAnswerImage(1));
            }
            answeritem4.setText(answeritems[2]);
            //Same as above with retrieving the image
            if (q.getAnswerImage(2)==null){
                answerImg4.setVisibility(View.INVISIBLE);
                imageweb4.setVisibility(View.VISIBLE);
            }else{
                imageweb4.setVisibility(View.GONE);
                answerImg4.setVisibility(View.VISIBLE);
                answerImg4.setImageBitmap(q.getAnswerImage(2));
            }
        } else if (nmb_of_quest==4){
            // Four rows follow the order 1, 2, 4, 3, so answer text 2 goes to row 4 and answer
            // text 3 to row 3.
            answeritem1.setText(answeritems[0]);
            //If the image is missing, display the web view instead
            //Otherwise get the image from what was retrieved from before
            if (q.getAnswerImage(0)==null){
                answerImg1.setVisibility(View.INVISIBLE);
                imageweb1.setVisibility(View.VISIBLE);
            }else{
                imageweb1.setVisibility(View.GONE);
                answerImg1.setVisibility(View.VISIBLE);
                answerImg1.setImageBitmap(q.getAnswerImage(0));
            }
            answeritem2.setText(answeritems[1]);
            //Same as above with retrieving the image
            if (q.getAnswerImage(1)==null){
                answerImg2.setVisibility(View.INVISIBLE);
                imageweb2.setVisibility(View.VISIBLE);
            }else{
                imageweb2.setVisibility(View.GONE);
                answerImg2.setVisibility(View.VISIBLE);
                answerImg2.setImageBitmap(q.getAnswerImage(1));
            }
            answeritem4.setText(answeritems[2]);
            //Same as above with retrieving the image
            if (q.getAnswerImage(2)==null){
                answerImg4.setVisibility(View.INVISIBLE);
                imageweb4.setVisibility(View.VISIBLE);
            }else{
                imageweb4.setVisibility(View.GONE);
                answerImg4.setVisibility(View.VISIBLE);
                answerImg4.setImageBitmap(q.getAnswerImage(2));
            }
            answeritem3.setText(answeritems[3]);
            //Same as above with retrieving the image
             if (q.getAnswerImage(3)==null){
                answerImg3.setVisibility(View.INVISIBLE);
                imageweb3.setVisibility(View.VISIBLE);
            }else{
                imageweb3.setVisibility(View.GONE);
                answerImg3.setVisibility(View.VISIBLE);
                answerImg3.setImageBitmap(q.getAnswerImage(3));
            }
        }else if (nmb_of_quest==5){
            // Five rows get their bitmaps directly, with no placeholder switching. A null entry
            // leaves the row's ImageView showing nothing.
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
        //Start asynchronous call to retrieve the correct images that are ready
        new AsyncGetPicsForRound().execute();
    }
    //Draw only the answer images of the question, as populated with the setAnswerImages method
    private void DrawQuestionImages(Integer position) {
        // Redraws only the row images of round position, with the same row mapping and placeholder
        // rule as DrawQuestion, after an image task finishes. Because AsyncGetPicsForRoundASAP
        // calls back into this method, a round whose first image is still missing queues that
        // download again on every call until the image is stored. Each call also queues the
        // next-round prefetch.
        isOnResultScreen=false;
        Questions q = questions.get(position);
        //If images were not retrieved asynchronously before
        //This means we asked for images later
        if (q.getAnswerImage(0)==null){
            new AsyncGetPicsForRoundASAP().execute();
        }
        //Show each image that was retrieved before
        if (nmb_of_quest==3){
            //If the image is missing, display the web view instead
            //Otherwise get the image from what was retrieved from before
            if (q.getAnswerImage(0)==null){
                answerImg1.setVisibility(View.INVISIBLE);
                imageweb1.setVisibility(View.VISIBLE);
            }else{
                imageweb1.setVisibility(View.GONE);
                answerImg1.setVisibility(View.VISIBLE);
                answerImg1.setImageBitmap(q.getAnswerImage(0));
            }
            //Same as above with retrieving the image
            if (q.getAnswerImage(1)==null){
                answerImg3.setVisibility(View.INVISIBLE);
                imageweb3.setVisibility(View.VISIBLE);
            }else{
                imageweb3.setVisibility(View.GONE);
                answerImg3.setVisibility(View.VISIBLE);
                answerImg3.setImageBitmap(q.getAnswerImage(1));
            }
            //Same as above with retrieving the image
            if (q.getAnswerImage(2)==null){
                answerImg4.setVisibility(View.INVISIBLE);
                imageweb4.setVisibility(View.VISIBLE);
            }else{
                imageweb4.setVisibility(View.GONE);
                answerImg4.setVisibility(View.VISIBLE);
                answerImg4.setImageBitmap(q.getAnswerImage(2));
            }
        } else if (nmb_of_quest==4){
            //If the image is missing, display the web view instead
            //Otherwise get the image from what was retrieved from before
            if (q.getAnswerImage(0)==null){
                answerImg1.setVisibility(View.INVISIBLE);
                imageweb1.setVisibility(View.VISIBLE);
            }else{
                imageweb1.setVisibility(View.GONE);
                answerImg1.setVisibility(View.VISIBLE);
                answerImg1.setImageBitmap(q.getAnswerImage(0));
            }
            //Same as above with retrieving the image
            if (q.getAnswerImage(1)==null){
                answerImg2.setVisibility(View.INVISIBLE);
                imageweb2.setVisibility(View.VISIBLE);
            }else{
                imageweb2.setVisibility(View.GONE);
                answerImg2.setVisibility(View.VISIBLE);
                answerImg2.setImageBitmap(q.getAnswerImage(1));
            }
            //Same as above with retrieving the image
            if (q.getAnswerImage(2)==null){
                answerImg4.setVisibility(View.INVISIBLE);
                imageweb4.setVisibility(View.VISIBLE);
            }else{
                imageweb4.setVisibility(View.GONE);
                answerImg4.setVisibility(View.VISIBLE);
                answerImg4.setImageBitmap(q.getAnswerImage(2));
            }
            //Same as above with retrieving the image
            if (q.getAnswerImage(3)==null){
                answerImg3.setVisibility(View.INVISIBLE);
                imageweb3.setVisibility(View.VISIBLE);
            }else{
                imageweb3.setVisibility(View.GONE);
                answerImg3.setVisibility(View.VISIBLE);
                answerImg3.setImageBitmap(q.getAnswerImage(3));
            }
        }else if (nmb_of_quest==5){
            answerImg1.setImageBitmap(q.getAnswerImage(0));
            answerImg2.setImageBitmap(q.getAnswerImage(1));
            answerImg3.setImageBitmap(q.getAnswerImage(2));
            answerImg4.setImageBitmap(q.getAnswerImage(3));
            answerImg5.setImageBitmap(q.getAnswerImage(4));
        }
        new AsyncGetPicsForRound().execute();
    }

    //Populate all the data from the JSON from the server
    private void PopulateQuestion(JSONArray rounds){
        // Turns the server's rounds array into Questions, in order. For each round it reads the
        // question text "q", the first nmb_of_quest facts from "a" and the names from "n". It then
        // pairs each name with a fact through the "s" entries, whose "n" and "a" fields index into
        // names and facts. Every text is stripped of HTML and replaced by its translation when one
        // exists. The whole loop shares one try, so a malformed round stops parsing and keeps the
        // rounds already added.
        try{
            for(int i = 0; i < rounds.length(); i++) {
                Questions q = new Questions();
                // A new array is created for each round before it is handed to the Questions
                // object. After the loop the facts field still holds the last round's array, until
                // DrawQuestion reads the current round's.
                facts = new String[nmb_of_quest];
                answersImages = new Bitmap[nmb_of_quest];
                JSONObject questionobj;
                // LinkedHashMap keeps names in the order they were paired.
                LinkedHashMap<String, String> answers = new LinkedHashMap<>();
                questionobj=rounds.getJSONObject(i);
                //Add the question: we have question 1, question 2 etc
                try {
                    // A round without a "lng" array keeps its untranslated text, because
                    // getQuestionLang returns the default when given null.
                    qlng = questionobj.getJSONArray("lng");
                }catch (Exception ex){
                    qlng = null;
                    ex.printStackTrace();
                }
                // Html.fromHtml decodes entities and drops tags, so "&amp;" becomes "&" and
                // "<b>x</b>" becomes "x".
                String qdefaultlang = Html.fromHtml(questionobj.getString("q")).toString();
                q.setQuestion(getQuestionLang(mycountrycode, qdefaultlang, qlng));
                JSONArray aobj = questionobj.getJSONArray("a");

                //Add the facts this time: same question might have 3 facts, a different 4 facts, etc
                for(int j = 0; j < nmb_of_quest; j++) {
                    try {
                        alng = aobj.getJSONObject(j).getJSONArray("lng");
                    }catch (Exception ex){
                        alng = null;
                        ex.printStackTrace();
                    }
                    String adefaultlang = Html.fromHtml(aobj.getJSONObject(j).getString("a")).toString();
                    facts[j]=getQuestionLang(mycountrycode, adefaultlang, alng);
                }
                JSONArray nobj = questionobj.getJSONArray("n");
                JSONArray sobj = questionobj.getJSONArray("s");

                // Each name n is paired with every fact that an "s" entry links to it. Only the
                // first nmb_of_quest "s" entries are examined, and their index fields arrive as
                // strings that Integer.parseInt converts.
                for(int n = 0; n < nmb_of_quest; n++) {
                    String ndefaultlang = Html.fromHtml(nobj.getJSONObject(n).getString("nm")).toString();
                    try {
                        nlng = nobj.getJSONObject(n).getJSONArray("lng");
                    }catch (Exception ex){
                        nlng = null;
                        ex.printStackTrace();
                    }
                    String mynlang = getQuestionLang(mycountrycode, ndefaultlang, nlng);
                    for(int s = 0; s < nmb_of_quest; s++) {
                        if (Integer.parseInt(sobj.getJSONObject(s).getString("n"))==n){
                            // put returns the fact the name already held, or null the first time
                            // the name is used.
                            String previous = answers.put(Html.fromHtml(mynlang).toString(), facts[Integer.parseInt(sobj.getJSONObject(s).getString("a"))]);
                            //A name already had a fact: put that pairing back and store this one under the name marked with "*"
                            if(previous!=null){
                                // Example: if two "s" entries link name "Rome" to facts A and then
                                // B, the second put returns A, A is put back under "Rome" and B is
                                // stored under "Rome*". A third would go under "Rome**", and any
                                // further one replaces that entry.
                                answers.put(Html.fromHtml(mynlang).toString(), previous);
                                previous=Html.fromHtml(mynlang).toString()+"*";
                                if (answers.containsKey(previous)){
                                    answers.put(previous+"*", facts[Integer.parseInt(sobj.getJSONObject(s).getString("a"))]);
                                }else answers.put(previous, facts[Integer.parseInt(sobj.getJSONObject(s).getString("a"))]);
                            }
                        }
                    }
                }
                // The per-round bitmap array is still empty here. The image tasks later replace it
                // with downloaded bitmaps.
                q.setAnswerImages(answersImages);
                q.setFacts(facts);
                q.setAnswers(answers);
                // Questions are appended in server order, so list index i is round i of the rounds
                // array that the image tasks read.
                questions.add(q);
            }
        }catch(Exception e){e.printStackTrace();}
    }


    // Sizes and shows the answer rows for the current number of options, then resets choices, badges and scores.
    public void SetLayout() {

        // Options are disabled here, so callers re-enable them when the round should become
        // playable: the countdown's end for the first round and NextRound afterwards.
        layoutedge.setVisibility(View.GONE);
        btn_results.setVisibility(View.GONE);

        option1.setEnabled(false);
        option2.setEnabled(false);
        option3.setEnabled(false);
        option4.setEnabled(false);
        option5.setEnabled(false);

        // Clears the round-over flag that EndRound set, so onBackPressed treats the new round as
        // in progress.
        isOnResultScreenover=false;

        if (nmb_of_quest == 3) {

            // Three facts use rows and options 1, 3 and 4. Rows and options 2 and 5 are removed
            // from layout, and the sizes below reuse the four-fact height dimension.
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

            // Only the used slots are re-enabled and given white text.
            choice1.setEnabled(true);
            choice4.setEnabled(true);
            choice3.setEnabled(true);

            choice1.setTextColor(ContextCompat.getColor(this,R.color.white));
            choice3.setTextColor(ContextCompat.getColor(this,R.color.white));
            choice4.setTextColor(ContextCompat.getColor(this,R.color.white));

            // getDimension already returns pixels for the screen's density, so it is not scaled
            // again. The +0.5f rounds to the nearest pixel before the int cast truncates. For
            // example, 18.0 gives 18.5, which becomes 18. Without the 0.5f, 18.6 would drop to 18
            // instead of 19.
            int padding = (int) (getResources().getDimension(R.dimen.topframe_padding_3q) + 0.5f);
            topframe.setPadding( padding,  padding,  padding,  padding);

            padding = (int) (getResources().getDimension(R.dimen.question_padding_3q) + 0.5f);
            questiontxt.setPadding( padding,  padding,  padding,  padding);

            questiontxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.question_txtsize_3q));

            int margin = (int) (getResources().getDimension(R.dimen.answer_marginbottom_3q) + 0.5f);

            // getDimensionPixelSize rounds to whole pixels and turns any non-zero size below one
            // pixel into one.
            int edgeheight = getResources().getDimensionPixelSize(R.dimen.edge_height_3q);
            LinearLayout.LayoutParams paramsedge = (LinearLayout.LayoutParams) layoutedge.getLayoutParams();
            paramsedge.height = edgeheight;
            layoutedge.setLayoutParams(paramsedge);

            int height = getResources().getDimensionPixelSize(R.dimen.facts_height_4q);
            // One LayoutParams object taken from answer1 is handed to every used row, so all rows
            // share it and a later edit of any row's params changes them all. The option and image
            // params below are shared the same way.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answer1.getLayoutParams();
            params.setMargins(0, 0, 0, margin);
            params.height = height;

            answer1.setLayoutParams(params);
            answer4.setLayoutParams(params);
            answer3.setLayoutParams(params);

            LinearLayout.LayoutParams Optionsparams = (LinearLayout.LayoutParams) option1.getLayoutParams();
            Optionsparams.height = height;

            option1.setLayoutParams(Optionsparams);
            option4.setLayoutParams(Optionsparams);
            option3.setLayoutParams(Optionsparams);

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

            // The question margin differs per count: three facts use their own dimension, four and
            // five share questionmargin.
            int questmargin = getResources().getDimensionPixelSize(R.dimen.question_margin_3q);
            LinearLayout.LayoutParams Questionparams = (LinearLayout.LayoutParams) questiontxt.getLayoutParams();
            Questionparams.setMargins(questmargin, questmargin, questmargin, questmargin);

            questiontxt.setLayoutParams(Questionparams);

        }

        if (nmb_of_quest == 4) {

            // Four facts use rows and options 1 to 4. Only rows 4 and 5 get an explicit visibility
            // here; rows 1 to 3 keep whatever visibility they have.
            option4.setVisibility(View.VISIBLE);
            answer4.setVisibility(View.VISIBLE);

            option5.setVisibility(View.GONE);
            answer5.setVisibility(View.GONE);

            choice1.setEnabled(true);
            choice2.setEnabled(true);
            choice3.setEnabled(true);
            choice4.setEnabled(true);

            choice1.setTextColor(ContextCompat.getColor(this,R.color.white));
            choice2.setTextColor(ContextCompat.getColor(this,R.color.white));
            choice3.setTextColor(ContextCompat.getColor(this,R.color.white));
            choice4.setTextColor(ContextCompat.getColor(this,R.color.white));

            // Four and five facts share edge_height for the strip shown under the results.
            int edgeheight = getResources().getDimensionPixelSize(R.dimen.edge_height);
            LinearLayout.LayoutParams paramsedge = (LinearLayout.LayoutParams) layoutedge.getLayoutParams();
            paramsedge.height = edgeheight;
            layoutedge.setLayoutParams(paramsedge);

            int padding = (int) (getResources().getDimension(R.dimen.topframe_padding_5q) + 0.5f);
            topframe.setPadding( padding,  padding,  padding,  padding);

            padding = (int) (getResources().getDimension(R.dimen.question_padding_5q) + 0.5f);
            questiontxt.setPadding( padding,  padding,  padding,  padding);

            questiontxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.question_txtsize_5q));

            int margin = (int) (getResources().getDimension(R.dimen.answer_marginbottom_5q) + 0.5f);

            LinearLayout.LayoutParams Answerparams = (LinearLayout.LayoutParams) answer1.getLayoutParams();
            int height = getResources().getDimensionPixelSize(R.dimen.facts_height_4q);
            Answerparams.setMargins(0, 0, 0, margin);
            Answerparams.height = height;
            answer1.setLayoutParams(Answerparams);
            answer2.setLayoutParams(Answerparams);
            answer3.setLayoutParams(Answerparams);
            answer4.setLayoutParams(Answerparams);

            LinearLayout.LayoutParams Optionsparams = (LinearLayout.LayoutParams) option1.getLayoutParams();
            Optionsparams.height = height;
            option1.setLayoutParams(Optionsparams);
            option2.setLayoutParams(Optionsparams);
            option3.setLayoutParams(Optionsparams);
            option4.setLayoutParams(Optionsparams);

            RelativeLayout.LayoutParams Imageparams1 = (RelativeLayout.LayoutParams) answerImg1.getLayoutParams();
            Imageparams1.height = height;
            Imageparams1.width = height;
            answerImg1.setLayoutParams(Imageparams1);
            answerImg2.setLayoutParams(Imageparams1);
            answerImg3.setLayoutParams(Imageparams1);
            answerImg4.setLayoutParams(Imageparams1);

            RelativeLayout.LayoutParams Imageparams2 = (RelativeLayout.LayoutParams) answerImg11.getLayoutParams();
            Imageparams2.height = height;
            Imageparams2.width = height;
            answerImg11.setLayoutParams(Imageparams2);
            answerImg22.setLayoutParams(Imageparams2);
            answerImg33.setLayoutParams(Imageparams2);
            answerImg44.setLayoutParams(Imageparams2);

            int questmargin = getResources().getDimensionPixelSize(R.dimen.questionmargin);
            LinearLayout.LayoutParams Questionparams = (LinearLayout.LayoutParams) questiontxt.getLayoutParams();
            Questionparams.setMargins(questmargin, questmargin, questmargin, questmargin);

            questiontxt.setLayoutParams(Questionparams);

        }

        if (nmb_of_quest == 5) {

            // Five facts show every row. Rows get only a bottom margin and keep their laid-out
            // height, while options and images take the factsheight dimension. Slot text colours
            // are not reset in this case.
            option4.setVisibility(View.VISIBLE);
            option5.setVisibility(View.VISIBLE);
            answer4.setVisibility(View.VISIBLE);
            answer5.setVisibility(View.VISIBLE);

            choice1.setEnabled(true);
            choice2.setEnabled(true);
            choice3.setEnabled(true);
            choice4.setEnabled(true);
            choice5.setEnabled(true);

            int edgeheight = getResources().getDimensionPixelSize(R.dimen.edge_height);
            LinearLayout.LayoutParams paramsedge = (LinearLayout.LayoutParams) layoutedge.getLayoutParams();
            paramsedge.height = edgeheight;
            layoutedge.setLayoutParams(paramsedge);

            int padding = (int) (getResources().getDimension(R.dimen.topframe_padding_5q) + 0.5f);
            topframe.setPadding( padding,  padding,  padding,  padding);

            padding = (int) (getResources().getDimension(R.dimen.question_padding_5q) + 0.5f);
            questiontxt.setPadding( padding,  padding,  padding,  padding);

            questiontxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.question_txtsize_5q));

            int margin = (int) (getResources().getDimension(R.dimen.answer_marginbottom_5q) + 0.5f);
            int height = getResources().getDimensionPixelSize(R.dimen.factsheight);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answer1.getLayoutParams();
            params.setMargins(0, 0, 0, margin);

            answer1.setLayoutParams(params);
            answer2.setLayoutParams(params);
            answer3.setLayoutParams(params);
            answer4.setLayoutParams(params);
            answer5.setLayoutParams(params);

            LinearLayout.LayoutParams Optionsparams = (LinearLayout.LayoutParams) option1.getLayoutParams();
            Optionsparams.height = height;

            option1.setLayoutParams(Optionsparams);
            option2.setLayoutParams(Optionsparams);
            option3.setLayoutParams(Optionsparams);
            option4.setLayoutParams(Optionsparams);
            option5.setLayoutParams(Optionsparams);

            RelativeLayout.LayoutParams Imageparams1 = (RelativeLayout.LayoutParams) answerImg1.getLayoutParams();
            Imageparams1.height = height;
            Imageparams1.width = height;
            answerImg1.setLayoutParams(Imageparams1);
            answerImg2.setLayoutParams(Imageparams1);
            answerImg3.setLayoutParams(Imageparams1);
            answerImg4.setLayoutParams(Imageparams1);
            answerImg5.setLayoutParams(Imageparams1);

            RelativeLayout.LayoutParams Imageparams2 = (RelativeLayout.LayoutParams) answerImg11.getLayoutParams();
            Imageparams2.height = height;
            Imageparams2.width = height;
            answerImg11.setLayoutParams(Imageparams2);
            answerImg22.setLayoutParams(Imageparams2);
            answerImg33.setLayoutParams(Imageparams2);
            answerImg44.setLayoutParams(Imageparams2);
            answerImg55.setLayoutParams(Imageparams2);

            int questmargin = getResources().getDimensionPixelSize(R.dimen.questionmargin);

            LinearLayout.LayoutParams Questionparams = (LinearLayout.LayoutParams) questiontxt.getLayoutParams();
            Questionparams.setMargins(questmargin, questmargin, questmargin, questmargin);

            questiontxt.setLayoutParams(Questionparams);

        }

        // Resets shared by every count: pool options get their default background and colour,
        // slots are emptied, badges hidden and every score label returns to "0". Emptying the
        // slots here is what NextRound relies on before drawing the next round.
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


        correctansw.setText("0");
        wrongansw.setText("0");

        player1correctansw.setText("0");
        player1wrongansw.setText("0");

        player2correctansw.setText("0");
        player2wrongansw.setText("0");

    }


    /**
     * Ends the player's round. It stops the timer, sends the answers, locks the slots, hides the
     * question frame and shows the score panel. It then reveals one slot every 500 ms on the main
     * thread and calls EndRound after the last reveal: at 1000 ms for three slots, 1500 ms for
     * four and 2000 ms for five. Three slots check choice1, choice3, choice4 against correct texts
     * 0, 1, 2; four check choice1, choice2, choice3, choice4 against 0, 1, 3, 2; five check each
     * choiceN against N-1.
     */
    public void checkAnswers(View v) {
        questionTimer.stop();
        // Submitted first, while the slots still hold exactly what the player placed.
        SubmitUserAnswers();
        isOnResultScreen = true;
        choice1.setEnabled(false);
        choice2.setEnabled(false);
        choice3.setEnabled(false);
        choice4.setEnabled(false);
        choice5.setEnabled(false);
        // The header turns white while results are shown; NextRound and the countdown's end
        // restore the main background colour.
        headerBackground.setBackgroundColor(Color.WHITE);
        choicesLly.setBackgroundColor(getResources().getColor(R.color.mainbackgroundcolor));
        // Cleared so that a failed fetch below leaves both null, which every reveal step shows as
        // the opponent not having answered yet.
        currentRnds=null;
        currentRndsArray=null;
        Questions quest = questions.get(currentQuestion);
        btn_done.setVisibility(View.GONE);
        topframe.setVisibility(View.GONE);
        layoutedge.setVisibility(View.VISIBLE);

        if (isMultiplayer) {
            try {
                String endpoint = getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM);
                // Fetches the challenge again to get the opponent's answers. Of the first two
                // players, the one whose id differs from the stored UserID is the opponent. Fewer
                // than two players makes the lookup throw into the outer catch.
                JSONObject responseJSON = aChallenge.GETOneChallenge(settings.getString("UserToken", null), endpoint, challengeID);
                JSONObject dataJSON = responseJSON.getJSONObject("data");
                JSONArray playersJSON = dataJSON.getJSONArray("players");
                for (int i = 0; i < 2; i++) {
                    JSONObject inner = playersJSON.getJSONObject(i);
                    if (!(inner.getString("id").equals(settings.getString("UserID", null)))) {
                        rnds = new JSONArray(inner.getJSONArray("rnds").toString());
                        try {
                            // The round's "a" value is parsed as an object keyed "0" to "4". If
                            // that fails, the array parse below is tried, and if both fail, both
                            // stay null.
                            currentRnds = new JSONObject(rnds.getJSONObject(currentQuestion).getString("a"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (currentRnds == null) {
                            try {
                                currentRndsArray = new JSONArray(rnds.getJSONObject(currentQuestion).getString("a"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            multiplayer.setVisibility(View.VISIBLE);
        } else {
            singleplayer.setVisibility(View.VISIBLE);
        }

        // Counts restart at zero each round. Each reveal step adds one and writes the new total
        // into the panel that matches isMultiplayer.
        correctAnswers = 0;
        wrongAnswers = 0;
        p2correctAnswers = 0;
        p2wrongAnswers = 0;
        // Results of the single answers are revealed one after another
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Step one compares choice1 with correct text 0 in every layout. The badge is
                // centred on the slot's top-left corner and moved 15 px down: a slot at screen
                // (200, 900) with a 40 by 40 badge puts the badge at (180, 895).
                if (correctanswtext[0].equals(choice1.getText().toString())) {
                    badge1.setImageResource(R.drawable.ok_whiteb);
                    int[] badge1endPosition = new int[2];
                    choice1.getLocationOnScreen(badge1endPosition);
                    badge1.setX(badge1endPosition[0]-badge1.getWidth()/2);
                    badge1.setY(badge1endPosition[1]-badge1.getHeight()/2+15);
                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                    badge1.startAnimation(fadeInAnimation);
                    badge1.setVisibility(View.VISIBLE);

                    correctAnswers++;
                    if (isMultiplayer) {
                        player1correctansw.setText(String.valueOf(correctAnswers));
                    } else {
                        correctansw.setText(String.valueOf(correctAnswers));
                    }
                } else {
                    int[] badge1endPosition = new int[2];
                    choice1.getLocationOnScreen(badge1endPosition);
                    badge1.setX(badge1endPosition[0]-badge1.getWidth()/2);
                    badge1.setY(badge1endPosition[1]-badge1.getHeight()/2+15);
                    badge1.setImageResource(R.drawable.wrong_whiteb);
                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                    badge1.startAnimation(fadeInAnimation);
                    badge1.setVisibility(View.VISIBLE);

                    wrongAnswers++;
                    if (isMultiplayer) {
                        player1wrongansw.setText(String.valueOf(wrongAnswers));
                    } else {
                        wrongansw.setText(String.valueOf(wrongAnswers));
                    }
                }
                // Opponent result for the same step. With no data, the opponent's counts stay
                // hidden behind a clock icon. Otherwise the panel is shown and entry "0" decides
                // which count goes up. The value is compared as text, so both a JSON true and the
                // string "true" count as correct.
                if (isMultiplayer) {
                    try {
                        if (currentRnds==null && currentRndsArray==null) {
                            p2wrongansw_lly.setVisibility(View.INVISIBLE);
                            player2correctansw.setVisibility(View.INVISIBLE);
                            p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.clock));
                        } else {
                            p2clockimg.setVisibility(View.GONE);
                            p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.ok));
                            p2scoresrly.setVisibility(View.VISIBLE);
                            p2wrongansw_lly.setVisibility(View.VISIBLE);
                            player2correctansw.setVisibility(View.VISIBLE);
                            if (currentRnds!=null) {
                                if ((currentRnds.getString("0")).equals("true")) {
                                    p2correctAnswers++;
                                    player2correctansw.setText(String.valueOf(p2correctAnswers));
                                } else {
                                    p2wrongAnswers++;
                                    player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                }
                            } else {
                                if ((currentRndsArray.get(0).toString()).equals("true")) {
                                    p2correctAnswers++;
                                    player2correctansw.setText(String.valueOf(p2correctAnswers));
                                } else {
                                    p2wrongAnswers++;
                                    player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 0);

        // Step two compares correct text 1 with choice2 for four or five slots and with choice3
        // for three slots.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (nmb_of_quest != 3) {
                    if (correctanswtext[1].equals(choice2.getText().toString())) {
                        int[] badge2endPosition = new int[2];
                        choice2.getLocationOnScreen(badge2endPosition);
                        badge2.setX(badge2endPosition[0]-badge2.getWidth()/2);
                        badge2.setY(badge2endPosition[1]-badge2.getHeight()/2+15);
                        badge2.setImageResource(R.drawable.ok_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                        badge2.startAnimation(fadeInAnimation);
                        badge2.setVisibility(View.VISIBLE);

                        correctAnswers++;
                        if (isMultiplayer) {
                            player1correctansw.setText(String.valueOf(correctAnswers));
                        } else {
                            correctansw.setText(String.valueOf(correctAnswers));
                        }
                    } else {
                        int[] badge2endPosition = new int[2];
                        choice2.getLocationOnScreen(badge2endPosition);
                        badge2.setX(badge2endPosition[0]-badge2.getWidth()/2);
                        badge2.setY(badge2endPosition[1]-badge2.getHeight()/2+15);
                        badge2.setImageResource(R.drawable.wrong_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                        badge2.startAnimation(fadeInAnimation);
                        badge2.setVisibility(View.VISIBLE);

                        wrongAnswers++;
                        if (isMultiplayer) {
                            player1wrongansw.setText(String.valueOf(wrongAnswers));
                        } else {
                            wrongansw.setText(String.valueOf(wrongAnswers));
                        }
                    }
                } else {
                    if (correctanswtext[1].equals(choice3.getText().toString())) {
                        int[] badge3endPosition = new int[2];
                        choice3.getLocationOnScreen(badge3endPosition);
                        badge3.setX(badge3endPosition[0]-badge3.getWidth()/2);
                        badge3.setY(badge3endPosition[1]-badge3.getHeight()/2+15);
                        badge3.setImageResource(R.drawable.ok_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);
                        badge3.setVisibility(View.VISIBLE);
                        
                        correctAnswers++;
                        if (isMultiplayer) {
                            player1correctansw.setText(String.valueOf(correctAnswers));
                        } else {
                            correctansw.setText(String.valueOf(correctAnswers));
                        }
                    } else {
                        int[] badge3endPosition = new int[2];
                        choice3.getLocationOnScreen(badge3endPosition);
                        badge3.setX(badge3endPosition[0]-badge3.getWidth()/2);
                        badge3.setY(badge3endPosition[1]-badge3.getHeight()/2+15);
                        badge3.setImageResource(R.drawable.wrong_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);
                        badge3.setVisibility(View.VISIBLE);
                        
                        wrongAnswers++;
                        if (isMultiplayer) {
                            player1wrongansw.setText(String.valueOf(wrongAnswers));
                        } else {
                            wrongansw.setText(String.valueOf(wrongAnswers));
                        }
                    }
                }

                // The opponent's entry "1" is counted in this step whatever the slot count.
                if (isMultiplayer) {
                    try {
                        if (currentRnds==null && currentRndsArray==null) {
                            p2wrongansw_lly.setVisibility(View.INVISIBLE);
                            player2correctansw.setVisibility(View.INVISIBLE);
                            p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.clock));
                        } else {
                            p2clockimg.setVisibility(View.GONE);
                            p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.ok));
                            p2scoresrly.setVisibility(View.VISIBLE);
                            p2wrongansw_lly.setVisibility(View.VISIBLE);
                            player2correctansw.setVisibility(View.VISIBLE);
                            if (currentRnds!=null) {
                                if ((currentRnds.getString("1")).equals("true")) {
                                    p2correctAnswers++;
                                    player2correctansw.setText(String.valueOf(p2correctAnswers));
                                } else {
                                    p2wrongAnswers++;
                                    player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                }
                            } else {
                                if ((currentRndsArray.get(1).toString()).equals("true")) {
                                    p2correctAnswers++;
                                    player2correctansw.setText(String.valueOf(p2correctAnswers));
                                } else {
                                    p2wrongAnswers++;
                                    player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 500);

        // Step three: four slots compare choice3 with correct text 3, five slots compare choice3
        // with text 2 without moving the badge, and three slots compare choice4 with text 2 and
        // then end the round.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (nmb_of_quest == 4) {
                    if (correctanswtext[3].equals(choice3.getText().toString())) {
                        int[] badge3endPosition = new int[2];
                        choice3.getLocationOnScreen(badge3endPosition);
                        badge3.setX(badge3endPosition[0]-badge3.getWidth()/2);
                        badge3.setY(badge3endPosition[1]-badge3.getHeight()/2+15);
                        badge3.setImageResource(R.drawable.ok_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);
                        badge3.setVisibility(View.VISIBLE);
                        
                        correctAnswers++;
                        if (isMultiplayer) {
                            player1correctansw.setText(String.valueOf(correctAnswers));
                        } else {
                            correctansw.setText(String.valueOf(correctAnswers));
                        }
                    } else {
                        int[] badge3endPosition = new int[2];
                        choice3.getLocationOnScreen(badge3endPosition);
                        badge3.setX(badge3endPosition[0]-badge3.getWidth()/2);
                        badge3.setY(badge3endPosition[1]-badge3.getHeight()/2+15);
                        badge3.setImageResource(R.drawable.wrong_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);
                        badge3.setVisibility(View.VISIBLE);
                        
                        wrongAnswers++;
                        if (isMultiplayer) {
                            player1wrongansw.setText(String.valueOf(wrongAnswers));
                        } else {
                            wrongansw.setText(String.valueOf(wrongAnswers));
                        }
                    }
                } else if (nmb_of_quest == 5) {
                    // In the five-slot layout the badge keeps its laid-out position; only its
                    // image and visibility change.
                    if (correctanswtext[2].equals(choice3.getText().toString())) {
                        badge3.setImageResource(R.drawable.ok_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);
                        badge3.setVisibility(View.VISIBLE);
                        
                        correctAnswers++;
                        if (isMultiplayer) {
                            player1correctansw.setText(String.valueOf(correctAnswers));
                        } else {
                            correctansw.setText(String.valueOf(correctAnswers));
                        }
                    } else {
                        badge3.setImageResource(R.drawable.wrong_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                        badge3.startAnimation(fadeInAnimation);
                        badge3.setVisibility(View.VISIBLE);
                        
                        wrongAnswers++;
                        if (isMultiplayer) {
                            player1wrongansw.setText(String.valueOf(wrongAnswers));
                        } else {
                            wrongansw.setText(String.valueOf(wrongAnswers));
                        }
                    }
                } else if (nmb_of_quest == 3) {
                    if (correctanswtext[2].equals(choice4.getText().toString())) {
                        int[] badge4endPosition = new int[2];
                        choice4.getLocationOnScreen(badge4endPosition);
                        badge4.setX(badge4endPosition[0]-badge4.getWidth()/2);
                        badge4.setY(badge4endPosition[1]-badge4.getHeight()/2+15);
                        badge4.setImageResource(R.drawable.ok_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                        badge4.startAnimation(fadeInAnimation);
                        badge4.setVisibility(View.VISIBLE);
                        
                        correctAnswers++;
                        if (isMultiplayer) {
                            player1correctansw.setText(String.valueOf(correctAnswers));
                        } else {
                            correctansw.setText(String.valueOf(correctAnswers));
                        }
                        // Looks up which fact choice4 holds and stores that index as answer 2, as
                        // SubmitUserAnswers does; when two facts share a text, the later index
                        // wins.
                        for (int i = 0; i < facts.length; i++) {
                            if (choice4.getText().toString().equals(facts[i])) {
                                userAnswers[2]= String.valueOf(i);
                            }
                        }
                    } else {
                        int[] badge4endPosition = new int[2];
                        choice4.getLocationOnScreen(badge4endPosition);
                        badge4.setX(badge4endPosition[0]-badge4.getWidth()/2);
                        badge4.setY(badge4endPosition[1]-badge4.getHeight()/2+15);
                        badge4.setImageResource(R.drawable.wrong_whiteb);
                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                        badge4.startAnimation(fadeInAnimation);
                        badge4.setVisibility(View.VISIBLE);
                        
                        wrongAnswers++;
                        if (isMultiplayer) {
                            player1wrongansw.setText(String.valueOf(wrongAnswers));
                        } else {
                            wrongansw.setText(String.valueOf(wrongAnswers));
                        }
                        for (int i = 0; i < facts.length; i++) {
                            if (choice4.getText().toString().equals(facts[i])) {
                                userAnswers[2]= String.valueOf(i);
                            }
                        }
                    }
                    // Three-slot rounds end here, before the opponent's third entry is counted
                    // just below. EndRound does not read the opponent's counts.
                    EndRound();
                }

                // The opponent's entry "2" for this step.
                if (isMultiplayer) {
                    try {
                        if (currentRnds==null && currentRndsArray==null) {
                            p2wrongansw_lly.setVisibility(View.INVISIBLE);
                            player2correctansw.setVisibility(View.INVISIBLE);
                            p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.clock));
                        } else {
                            p2clockimg.setVisibility(View.GONE);
                            p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.ok));
                            p2scoresrly.setVisibility(View.VISIBLE);
                            p2wrongansw_lly.setVisibility(View.VISIBLE);
                            player2correctansw.setVisibility(View.VISIBLE);
                            if (currentRnds!=null) {
                                if ((currentRnds.getString("2")).equals("true")) {
                                    p2correctAnswers++;
                                    player2correctansw.setText(String.valueOf(p2correctAnswers));
                                } else {
                                    p2wrongAnswers++;
                                    player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                }
                            } else {
                                if ((currentRndsArray.get(2).toString()).equals("true")) {
                                    p2correctAnswers++;
                                    player2correctansw.setText(String.valueOf(p2correctAnswers));
                                } else {
                                    p2wrongAnswers++;
                                    player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 1000);

        // The fourth step, at 1500 ms, exists only for four or five slots.
        if (nmb_of_quest > 3) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Four slots compare choice4 with correct text 2, count the opponent's entry
                    // "3" and end the round. Five slots compare choice4 with text 3 without moving
                    // the badge.
                    if (nmb_of_quest == 4) {
                        if (correctanswtext[2].equals(choice4.getText().toString())) {
                            int[] badge4endPosition = new int[2];
                            choice4.getLocationOnScreen(badge4endPosition);
                            badge4.setX(badge4endPosition[0]-badge4.getWidth()/2);
                            badge4.setY(badge4endPosition[1]-badge4.getHeight()/2+15);
                            badge4.setImageResource(R.drawable.ok_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                            badge4.startAnimation(fadeInAnimation);
                            badge4.setVisibility(View.VISIBLE);
                            
                            correctAnswers++;
                            if (isMultiplayer) {
                                player1correctansw.setText(String.valueOf(correctAnswers));
                            } else {
                                correctansw.setText(String.valueOf(correctAnswers));
                            }
                        } else {
                            int[] badge4endPosition = new int[2];
                            choice4.getLocationOnScreen(badge4endPosition);
                            badge4.setX(badge4endPosition[0]-badge4.getWidth()/2);
                            badge4.setY(badge4endPosition[1]-badge4.getHeight()/2+15);
                            badge4.setImageResource(R.drawable.wrong_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                            badge4.startAnimation(fadeInAnimation);
                            badge4.setVisibility(View.VISIBLE);
                            
                            wrongAnswers++;
                            if (isMultiplayer) {
                                player1wrongansw.setText(String.valueOf(wrongAnswers));
                            } else {
                                wrongansw.setText(String.valueOf(wrongAnswers));
                            }
                        }
                        if (isMultiplayer) {
                            try {
                                if (currentRnds==null && currentRndsArray==null) {
                                    p2wrongansw_lly.setVisibility(View.INVISIBLE);
                                    player2correctansw.setVisibility(View.INVISIBLE);
                                    p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.clock));
                                } else {
                                    p2clockimg.setVisibility(View.GONE);
                                    p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.ok));
                                    p2scoresrly.setVisibility(View.VISIBLE);
                                    p2wrongansw_lly.setVisibility(View.VISIBLE);
                                    player2correctansw.setVisibility(View.VISIBLE);
                                    if (currentRnds!=null) {
                                        if ((currentRnds.getString("3")).equals("true")) {
                                            p2correctAnswers++;
                                            player2correctansw.setText(String.valueOf(p2correctAnswers));
                                        } else {
                                            p2wrongAnswers++;
                                            player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                        }
                                    } else {
                                        if ((currentRndsArray.get(3).toString()).equals("true")) {
                                            p2correctAnswers++;
                                            player2correctansw.setText(String.valueOf(p2correctAnswers));
                                        } else {
                                            p2wrongAnswers++;
                                            player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        EndRound();
                    } else {
                        if (correctanswtext[3].equals(choice4.getText().toString())) {
                            badge4.setImageResource(R.drawable.ok_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                            badge4.startAnimation(fadeInAnimation);
                            badge4.setVisibility(View.VISIBLE);
                            
                            correctAnswers++;
                            if (isMultiplayer) {
                                player1correctansw.setText(String.valueOf(correctAnswers));
                            } else {
                                correctansw.setText(String.valueOf(correctAnswers));
                            }
                        } else {
                            badge4.setImageResource(R.drawable.wrong_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                            badge4.startAnimation(fadeInAnimation);
                            badge4.setVisibility(View.VISIBLE);
                            
                            wrongAnswers++;
                            if (isMultiplayer) {
                                player1wrongansw.setText(String.valueOf(wrongAnswers));
                            } else {
                                wrongansw.setText(String.valueOf(wrongAnswers));
                            }
                        }
                        if (isMultiplayer) {
                            try {
                                if (currentRnds==null && currentRndsArray==null) {
                                    p2wrongansw_lly.setVisibility(View.INVISIBLE);
                                    player2correctansw.setVisibility(View.INVISIBLE);
                                    p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.clock));
                                } else {
                                    p2clockimg.setVisibility(View.GONE);
                                    p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.ok));
                                    p2scoresrly.setVisibility(View.VISIBLE);
                                    p2wrongansw_lly.setVisibility(View.VISIBLE);
                                    player2correctansw.setVisibility(View.VISIBLE);
                                    if (currentRnds!=null) {
                                        if ((currentRnds.getString("3")).equals("true")) {
                                            p2correctAnswers++;
                                            player2correctansw.setText(String.valueOf(p2correctAnswers));
                                        } else {
                                            p2wrongAnswers++;
                                            player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                        }
                                    } else {
                                        if ((currentRndsArray.get(3).toString()).equals("true")) {
                                            p2correctAnswers++;
                                            player2correctansw.setText(String.valueOf(p2correctAnswers));
                                        } else {
                                            p2wrongAnswers++;
                                            player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }, 1500);

            // The fifth step, at 2000 ms, runs for five slots only: choice5 against correct text
            // 4, then the opponent's entry "4", then EndRound.
            if (nmb_of_quest == 5) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (correctanswtext[4].equals(choice5.getText().toString())) {
                            badge5.setImageResource(R.drawable.ok_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                            badge5.startAnimation(fadeInAnimation);
                            badge5.setVisibility(View.VISIBLE);
                            
                            correctAnswers++;
                            if (isMultiplayer) {
                                player1correctansw.setText(String.valueOf(correctAnswers));
                            } else {
                                correctansw.setText(String.valueOf(correctAnswers));
                            }
                        } else {
                            badge5.setImageResource(R.drawable.wrong_whiteb);
                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_in);
                            badge5.startAnimation(fadeInAnimation);
                            badge5.setVisibility(View.VISIBLE);
                            
                            wrongAnswers++;
                            if (isMultiplayer) {
                                player1wrongansw.setText(String.valueOf(wrongAnswers));
                            } else {
                                wrongansw.setText(String.valueOf(wrongAnswers));
                            }
                        }
                        if (isMultiplayer) {
                            try {
                                if (currentRnds!=null || currentRndsArray!=null) {
                                    p2clockimg.setVisibility(View.GONE);
                                    p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.ok));
                                    p2scoresrly.setVisibility(View.VISIBLE);
                                    p2wrongansw_lly.setVisibility(View.VISIBLE);
                                    player2correctansw.setVisibility(View.VISIBLE);
                                    // Picks entry "4" from whichever form the opponent data took:
                                    // the object when present, otherwise the array.
                                    if ((currentRnds!=null ? currentRnds.getString("4") : currentRndsArray.get(4).toString()).equals("true")) {
                                        p2correctAnswers++;
                                        player2correctansw.setText(String.valueOf(p2correctAnswers));
                                    } else {
                                        p2wrongAnswers++;
                                        player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                    }
                                } else {
                                    p2wrongansw_lly.setVisibility(View.INVISIBLE);
                                    player2correctansw.setVisibility(View.INVISIBLE);
                                    p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.clock));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        EndRound();
                    }
                }, 2000);
            }
        }
    }


    public void ResumeTrivia(View v) {
        // Closes the pause dialog and restarts the challenge on the server. Outside the result
        // view the timer base moves forward by the paused span. With base 10 000, a pause at 25
        // 000 showing 15 s and a resume at 40 000, the new base is 25 000 and the timer still
        // shows 15 s. On the result view the timer stays stopped and isPaused stays raised.
        pause_dialog.dismiss();
        aChallenge.Start_PUT(settings.getString("UserToken",null),getResources().getString(R.string.API_Challenge)+getResources().getString(R.string.START),challengeID);
        if (!isOnResultScreen) {
            questionTimer.setBase(questionTimer.getBase() + SystemClock.elapsedRealtime() - lastPause);
            questionTimer.start();
            isPaused = false;
        }
    }

    public void SaveForLater(View v) {
        // Leaves the challenge paused on the server and returns to MainActivity. CLEAR_TOP removes
        // activities above an existing MainActivity, and the intent carries a "Save" extra.
        pause_dialog.dismiss();
        Intent intent = new Intent(activity_Trivia.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Save", "Save");
        startActivity(intent);
        finish();
    }

    public void NextRound(View v) {
        // Starts the next round: restarts the challenge on the server, restores the question
        // frame, advances currentQuestion, resets and redraws the rows, restarts the timer from
        // zero and unlocks the pool. It depends on EndRound having hidden its button on the last
        // round, because DrawQuestion needs a next question to exist.
        aChallenge.Start_PUT(settings.getString("UserToken", null),getResources().getString(R.string.API_Challenge)+getResources().getString(R.string.START),challengeID);

        btn_nextround.setVisibility(View.GONE);

        topframe.setVisibility(View.VISIBLE);
        if (isMultiplayer) {
            multiplayer.setVisibility(View.GONE);
        } else {
            singleplayer.setVisibility(View.GONE);
        }

        currentQuestion++;
        // SetLayout runs before DrawQuestion so the emptied slots and reset badges and scores are
        // in place before the new texts are written.
        SetLayout();
        DrawQuestion(currentQuestion);

        // Start the chronometer
        questionTimer.setBase(SystemClock.elapsedRealtime());
        questionTimer.start();
        questionTimer.setClickable(true);

        main.setBackgroundColor(getResources().getColor(R.color.mainbackgroundcolor));
        headerBackground.setBackgroundColor(getResources().getColor(R.color.mainbackgroundcolor));

        option1.setEnabled(true);
        option2.setEnabled(true);
        option3.setEnabled(true);
        option4.setEnabled(true);
        option5.setEnabled(true);

        choicesLly.setVisibility(View.VISIBLE);
        options1.setVisibility(View.VISIBLE);
        options2.setVisibility(View.VISIBLE);

    }

    private void SubmitUserAnswers() {
        // Converts the slots into fact indices, one per slot, in the same slot order checkAnswers
        // uses, then submits them with the call for the current count. With three facts
        // ["A","B","C"] and slots choice1 "C", choice3 "A", choice4 "B", the array is
        // ["2","0","1"]. An empty slot leaves null at its position, and when two facts share a
        // text the higher index wins.
        userAnswers = new String[nmb_of_quest];

        for (int i = 0; i < facts.length; i++) {
            if (choice1.getText().toString().equals(facts[i])) {//users choice
                userAnswers[0] = String.valueOf(i);
            }


            if (nmb_of_quest != 3) {
                if (choice2.getText().toString().equals(facts[i])) {
                    userAnswers[1] = String.valueOf(i);
                }
            } else {
                if (choice3.getText().toString().equals(facts[i])) {
                    userAnswers[1] = String.valueOf(i);
                }
            }

            if (nmb_of_quest == 3) {
                if (choice4.getText().toString().equals(facts[i])) {
                    userAnswers[2] = String.valueOf(i);
                }
            } else {
                if (choice3.getText().toString().equals(facts[i])) {
                    userAnswers[2] = String.valueOf(i);
                }
            }

            if (nmb_of_quest > 3) {
                if (choice4.getText().toString().equals(facts[i])) {
                    userAnswers[3] = String.valueOf(i);
                }
                if (nmb_of_quest == 5) {
                    if (choice5.getText().toString().equals(facts[i])) {
                        userAnswers[4] = String.valueOf(i);
                    }
                }

            }


        }

        // Stores the reply in resultsResponse for Results. A count other than 3, 4 or 5 submits
        // nothing and keeps the earlier reply.
        switch (nmb_of_quest){
            case 3:
                resultsResponse=aChallenge.Submit_POST_3q(settings.getString("UserToken",null),getResources().getString(R.string.API_Challenge)+getResources().getString(R.string.SUBMIT),userAnswers,challengeID);
                break;
            case 4:
                resultsResponse=aChallenge.Submit_POST_4q(settings.getString("UserToken",null),getResources().getString(R.string.API_Challenge)+getResources().getString(R.string.SUBMIT),userAnswers,challengeID);
                break;
            case 5:
                resultsResponse=aChallenge.Submit_POST_5q(settings.getString("UserToken",null),getResources().getString(R.string.API_Challenge)+getResources().getString(R.string.SUBMIT),userAnswers,challengeID);
                break;
            default:break;
        }
    }

    public void Results(View v) {
        // Leaves for the results screen. It first prunes feed items locally and on the server,
        // records completion analytics, then passes the submit reply, ids, challenge type and
        // friend to MainActivity. Without a submit reply it shows a connection message and returns
        // to MainActivity instead. The button is made unclickable first, so a second tap cannot
        // run this again.
        btn_results.setClickable(false);

        try{

            // Each numeric key asks GetFEEDIDForDelete for one feed id; that item is removed on
            // the server and then locally. Each block has its own try, so one failure does not
            // stop the next.
            String firstFeed=dbAdapter.GetFEEDIDForDelete(21);
            API_Feed aFeed=new API_Feed();
            aFeed.Delete_Item(settings.getString("UserToken",null),getResources().getString(R.string.API_Feed)+getResources().getString(R.string.delete_item),firstFeed,"news");
            dbAdapter.DeleteFeed(firstFeed);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{

            String firstFeed=dbAdapter.GetFEEDIDForDelete(11);
            API_Feed aFeed=new API_Feed();
            aFeed.Delete_Item(settings.getString("UserToken",null),getResources().getString(R.string.API_Feed)+getResources().getString(R.string.delete_item),firstFeed,"news");
            dbAdapter.DeleteFeed(firstFeed);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        try{

            // A stored istk of 5 or more removes the feed item for key 22 without a server
            // request, unless the id returned is the text "id".
            if((settings.getInt("istk",0)!=0)&&(settings.getInt("istk",0)>=5)){

                String feedid=dbAdapter.GetFEEDIDForDelete(22);

                if(!(feedid.equals("id"))){
                    API_Feed aFeed=new API_Feed();
                    aFeed.Delete_Item(settings.getString("UserToken",null),getResources().getString(R.string.API_Feed)+getResources().getString(R.string.delete_item),feedid,"news");
                    dbAdapter.DeleteFeed(feedid);
                }

            }else{

                // Otherwise the player's server record is fetched. If its istk array is longer
                // than the stored count, the key 22 item is removed and the new length is stored.
                // For example, a stored 2 and a server array of 3 entries removes the item and
                // stores 3; equal lengths change nothing.
                API_Player aPlayer=new API_Player();
                JSONObject quizresp=aPlayer.Item_GET(settings.getString("UserToken",null),getResources().getString(R.string.API_Player)+getResources().getString(R.string.ITEM),settings.getString("UserID",null));

                if(quizresp!=null){
                    try{
                        JSONArray istk=quizresp.getJSONObject("data").getJSONArray("istk");

                        if(istk.length()>settings.getInt("istk",0)){

                            String feedid=dbAdapter.GetFEEDIDForDelete(22);
                            if(!(feedid.equals("id"))){
                                API_Feed aFeed=new API_Feed();
                                aFeed.Delete_Item(settings.getString("UserToken",null),getResources().getString(R.string.API_Feed)+getResources().getString(R.string.delete_item),feedid,"news");
                                dbAdapter.DeleteFeed(feedid);
                            }

                            SharedPreferences.Editor editor=settings.edit();
                            editor.putInt("istk",istk.length());
                            editor.apply();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        //MIXPANEL & APPSFLYER
        MixPanel.getInstance().track(getResources().getString(R.string.eventCompleteChallenge));
        // The attribution event is sent only for the first completed challenge; the flag then
        // stays false.
        if(settings.getBoolean("firstTimeCompleteChallenge",true)){
            AppsFlyerLib.trackEvent(this, "CompleteChallenge", null);
            SharedPreferences.Editor editor1=settings.edit();
            editor1.putBoolean("firstTimeCompleteChallenge",false);
            editor1.apply();
        }

        if (resultsResponse != null) {

            Intent intent = new Intent(activity_Trivia.this, MainActivity.class);
            intent.putExtra("Results", resultsResponse.toString());
            intent.putExtra("ChallengeID", challengeID);
            intent.putExtra("CategoryID", categoryID);
            // A null friend marks a personal challenge, and the Friend extra is then null too.
            if (friend == null) {
                intent.putExtra("ChallengeType", "Personal");
            } else {
                intent.putExtra("ChallengeType", "Friends");
            }
            intent.putExtra("Friend", friend);
            startActivity(intent);

            finish();

        } else {
            // Without a submit reply the player still leaves the challenge, but with no results
            // extras.
            Toast.makeText(activity_Trivia.this, "Internet connection unavailable! ", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(activity_Trivia.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void MyCountdownAnimation() {
        // Shows the countdown overlay and, 2700 ms later, makes the round playable. The animation
        // is started through post because an AnimationDrawable started before its view is attached
        // to a window may not run.
        countdown_rly.setVisibility(View.VISIBLE);
        final AnimationDrawable animCountDown = (AnimationDrawable) countdownImg.getDrawable();
        countdownImg.post(new Runnable() {
            @Override
            public void run() {
                animCountDown.start();
            }
        });

        countdownImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when paused during the countdown, so the server start and the timer
                // start wait for ResumeTrivia. The timer starts already showing the timeforround
                // extra in seconds: with 12 the base is now minus 12 000 ms and it shows 00:12.
                if (!isPaused) {
                    aChallenge.Start_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.START), challengeID);
                    questionTimer.setClickable(true);
                    questionTimer.setBase(SystemClock.elapsedRealtime() - getIntent().getIntExtra("timeforround", 0)*1000);
                    questionTimer.start();
                }
                // The remaining steps run even when paused, so the pools appear behind the pause
                // dialog.
                questionTimer.setVisibility(View.VISIBLE);
                questionTimer.setClickable(true);
                main.setBackgroundColor(ContextCompat.getColor(activity_Trivia.this, R.color.mainbackgroundcolor));
                headerBackground.setBackgroundColor(getResources().getColor(R.color.mainbackgroundcolor));

                option1.setEnabled(true);
                option2.setEnabled(true);
                option3.setEnabled(true);
                option4.setEnabled(true);
                option5.setEnabled(true);

                choicesLly.setVisibility(View.VISIBLE);
                options1.setVisibility(View.VISIBLE);
                options2.setVisibility(View.VISIBLE);

                countdown_rly.setVisibility(View.GONE);
                // Dropping the drawable releases the animation frames once the countdown is over.
                countdownImg.setImageDrawable(null);
            }
        }, 2700);
    }


    public void EndRound() {
        // Called by the last reveal step. It marks the round over and locks both buttons. For
        // three or four slots with at least one wrong answer, it slides each misplaced text to the
        // slot where it belongs at 1000 ms and shows the next-round or results button at 1500 ms.
        // In every other case, including every five-slot round, it only shows and unlocks the
        // buttons after 1000 ms. The slides unlock the buttons in their end callbacks.
        isOnResultScreenover = true;
        btn_results.setClickable(false);
        btn_nextround.setClickable(false);

        // wrongAnswers was set to 0 by checkAnswers, so it is never null here.
        if (nmb_of_quest == 3 && wrongAnswers != 0) { //correct image moving here for 3
            final Handler handleranim = new Handler(Looper.getMainLooper());

            handleranim.postDelayed(new Runnable() {
                public void run() {
                    // Each slot that lacks its correct text is sent to the slot whose correct text
                    // it holds; three slots pair choice1, choice3, choice4 with correct texts 0,
                    // 1, 2. When the slot texts are a rearrangement of the correct texts, each
                    // destination receives exactly one text. A swap such as choice1 holding text 1
                    // and choice3 holding text 0 therefore ends with both corrected.
                    if (!correctanswtext[0].equals(choice1.getText().toString())) {
                        if (correctanswtext[1].equals(choice1.getText().toString())) { //right pos = 2, wrong pos = 1
                            final String firstText = choice1.getText().toString();
                            final int[] startPosition = new int[2];
                            int[] endPosition = new int[2];
                            TextView rightchoice = choice3;
                            choice1.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            // Both positions move down by the source slot's height, and the screen
                            // coordinates are used as the shadow view's from and to offsets.
                            startPosition[1] += choice1.getHeight();
                            endPosition[1] += choice1.getHeight();
                            Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            // 500 ms slide. The start callback empties the source and turns its
                            // badge into a correct mark; the end callback writes the text into the
                            // destination in green and unlocks both buttons.
                            correctAnswAnim.setDuration(500);
                            correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    choice1.setText("");
                                    choice1.setBackgroundResource(R.drawable.choice_empty);
                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                    badge1.startAnimation(fadeOutAnimation);
                                    badge1.setVisibility(View.INVISIBLE);
                                    badge1.setImageResource(R.drawable.ok_whiteb);
                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                    badge1.startAnimation(fadeInAnimation);
                                    badge1.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    TextView rightchoice = choice3;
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

                            // The shadow views are shared with the drag code. choice1 uses set 1,
                            // choice3 set 2 and choice4 set 3, so slides that run at the same time
                            // never move the same view.
                            TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt1);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                            paramTxt.width = choice1.getWidth();
                            shadowTxt.setLayoutParams(paramTxt);
                            ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg1);
                            ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                            paramImg.width = choice1.getWidth();
                            shadowImg.setLayoutParams(paramImg);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow1);
                            draggedElem.startAnimation(correctAnswAnim);

                        } else {
                            if (correctanswtext[2].equals(choice1.getText().toString())) {
                                final String firstText = choice1.getText().toString();
                                final int[] startPosition = new int[2];
                                int[] endPosition = new int[2];
                                TextView rightchoice = choice4;
                                choice1.getLocationOnScreen(startPosition);
                                rightchoice.getLocationOnScreen(endPosition);
                                startPosition[1] += choice1.getHeight();
                                endPosition[1] += choice1.getHeight();
                                Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                correctAnswAnim.setDuration(500);
                                correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        choice1.setText("");
                                        choice1.setBackgroundResource(R.drawable.choice_empty);
                                        fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                        badge1.startAnimation(fadeOutAnimation);
                                        badge1.setVisibility(View.INVISIBLE);
                                        badge1.setImageResource(R.drawable.ok_whiteb);
                                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                        badge1.startAnimation(fadeInAnimation);
                                        badge1.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        TextView rightchoice = choice4;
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

                                TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt1);
                                shadowTxt.setText(firstText);
                                ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                paramTxt.width = choice1.getWidth();
                                shadowTxt.setLayoutParams(paramTxt);
                                ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg1);
                                ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                paramImg.width = choice1.getWidth();
                                shadowImg.setLayoutParams(paramImg);

                                RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow1);
                                draggedElem.startAnimation(correctAnswAnim);
                            }
                        }
                    }
                    // Slot choice3 should hold correct text 1; its text goes to choice1 or choice4
                    // depending on which correct text it matches.
                    if (!correctanswtext[1].equals(choice3.getText().toString())) {
                        if (correctanswtext[0].equals(choice3.getText().toString())) { //right pos = 1, wrong pos = 2
                            final String firstText = choice3.getText().toString();
                            final int[] startPosition = new int[2];
                            int[] endPosition = new int[2];
                            TextView rightchoice = choice1;
                            choice3.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice3.getHeight();
                            endPosition[1] += choice3.getHeight();
                            Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            correctAnswAnim.setDuration(500);
                            correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    choice3.setText("");
                                    choice3.setBackgroundResource(R.drawable.choice_empty);
                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                    badge3.startAnimation(fadeOutAnimation);
                                    badge3.setVisibility(View.INVISIBLE);
                                    badge3.setImageResource(R.drawable.ok_whiteb);
                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                    badge3.startAnimation(fadeInAnimation);
                                    badge3.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    TextView rightchoice = choice1;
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

                            TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt2);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                            paramTxt.width = choice3.getWidth();
                            shadowTxt.setLayoutParams(paramTxt);
                            ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg2);
                            ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                            paramImg.width = choice3.getWidth();
                            shadowImg.setLayoutParams(paramImg);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow2);
                            draggedElem.startAnimation(correctAnswAnim);

                        } else {
                            if (correctanswtext[2].equals(choice3.getText().toString())) {
                                final String firstText = choice3.getText().toString();
                                final int[] startPosition = new int[2];
                                int[] endPosition = new int[2];
                                TextView rightchoice = choice4;
                                choice3.getLocationOnScreen(startPosition);
                                rightchoice.getLocationOnScreen(endPosition);
                                startPosition[1] += choice3.getHeight();
                                endPosition[1] += choice3.getHeight();
                                Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                correctAnswAnim.setDuration(500);
                                correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        choice3.setText("");
                                        choice3.setBackgroundResource(R.drawable.choice_empty);
                                        fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                        badge3.startAnimation(fadeOutAnimation);
                                        badge3.setVisibility(View.INVISIBLE);
                                        badge3.setImageResource(R.drawable.ok_whiteb);
                                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                        badge3.startAnimation(fadeInAnimation);
                                        badge3.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        TextView rightchoice = choice4;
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

                                TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt2);
                                shadowTxt.setText(firstText);
                                ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                paramTxt.width = choice3.getWidth();
                                shadowTxt.setLayoutParams(paramTxt);
                                ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg2);
                                ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                paramImg.width = choice3.getWidth();
                                shadowImg.setLayoutParams(paramImg);

                                RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow2);
                                draggedElem.startAnimation(correctAnswAnim);
                            }
                        }
                    }
                    // Slot choice4 should hold correct text 2; its text goes to choice1 or choice3
                    // depending on which correct text it matches.
                    if (!correctanswtext[2].equals(choice4.getText().toString())) {
                        if (correctanswtext[0].equals(choice4.getText().toString())) { //right pos = 1, wrong pos = 3
                            final String firstText = choice4.getText().toString();
                            final int[] startPosition = new int[2];
                            int[] endPosition = new int[2];
                            TextView rightchoice = choice1;
                            choice4.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice4.getHeight();
                            endPosition[1] += choice4.getHeight();
                            Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            correctAnswAnim.setDuration(500);
                            correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    choice4.setText("");
                                    choice4.setBackgroundResource(R.drawable.choice_empty);
                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                    badge4.startAnimation(fadeOutAnimation);
                                    badge4.setVisibility(View.INVISIBLE);
                                    badge4.setImageResource(R.drawable.ok_whiteb);
                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                    badge4.startAnimation(fadeInAnimation);
                                    badge4.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    TextView rightchoice = choice1;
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

                            TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt3);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                            paramTxt.width = choice4.getWidth();
                            shadowTxt.setLayoutParams(paramTxt);
                            ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg3);
                            ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                            paramImg.width = choice4.getWidth();
                            shadowImg.setLayoutParams(paramImg);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow3);
                            draggedElem.startAnimation(correctAnswAnim);

                        } else {
                            if (correctanswtext[1].equals(choice4.getText().toString())) {
                                final String firstText = choice4.getText().toString();
                                final int[] startPosition = new int[2];
                                int[] endPosition = new int[2];
                                TextView rightchoice = choice3;
                                choice4.getLocationOnScreen(startPosition);
                                rightchoice.getLocationOnScreen(endPosition);
                                startPosition[1] += choice4.getHeight();
                                endPosition[1] += choice4.getHeight();
                                Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                correctAnswAnim.setDuration(500);
                                correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        choice4.setText("");
                                        choice4.setBackgroundResource(R.drawable.choice_empty);
                                        fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                        badge4.startAnimation(fadeOutAnimation);
                                        badge4.setVisibility(View.INVISIBLE);
                                        badge4.setImageResource(R.drawable.ok_whiteb);
                                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                        badge4.startAnimation(fadeInAnimation);
                                        badge4.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        TextView rightchoice = choice3;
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

                                TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt3);
                                shadowTxt.setText(firstText);
                                ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                paramTxt.width = choice4.getWidth();
                                shadowTxt.setLayoutParams(paramTxt);
                                ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg3);
                                ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                paramImg.width = choice4.getWidth();
                                shadowImg.setLayoutParams(paramImg);

                                RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow3);
                                draggedElem.startAnimation(correctAnswAnim);

                            }
                        }
                    }


                }
            }, 1000);

            // Runs 500 ms after the slides start, which is when they end.
            Handler handlernext = new Handler(getMainLooper());
            handlernext.postDelayed(new Runnable() {
                public void run() {
                    btn_nextround.setVisibility(View.VISIBLE);
                    // The label counts rounds from one: after the round at index 0 the button
                    // names round 2, because the placeholder gets currentQuestion + 2.
                    Integer nextround = currentQuestion + 2;
                    String nxtrnd = getResources().getString(R.string.GAME_NEXTROUND);
                    nxtrnd = nxtrnd.replace("[#ROUND#]", nextround.toString());
                    btn_nextround.setText(nxtrnd);
                    isOnResultScreen = true;

                    //Last quest
                    if (currentQuestion == questions.size() - 1) {
                        btn_nextround.setVisibility(View.GONE);
                        btn_results.setVisibility(View.VISIBLE);
                    }
                }
            }, 1500);
        }
        else if (nmb_of_quest == 4 && wrongAnswers != 0) {
            // Four slots pair choice1, choice2, choice4, choice3 with correct texts 0, 1, 2, 3 and
            // use shadow sets 1 to 4 in that order. Each misplaced slot checks the other correct
            // texts in turn to find its destination.
            final Handler handleranim2 = new Handler(getMainLooper());
            handleranim2.postDelayed(new Runnable() {
                public void run() {
                    if (!correctanswtext[0].equals(choice1.getText().toString())) {
                        if (correctanswtext[1].equals(choice1.getText().toString())) { //right pos = 2, wrong pos = 1
                            final String firstText = choice1.getText().toString();
                            final int[] startPosition = new int[2];
                            int[] endPosition = new int[2];
                            TextView rightchoice = choice2;
                            choice1.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice1.getHeight();
                            endPosition[1] += choice1.getHeight();
                            Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            correctAnswAnim.setDuration(500);
                            correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    choice1.setText("");
                                    choice1.setBackgroundResource(R.drawable.choice_empty);
                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                    badge1.startAnimation(fadeOutAnimation);
                                    badge1.setVisibility(View.INVISIBLE);
                                    badge1.setImageResource(R.drawable.ok_whiteb);
                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                    badge1.startAnimation(fadeInAnimation);
                                    badge1.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    TextView rightchoice = choice2;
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

                            TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt1);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                            paramTxt.width = choice1.getWidth();
                            shadowTxt.setLayoutParams(paramTxt);
                            ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg1);
                            ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                            paramImg.width = choice1.getWidth();
                            shadowImg.setLayoutParams(paramImg);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow1);
                            draggedElem.startAnimation(correctAnswAnim);

                        } else {
                            if (correctanswtext[2].equals(choice1.getText().toString())) {
                                final String firstText = choice1.getText().toString();
                                final int[] startPosition = new int[2];
                                int[] endPosition = new int[2];
                                TextView rightchoice = choice4;
                                choice1.getLocationOnScreen(startPosition);
                                rightchoice.getLocationOnScreen(endPosition);
                                startPosition[1] += choice1.getHeight();
                                endPosition[1] += choice1.getHeight();
                                Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                correctAnswAnim.setDuration(500);
                                correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        choice1.setText("");
                                        choice1.setBackgroundResource(R.drawable.choice_empty);
                                        fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                        badge1.startAnimation(fadeOutAnimation);
                                        badge1.setVisibility(View.INVISIBLE);
                                        badge1.setImageResource(R.drawable.ok_whiteb);
                                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                        badge1.startAnimation(fadeInAnimation);
                                        badge1.setVisibility(View.VISIBLE);

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        TextView rightchoice = choice4;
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

                                TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt1);
                                shadowTxt.setText(firstText);
                                ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                paramTxt.width = choice1.getWidth();
                                shadowTxt.setLayoutParams(paramTxt);
                                ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg1);
                                ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                paramImg.width = choice1.getWidth();
                                shadowImg.setLayoutParams(paramImg);

                                RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow1);
                                draggedElem.startAnimation(correctAnswAnim);
                            } else {
                                if (correctanswtext[3].equals(choice1.getText().toString())) {
                                    final String firstText = choice1.getText().toString();
                                    final int[] startPosition = new int[2];
                                    int[] endPosition = new int[2];
                                    TextView rightchoice = choice3;
                                    choice1.getLocationOnScreen(startPosition);
                                    rightchoice.getLocationOnScreen(endPosition);
                                    startPosition[1] += choice1.getHeight();
                                    endPosition[1] += choice1.getHeight();
                                    Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                    correctAnswAnim.setDuration(500);
                                    correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            choice1.setText("");
                                            choice1.setBackgroundResource(R.drawable.choice_empty);
                                            fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                            badge1.startAnimation(fadeOutAnimation);
                                            badge1.setVisibility(View.INVISIBLE);
                                            badge1.setImageResource(R.drawable.ok_whiteb);
                                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                            badge1.startAnimation(fadeInAnimation);
                                            badge1.setVisibility(View.VISIBLE);

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            TextView rightchoice = choice3;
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

                                    TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt1);
                                    shadowTxt.setText(firstText);
                                    ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                    paramTxt.width = choice1.getWidth();
                                    shadowTxt.setLayoutParams(paramTxt);
                                    ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg1);
                                    ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                    paramImg.width = choice1.getWidth();
                                    shadowImg.setLayoutParams(paramImg);

                                    RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow1);
                                    draggedElem.startAnimation(correctAnswAnim);
                                }
                            }
                        }
                    }
                    // Slot choice2 should hold correct text 1; its text goes to choice1, choice4
                    // or choice3.
                    if (!correctanswtext[1].equals(choice2.getText().toString())) {
                        if (correctanswtext[0].equals(choice2.getText().toString())) { //right pos = 1, wrong pos = 2
                            final String firstText = choice2.getText().toString();
                            final int[] startPosition = new int[2];
                            int[] endPosition = new int[2];
                            TextView rightchoice = choice1;
                            choice2.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice2.getHeight();
                            endPosition[1] += choice2.getHeight();
                            Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            correctAnswAnim.setDuration(500);
                            correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    choice2.setText("");
                                    choice2.setBackgroundResource(R.drawable.choice_empty);
                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                    badge2.startAnimation(fadeOutAnimation);
                                    badge2.setVisibility(View.INVISIBLE);
                                    badge2.setImageResource(R.drawable.ok_whiteb);
                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                    badge2.startAnimation(fadeInAnimation);
                                    badge2.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    TextView rightchoice = choice1;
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

                            TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt2);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                            paramTxt.width = choice2.getWidth();
                            shadowTxt.setLayoutParams(paramTxt);
                            ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg2);
                            ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                            paramImg.width = choice2.getWidth();
                            shadowImg.setLayoutParams(paramImg);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow2);
                            draggedElem.startAnimation(correctAnswAnim);

                        } else {
                            if (correctanswtext[2].equals(choice2.getText().toString())) {
                                final String firstText = choice2.getText().toString();
                                final int[] startPosition = new int[2];
                                int[] endPosition = new int[2];
                                TextView rightchoice = choice4;
                                choice2.getLocationOnScreen(startPosition);
                                rightchoice.getLocationOnScreen(endPosition);
                                startPosition[1] += choice2.getHeight();
                                endPosition[1] += choice2.getHeight();
                                Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                correctAnswAnim.setDuration(500);
                                correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        choice2.setText("");
                                        choice2.setBackgroundResource(R.drawable.choice_empty);
                                        fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                        badge2.startAnimation(fadeOutAnimation);
                                        badge2.setVisibility(View.INVISIBLE);
                                        badge2.setImageResource(R.drawable.ok_whiteb);
                                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                        badge2.startAnimation(fadeInAnimation);
                                        badge2.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        TextView rightchoice = choice4;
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

                                TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt2);
                                shadowTxt.setText(firstText);
                                ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                paramTxt.width = choice2.getWidth();
                                shadowTxt.setLayoutParams(paramTxt);
                                ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg2);
                                ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                paramImg.width = choice2.getWidth();
                                shadowImg.setLayoutParams(paramImg);

                                RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow2);
                                draggedElem.startAnimation(correctAnswAnim);
                            } else {
                                if (correctanswtext[3].equals(choice2.getText().toString())) {
                                    final String firstText = choice2.getText().toString();
                                    final int[] startPosition = new int[2];
                                    int[] endPosition = new int[2];
                                    TextView rightchoice = choice3;
                                    choice2.getLocationOnScreen(startPosition);
                                    rightchoice.getLocationOnScreen(endPosition);
                                    startPosition[1] += choice2.getHeight();
                                    endPosition[1] += choice2.getHeight();
                                    Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                    correctAnswAnim.setDuration(500);
                                    correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            choice2.setText("");
                                            choice2.setBackgroundResource(R.drawable.choice_empty);
                                            fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                            badge2.startAnimation(fadeOutAnimation);
                                            badge2.setVisibility(View.INVISIBLE);
                                            badge2.setImageResource(R.drawable.ok_whiteb);
                                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                            badge2.startAnimation(fadeInAnimation);
                                            badge2.setVisibility(View.VISIBLE);

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            TextView rightchoice = choice3;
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

                                    TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt2);
                                    shadowTxt.setText(firstText);
                                    ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                    paramTxt.width = choice2.getWidth();
                                    shadowTxt.setLayoutParams(paramTxt);
                                    ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg2);
                                    ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                    paramImg.width = choice2.getWidth();
                                    shadowImg.setLayoutParams(paramImg);

                                    RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow2);
                                    draggedElem.startAnimation(correctAnswAnim);
                                }
                            }
                        }
                    }
                    // Slot choice4 should hold correct text 2; its text goes to choice1, choice2
                    // or choice3.
                    if (!correctanswtext[2].equals(choice4.getText().toString())) {
                        if (correctanswtext[0].equals(choice4.getText().toString())) {
                            final String firstText = choice4.getText().toString();
                            final int[] startPosition = new int[2];
                            int[] endPosition = new int[2];
                            TextView rightchoice = choice1;
                            choice4.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice4.getHeight();
                            endPosition[1] += choice4.getHeight();
                            Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            correctAnswAnim.setDuration(500);
                            correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    choice4.setText("");
                                    choice4.setBackgroundResource(R.drawable.choice_empty);
                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                    badge4.startAnimation(fadeOutAnimation);
                                    badge4.setVisibility(View.INVISIBLE);
                                    badge4.setImageResource(R.drawable.ok_whiteb);
                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                    badge4.startAnimation(fadeInAnimation);
                                    badge4.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    TextView rightchoice = choice1;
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

                            TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt3);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                            paramTxt.width = choice4.getWidth();
                            shadowTxt.setLayoutParams(paramTxt);
                            ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg3);
                            ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                            paramImg.width = choice4.getWidth();
                            shadowImg.setLayoutParams(paramImg);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow3);
                            draggedElem.startAnimation(correctAnswAnim);

                        } else {
                            if (correctanswtext[1].equals(choice4.getText().toString())) {
                                final String firstText = choice4.getText().toString();
                                final int[] startPosition = new int[2];
                                int[] endPosition = new int[2];
                                TextView rightchoice = choice2;
                                choice4.getLocationOnScreen(startPosition);
                                rightchoice.getLocationOnScreen(endPosition);
                                startPosition[1] += choice4.getHeight();
                                endPosition[1] += choice4.getHeight();
                                Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                correctAnswAnim.setDuration(500);
                                correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        choice4.setText("");
                                        choice4.setBackgroundResource(R.drawable.choice_empty);
                                        fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                        badge4.startAnimation(fadeOutAnimation);
                                        badge4.setVisibility(View.INVISIBLE);
                                        badge4.setImageResource(R.drawable.ok_whiteb);
                                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                        badge4.startAnimation(fadeInAnimation);
                                        badge4.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        TextView rightchoice = choice2;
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

                                TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt3);
                                shadowTxt.setText(firstText);
                                ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                paramTxt.width = choice4.getWidth();
                                shadowTxt.setLayoutParams(paramTxt);
                                ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg3);
                                ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                paramImg.width = choice4.getWidth();
                                shadowImg.setLayoutParams(paramImg);

                                RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow3);
                                draggedElem.startAnimation(correctAnswAnim);
                            } else {
                                if (correctanswtext[3].equals(choice4.getText().toString())) {
                                    final String firstText = choice4.getText().toString();
                                    final int[] startPosition = new int[2];
                                    int[] endPosition = new int[2];
                                    TextView rightchoice = choice3;
                                    choice4.getLocationOnScreen(startPosition);
                                    rightchoice.getLocationOnScreen(endPosition);
                                    startPosition[1] += choice4.getHeight();
                                    endPosition[1] += choice4.getHeight();
                                    Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                    correctAnswAnim.setDuration(500);
                                    correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            choice4.setText("");
                                            choice4.setBackgroundResource(R.drawable.choice_empty);
                                            fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                            badge4.startAnimation(fadeOutAnimation);
                                            badge4.setVisibility(View.INVISIBLE);
                                            badge4.setImageResource(R.drawable.ok_whiteb);
                                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                            badge4.startAnimation(fadeInAnimation);
                                            badge4.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            TextView rightchoice = choice3;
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

                                    TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt3);
                                    shadowTxt.setText(firstText);
                                    ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                    paramTxt.width = choice4.getWidth();
                                    shadowTxt.setLayoutParams(paramTxt);
                                    ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg3);
                                    ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                    paramImg.width = choice4.getWidth();
                                    shadowImg.setLayoutParams(paramImg);

                                    RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow3);
                                    draggedElem.startAnimation(correctAnswAnim);
                                }
                            }
                        }
                    }
                    // Slot choice3 should hold correct text 3; its text goes to choice1, choice2
                    // or choice4, using shadow set 4.
                    if (!correctanswtext[3].equals(choice3.getText().toString())) {
                        if (correctanswtext[0].equals(choice3.getText().toString())) {
                            final String firstText = choice3.getText().toString();
                            final int[] startPosition = new int[2];
                            int[] endPosition = new int[2];
                            TextView rightchoice = choice1;
                            choice3.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            startPosition[1] += choice3.getHeight();
                            endPosition[1] += choice3.getHeight();
                            Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            correctAnswAnim.setDuration(500);
                            correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    choice3.setText("");
                                    choice3.setBackgroundResource(R.drawable.choice_empty);
                                    fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                    badge3.startAnimation(fadeOutAnimation);
                                    badge3.setVisibility(View.INVISIBLE);
                                    badge3.setImageResource(R.drawable.ok_whiteb);
                                    fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                    badge3.startAnimation(fadeInAnimation);
                                    badge3.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    TextView rightchoice = choice1;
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

                            TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt4);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                            paramTxt.width = choice3.getWidth();
                            shadowTxt.setLayoutParams(paramTxt);
                            ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg4);
                            ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                            paramImg.width = choice3.getWidth();
                            shadowImg.setLayoutParams(paramImg);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow4);
                            draggedElem.startAnimation(correctAnswAnim);

                        } else {
                            if (correctanswtext[1].equals(choice3.getText().toString())) {
                                final String firstText = choice3.getText().toString();
                                final int[] startPosition = new int[2];
                                int[] endPosition = new int[2];
                                TextView rightchoice = choice2;
                                choice3.getLocationOnScreen(startPosition);
                                rightchoice.getLocationOnScreen(endPosition);
                                startPosition[1] += choice3.getHeight();
                                endPosition[1] += choice3.getHeight();
                                Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                correctAnswAnim.setDuration(500);
                                correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        choice3.setText("");
                                        choice3.setBackgroundResource(R.drawable.choice_empty);
                                        fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                        badge3.startAnimation(fadeOutAnimation);
                                        badge3.setVisibility(View.INVISIBLE);
                                        badge3.setImageResource(R.drawable.ok_whiteb);
                                        fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                        badge3.startAnimation(fadeInAnimation);
                                        badge3.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        TextView rightchoice = choice2;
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

                                TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt4);
                                shadowTxt.setText(firstText);
                                ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                paramTxt.width = choice3.getWidth();
                                shadowTxt.setLayoutParams(paramTxt);
                                ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg4);
                                ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                paramImg.width = choice3.getWidth();
                                shadowImg.setLayoutParams(paramImg);

                                RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow4);
                                draggedElem.startAnimation(correctAnswAnim);
                            } else {
                                if (correctanswtext[2].equals(choice3.getText().toString())) { //right pos = 3, wrong pos = 4
                                    final String firstText = choice3.getText().toString();
                                    final int[] startPosition = new int[2];
                                    int[] endPosition = new int[2];
                                    TextView rightchoice = choice4;
                                    choice3.getLocationOnScreen(startPosition);
                                    rightchoice.getLocationOnScreen(endPosition);
                                    startPosition[1] += choice3.getHeight();
                                    endPosition[1] += choice3.getHeight();
                                    Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                                    correctAnswAnim.setDuration(500);
                                    correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                        @Override
                                        public void onAnimationStart(Animation animation) {
                                            choice3.setText("");
                                            choice3.setBackgroundResource(R.drawable.choice_empty);
                                            fadeOutAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_out);
                                            badge3.startAnimation(fadeOutAnimation);
                                            badge3.setVisibility(View.INVISIBLE);
                                            badge3.setImageResource(R.drawable.ok_whiteb);
                                            fadeInAnimation = AnimationUtils.loadAnimation(activity_Trivia.this, R.anim.fade_inlong);
                                            badge3.startAnimation(fadeInAnimation);
                                            badge3.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            TextView rightchoice = choice4;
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

                                    TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt4);
                                    shadowTxt.setText(firstText);
                                    ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                                    paramTxt.width = choice3.getWidth();
                                    shadowTxt.setLayoutParams(paramTxt);
                                    ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg4);
                                    ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                                    paramImg.width = choice3.getWidth();
                                    shadowImg.setLayoutParams(paramImg);

                                    RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow4);
                                    draggedElem.startAnimation(correctAnswAnim);
                                }
                            }
                        }
                    }
                }
            }, 1000);

            // The same next-round step as in the three-slot branch, timed to the end of the
            // slides.
            Handler handlerafter2 = new Handler();

            handlerafter2.postDelayed(new Runnable() {
                public void run() {
                    btn_nextround.setVisibility(View.VISIBLE);
                    Integer nextround = currentQuestion + 2;
                    String nxtrnd = getResources().getString(R.string.GAME_NEXTROUND);
                    nxtrnd = nxtrnd.replace("[#ROUND#]", nextround.toString());
                    btn_nextround.setText(nxtrnd);
                    isOnResultScreen = true;

                    //Last quest
                    if (currentQuestion == questions.size() - 1) {
                        btn_nextround.setVisibility(View.GONE);
                        btn_results.setVisibility(View.VISIBLE);
                    }
                }
            }, 1500);
        } else {
            // No slides here, so the buttons are made visible and clickable directly.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    btn_nextround.setVisibility(View.VISIBLE);
                    btn_nextround.setClickable(true);
                    Integer nextround = currentQuestion + 2;
                    String nxtrnd = getResources().getString(R.string.GAME_NEXTROUND);
                    nxtrnd = nxtrnd.replace("[#ROUND#]", nextround.toString());
                    btn_nextround.setText(nxtrnd);
                    isOnResultScreen = true;

                    //Last quest
                    if (currentQuestion == questions.size() - 1) {
                        btn_nextround.setVisibility(View.GONE);
                        btn_results.setVisibility(View.VISIBLE);
                        btn_results.setClickable(true);
                    }
                }
            }, 1000);
        }
    }


    public String getQuestionLang(String mycountrycode,String mylang,JSONArray lngObject){
        // Returns the translation of mylang for mycountrycode, or mylang itself. lngObject is a
        // list of objects keyed by lower-case language code, each holding an "nm" text, and the
        // last non-empty match wins. For example, code "ES" with [{"es":{"nm":"Hola"}}] returns
        // "Hola". A null list or any malformed entry throws inside the try, and mylang is then
        // returned unchanged even if an earlier entry matched.
        String correctlang ="";
        try {
            if (lngObject.length() != 0) {
                for (int i = 0; lngObject.length() > i; i++) {
                    JSONObject current_lang = lngObject.getJSONObject(i);
                    if(current_lang.has(mycountrycode.toLowerCase())){
                        JSONObject thislang =  current_lang.getJSONObject(mycountrycode.toLowerCase());
                        if (thislang.getString("nm").length() != 0){
                            correctlang= thislang.getString("nm");
                        }

                    }
                }
                // An empty "nm" never replaces the default text.
                if(!correctlang.isEmpty()){
                    mylang = correctlang;
                }

            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }


        return mylang;
    }


    public String getCountryCode(){
        // Language code preference, "en" when unset. settings must already be loaded.
        return settings.getString("LanguageCode", "en");
    }

    @Override
    public void onBackPressed() {
        // Leaves the challenge for MainActivity. While a finished round's results are up and
        // currentQuestion is not 4, it first sends a start followed by a pause to the server. In
        // every case the pause dialog is dismissed and this activity finishes.
        if (isOnResultScreenover  && currentQuestion != 4){
            aChallenge.Start_PUT(settings.getString("UserToken",null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.START), challengeID);
            aChallenge.Pause_PUT(settings.getString("UserToken",null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.PAUSE), challengeID);
        }
        pause_dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void CloseDialog (View v){
        // Click handler that closes the login popup.
        login_dialog.dismiss();
    }

    private void SyncDB(){
        // Refreshes friends, then downloads every category in a background task and inserts it
        // into the local database: id, status, default name, image path, update time, names in es,
        // ru, pt and he, and the category image as PNG bytes. A missing translation skips the ones
        // after it, a failed image leaves the blob unset but the category is still inserted, and a
        // JSON error stops the loop.
        FbFriendsWrapper.FetchFriends(this);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                //Updates local db with the categories from the server
                API_Categories aCategories = new API_Categories();
                // Reads the token afresh from preferences, which the login callback applied before
                // calling this method.
                SharedPreferences settings = getSharedPreferences("UserData", Context.MODE_PRIVATE);
                JSONObject response = aCategories.GETCategories(settings.getString("UserToken",null), getResources().getString(R.string.API_Categories));

                if (response != null) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            ChallengeCategory challengeCategory = new ChallengeCategory();
                            JSONObject category = data.getJSONObject(i);

                            challengeCategory.setCategoryId(category.getString("id"));
                            // The status arrives as a string and is parsed to an int; a
                            // non-numeric value throws NumberFormatException, which the
                            // JSONException catch below does not catch.
                            challengeCategory.setStatus(Integer.parseInt(category.getString("sts")));
                            challengeCategory.setDefaultName(category.getString("nm"));
                            challengeCategory.setImagePath(category.getString("img"));
                            challengeCategory.setUpdateTime(category.getJSONObject("updt").getString("sec"));


                            // Every path gets "http:" in front, so a path such as "//cdn/img.png"
                            // becomes a full URL.
                            String str_url = "http:" + challengeCategory.getImagePath();

                            //saving names in langs
                            try {
                                JSONObject languages = category.getJSONObject("lng");
                                challengeCategory.setNameES(languages.getJSONObject("es").getString("nm"));
                                challengeCategory.setNameRU(languages.getJSONObject("ru").getString("nm"));
                                challengeCategory.setNamePT(languages.getJSONObject("pt").getString("nm"));
                                challengeCategory.setNameHE(languages.getJSONObject("he").getString("nm"));
                            }
                            catch (JSONException e) {
                            }
                            try {
                                InputStream in = new URL(str_url).openConnection().getInputStream();
                                Bitmap bitmap = RoundImage.GetCroppedImage(BitmapFactory.decodeStream(in));
                                in.close();
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument has no effect on the
                                // stored bytes.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                byte[] bArray = bos.toByteArray();
                                challengeCategory.setBlob(bArray);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Inserted whether or not the translations and image were read.
                            dbAdapter.InsertNewCategory(challengeCategory);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        }.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    public void setLocale(String lang) {
        // Switches the app's resources to lang, so strings read from resources afterwards come
        // from that locale. Text already shown in views keeps its language.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    //******************************************************************* AsyncTasks
    public class AsyncGetPlayersPics extends AsyncTask<String, Void, JSONObject> {
        /**
         * Starts image loads for the player's avatar and, in multiplayer, the friend's picture,
         * then returns at once. The loader's callbacks apply the cropped pictures later. bitmap1
         * and bitmap2 carry each picture from its callback to the UI runnable.
         */
        Bitmap bitmap1;
        Bitmap bitmap2;
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                ImageLoader.getInstance().loadImage("http://api.quizapp.example/image/user/" + settings.getString("UserID",null) + "/?width=150", new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        bitmap1 = RoundImage.GetCroppedImage(loadedImage);
                        // The loader calls back on its own thread; views change on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                player1img.setImageDrawable(new RoundImage(bitmap1));
                                playerImage.setImageDrawable(new RoundImage(bitmap1));
                            }
                        });
                    }
                });
                // friend is non-null whenever isMultiplayer is true, because onCreate sets both
                // from the friend extra.
                if (isMultiplayer) {
                    ImageLoader.getInstance().loadImage(friend.getPictureUrl(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            bitmap2 = RoundImage.GetCroppedImage(loadedImage);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    player2img.setImageDrawable(new RoundImage(bitmap2));
                                }
                            });
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }
    }

    public class AsyncGetPicsForRoundASAP extends AsyncTask<String, Void, JSONObject> {
        /**
         * Downloads the current round's images if its first image is still missing, then redraws
         * them. The rounds come from roundsString on resume and from response otherwise.
         */
        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                JSONArray rounds;
                if(roundsString==null) {
                    rounds = response.getJSONArray("rounds");
                }
                else {
                    rounds = new JSONArray(roundsString);
                }

                JSONObject questionobj = rounds.getJSONObject(currentQuestion);
                Bitmap[] firstimages = new Bitmap[nmb_of_quest];
                Questions q = questions.get(currentQuestion);
                // Checked again on the background thread, because an earlier task may have stored
                // the images while this one waited in the queue.
                if(q.getAnswerImage(0)==null) {
                    for (int n = 0; n < nmb_of_quest; n++) {
                        URL url2;
                        // A URL that already contains "http" is used as is; otherwise "http:" is
                        // put in front.
                        if (questionobj.getJSONArray("n").getJSONObject(n).getString("img").contains("http"))
                            url2 = new URL(questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        else
                            url2 = new URL("http:" + questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at half width and half height, a quarter of the pixels: a 400 by
                        // 300 image arrives as 200 by 150.
                        options.inSampleSize = 2;


                        firstimages[n] = BitmapFactory.decodeStream(url2.openConnection().getInputStream(), null, options);
                    }
                    // Stored only after every download succeeds; one failure leaves the round
                    // without images.
                    q.setAnswerImages(firstimages);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Runs on the UI thread after the download, so the redraw may touch views.
            DrawQuestionImages(currentQuestion);
        }
    }

    public class AsyncGetPicsForRound extends AsyncTask<String, Void, JSONObject> {
        /**
         * Prefetches the round after the current one and stores its images without redrawing;
         * DrawQuestion picks them up when that round is shown.
         */
        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                JSONArray rounds;
                if(roundsString==null) {
                    rounds = response.getJSONArray("rounds");
                }
                else {
                    rounds = new JSONArray(roundsString);
                }

                // The round after the current one; on the last round this index does not exist and
                // the lookup throws.
                JSONObject questionobj = rounds.getJSONObject(currentQuestion+1);
                Bitmap[] firstimages = new Bitmap[nmb_of_quest];
                Questions q = questions.get(currentQuestion+1);
                if(q.getAnswerImage(0)==null) {
                    for (int n = 0; n < nmb_of_quest; n++) {
                        URL url2;
                        if (questionobj.getJSONArray("n").getJSONObject(n).getString("img").contains("http"))
                            url2 = new URL(questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        else
                            url2 = new URL("http:" + questionobj.getJSONArray("n").getJSONObject(n).getString("img"));

                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;

                        firstimages[n] = BitmapFactory.decodeStream(url2.openConnection().getInputStream(), null, options);
                    }
                    q.setAnswerImages(firstimages);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    public class AsyncGetPics extends AsyncTask<String, Void, JSONObject> {
        /**
         * Downloads every round's images in order and stores them unconditionally, replacing
         * arrays that other tasks stored. An exception stops the remaining rounds. It writes the
         * shared url and answersImages2 fields from its background thread.
         */
        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                JSONArray rounds;
                // p always equals i, so round i's images go to questions.get(i).
                int p = 0;
                if(roundsString==null) {
                    rounds = response.getJSONArray("rounds");
                }
                else {
                    rounds = new JSONArray(roundsString);
                }
                for (int i = 0; i < rounds.length(); i++){
                    answersImages2 = new Bitmap[nmb_of_quest];
                    Questions q = questions.get(p);
                    JSONObject questionobj= rounds.getJSONObject(i);
                    for (int n = 0;n<nmb_of_quest;n++){
                        if(questionobj.getJSONArray("n").getJSONObject(n).getString("img").contains("http"))
                            url = new URL(questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        else
                            url = new URL("http:"+questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        answersImages2[n] = BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);
                    }
                    // A fresh array per round is stored, since answersImages2 is recreated at the
                    // top of each pass.
                    q.setAnswerImages( answersImages2);

                    p++;

                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Redraws the current round once all rounds are stored.
            DrawQuestionImages(currentQuestion);

        }
    }

    public class AsyncGetFirstPics extends AsyncTask<String, Void, JSONObject> {
        /**
         * Downloads the current round's images without checking what is stored, then redraws them.
         * onCreate starts it first, so the opening round gets its pictures before the full
         * download runs.
         */
        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                JSONArray rounds;
                if(roundsString==null) {
                    rounds = response.getJSONArray("rounds");
                }
                else {
                    rounds = new JSONArray(roundsString);
                }

                JSONObject questionobj= rounds.getJSONObject(currentQuestion);
                Bitmap[] firstimages = new Bitmap[nmb_of_quest];
                Questions q = questions.get(currentQuestion);

                for (int n = 0;n<nmb_of_quest;n++){
                    URL url2;
                    if(questionobj.getJSONArray("n").getJSONObject(n).getString("img").contains("http"))
                        url2= new URL(questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                    else
                        url2= new URL("http:"+questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    firstimages[n] = BitmapFactory.decodeStream(url2.openConnection().getInputStream(), null, options);
                }
                q.setAnswerImages( firstimages);

            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            DrawQuestionImages(currentQuestion);
        }
    }


    private class ChoiceDragListener2 implements View.OnDragListener {
        /**
         * Lets the player drop a slot's text onto the header to send it back to the pool. text is
         * captured at drag start from the dragged view, which ChoiceTouchListener passes as local
         * state.
         */
        String text;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Handle drag behaviour
            View view = (View) event.getLocalState();
            // The local state is always the TextView that started the drag.
            TextView dropped = (TextView) view;

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    try {
                        text = dropped.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        text = "";
                    }
                    break;

                case DragEvent.ACTION_DROP:
                    // The source is emptied first, so it counts as free in the search below. The
                    // text goes to the first empty option in the order option1, option2, option5,
                    // option4, option3, skipping options removed from layout, and other empty
                    // options get the empty background. If no option is empty, the text is placed
                    // nowhere.
                    dropped.setText("");
                    view.setBackgroundResource(R.drawable.choice_empty);

                    if(option1.getText().length() == 0){
                        dropped.setBackgroundResource(R.drawable.choice_empty);
                        option1.setText(text);
                        option1.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        option1.setBackgroundResource(R.drawable.option);

                        if(option2.getText().length() == 0)option2.setBackgroundResource(R.drawable.empty);
                        if(option3.getText().length() == 0)option3.setBackgroundResource(R.drawable.empty);
                        if(option4.getText().length() == 0)option4.setBackgroundResource(R.drawable.empty);
                        if(option5.getText().length() == 0)option5.setBackgroundResource(R.drawable.empty);

                    } else if (option2.getText().length() == 0 && option2.getVisibility() != View.GONE){
                        dropped.setBackgroundResource(R.drawable.choice_empty);
                        option2.setText(text);
                        option2.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        option2.setBackgroundResource(R.drawable.option);

                        if(option1.getText().length() == 0)option1.setBackgroundResource(R.drawable.empty);
                        if(option3.getText().length() == 0)option3.setBackgroundResource(R.drawable.empty);
                        if(option4.getText().length() == 0)option4.setBackgroundResource(R.drawable.empty);
                        if(option5.getText().length() == 0)option5.setBackgroundResource(R.drawable.empty);

                    } else if(option5.getText().length() == 0 && option5.getVisibility() != View.GONE){
                        dropped.setBackgroundResource(R.drawable.choice_empty);
                        option5.setText(text);
                        option5.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        option5.setBackgroundResource(R.drawable.option);

                        if(option1.getText().length() == 0)option1.setBackgroundResource(R.drawable.empty);
                        if(option2.getText().length() == 0)option2.setBackgroundResource(R.drawable.empty);
                        if(option4.getText().length() == 0)option4.setBackgroundResource(R.drawable.empty);
                        if(option3.getText().length() == 0)option3.setBackgroundResource(R.drawable.empty);

                    }else if(option4.getText().length() == 0){
                        dropped.setBackgroundResource(R.drawable.choice_empty);
                        option4.setText(text);
                        option4.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        option4.setBackgroundResource(R.drawable.option);

                        if(option1.getText().length() == 0)option1.setBackgroundResource(R.drawable.empty);
                        if(option3.getText().length() == 0)option3.setBackgroundResource(R.drawable.empty);
                        if(option2.getText().length() == 0)option2.setBackgroundResource(R.drawable.empty);
                        if(option5.getText().length() == 0)option5.setBackgroundResource(R.drawable.empty);

                    }else if(option3.getText().length() == 0){
                        dropped.setBackgroundResource(R.drawable.choice_empty);
                        option3.setText(text);
                        option3.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        option3.setBackgroundResource(R.drawable.option);

                        if(option1.getText().length() == 0)option1.setBackgroundResource(R.drawable.empty);
                        if(option3.getText().length() == 0)option3.setBackgroundResource(R.drawable.empty);
                        if(option4.getText().length() == 0)option4.setBackgroundResource(R.drawable.empty);
                        if(option2.getText().length() == 0)option2.setBackgroundResource(R.drawable.empty);

                    }

                    // Done appears only while every slot used by this count holds text: choice1,
                    // choice3 and choice4 for three, choice1 to choice4 for four, all five for
                    // five.
                    switch(nmb_of_quest){

                        case 3:
                            if (choice1.getText().length() == 0 || choice4.getText().length() == 0 || choice3.getText().length() == 0) {
                                btn_done.setVisibility(View.GONE);
                            } else btn_done.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            if (choice1.getText().length() == 0 || choice2.getText().length() == 0 || choice3.getText().length() == 0 || choice4.getText().length() == 0) {
                                btn_done.setVisibility(View.GONE);
                            } else btn_done.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            if (choice1.getText().length() == 0 || choice2.getText().length() == 0 || choice3.getText().length() == 0 || choice4.getText().length() == 0
                                    || choice5.getText().length() == 0) {
                                btn_done.setVisibility(View.GONE);
                            } else btn_done.setVisibility(View.VISIBLE);
                            break;
                    }

                    break;

                default:

                    break;

            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
            // subscribed, so it receives the drop.
            return true;
        }
    }


    private class ChoiceDragListener implements View.OnDragListener {
        /**
         * Handles drops onto answer rows. A drop on an empty slot places the text; a drop on a
         * filled slot swaps, sending the slot's previous text back to the pool with a 300 ms
         * slide. Every row receives the start and end events of each drag, while entered, exited
         * and drop go only to the row under the finger.
         */
        String text;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Handle drag behaviour
            View view = (View) event.getLocalState();
            TextView dropped = (TextView) view;
            RelativeLayout answer = (RelativeLayout) v;

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:

                    // Plays the drag sound once per drag when the Audio preference is "on", which
                    // is the default.
                    if (settings.getString("Audio", "on").equals("on") && onetimer == false ) {
                        onetimer = true;
                        mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.dragging);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                    }

                    try {
                        text = dropped.getText().toString();
                        // The source already looks empty during the drag.
                        view.setBackgroundResource(R.drawable.choice_empty);
                    } catch (Exception e) {
                        e.printStackTrace();
                        text = "";
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    // Highlights the row while the drag is over it; exit and drop restore white.
                    answer.setBackgroundColor(ContextCompat.getColor(activity_Trivia.this, R.color.highligthedanswer));
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    answer.setBackgroundColor(Color.WHITE);
                    break;

                case DragEvent.ACTION_DROP:
                    answer.setBackgroundColor(Color.WHITE);
                    // The source is cleared before the slot is read, so dropping a slot's text
                    // onto its own row finds the slot empty and simply puts the text back.
                    if (dropped != null) dropped.setText("");

                    // Row structure assumption: child 4 is a FrameLayout whose child 0 is the slot
                    // TextView. A different layout makes these casts throw.
                    FrameLayout responselly = (FrameLayout) answer.getChildAt(4);

                    final TextView dropTarget = (TextView) responselly.getChildAt(0);
                    // Filled slot: the dragged text replaces it and the previous text returns to
                    // the pool. Dragging between two filled slots therefore sends the replaced
                    // text to the pool, not to the slot the drag came from.
                    if (dropTarget.getText().length() != 0) {
                        final String originalText = dropTarget.getText().toString();

                        if (view != null)
                            view.setBackgroundResource(R.drawable.choice);
                        dropTarget.setBackgroundResource(R.drawable.choicefill);
                        dropTarget.setText(text);
                        dropTarget.setTextColor(Color.WHITE);

                        if (text.length() == 0 && view != null) {
                            view.setBackgroundResource(R.drawable.choice);
                        }

                        int startPos[] = new int[2];
                        int endPos[] = new int[2];

                        // The replaced text slides from the drop target to the first free option
                        TextView targetPiece = option1;
                        // The destination is the first empty option in the order option1, option2,
                        // option5, option4, option3, skipping options removed from layout; option1
                        // is also the fallback when none is empty.
                        if (option1.getText().length() == 0) {

                            targetPiece = option1;

                        } else if (option2.getText().length() == 0 && option2.getVisibility() != View.GONE) {

                            targetPiece = option2;

                        } else if (option5.getText().length() == 0 && option5.getVisibility() != View.GONE) {

                            targetPiece = option5;

                        } else if (option4.getText().length() == 0) {

                            targetPiece = option4;

                        } else if (option3.getText().length() == 0) {

                            targetPiece = option3;
                        }

                        dropTarget.getLocationOnScreen(startPos);
                        targetPiece.getLocationOnScreen(endPos);
                        startPos[1] += dropTarget.getHeight();
                        endPos[1] += dropTarget.getHeight();

                        Animation animation = new TranslateAnimation(
                                startPos[0],
                                endPos[0],
                                startPos[1],
                                endPos[1]);
                        // The slide lasts 300 ms, and the text reaches its option only at the end.
                        animation.setDuration(300);

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // The target is chosen again when the slide ends, because another
                                // drop may have filled the first choice by then.
                                TextView targetPiece = option1;
                                if (option1.getText().length() == 0) {

                                    targetPiece = option1;

                                } else if (option2.getText().length() == 0 && option2.getVisibility() != View.GONE) {

                                    targetPiece = option2;

                                } else if (option5.getText().length() == 0 && option5.getVisibility() != View.GONE) {

                                    targetPiece = option5;

                                } else if (option4.getText().length() == 0) {

                                    targetPiece = option4;

                                } else if (option3.getText().length() == 0) {

                                    targetPiece = option3;
                                }


                                targetPiece.setText(originalText);
                                targetPiece.setTextColor(getResources().getColor(R.color.answertxtcolor));
                                targetPiece.setBackgroundResource(R.drawable.option);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        // Shadow set 1 shows the replaced text during the slide, sized to the
                        // slot's width.
                        final TextView optTxt_piece = (TextView) findViewById(R.id.shadowTxt1);
                        optTxt_piece.setText(originalText);
                        ViewGroup.LayoutParams layoutParams = optTxt_piece.getLayoutParams();
                        layoutParams.width = dropTarget.getWidth();
                        optTxt_piece.setLayoutParams(layoutParams);


                        final ImageView optionImg = (ImageView) findViewById(R.id.shadowImg1);

                        ViewGroup.LayoutParams layoutParams2 = optionImg.getLayoutParams();
                        layoutParams2.width = dropTarget.getWidth();
                        optionImg.setLayoutParams(layoutParams2);

                        RelativeLayout dragShadow = (RelativeLayout) findViewById(R.id.dragElemShadow1);
                        dragShadow.startAnimation(animation);
                    } else {

                        // Empty slot: the text is placed, and every slot left without text gets
                        // the empty background.
                        dropTarget.setText(text);
                        if (view != null)
                            view.setBackgroundResource(R.drawable.empty);
                        dropTarget.setBackgroundResource(R.drawable.choicefill);


                        if (choice1.getText().length() == 0) {
                            choice1.setBackgroundResource(R.drawable.choice_empty);
                        }

                        if (choice2.getText().length() == 0) {
                            choice2.setBackgroundResource(R.drawable.choice_empty);
                        }

                        if (choice3.getText().length() == 0) {
                            choice3.setBackgroundResource(R.drawable.choice_empty);
                        }

                        if (choice4.getText().length() == 0) {
                            choice4.setBackgroundResource(R.drawable.choice_empty);
                        }

                        if (choice5.getText().length() == 0) {
                            choice5.setBackgroundResource(R.drawable.choice_empty);
                        }
                    }

                    // Every empty option gets the empty background, whichever path the drop took.
                    if (option1.getText().length() == 0) {
                        option1.setBackgroundResource(R.drawable.empty);

                    }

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

                    // Done is shown only while all slots used by the count hold text, and hidden
                    // again as soon as one is emptied.
                    switch (nmb_of_quest) {

                        case 3:
                            if (choice1.getText().length() == 0 || choice4.getText().length() == 0 || choice3.getText().length() == 0) {
                                btn_done.setVisibility(View.GONE);
                            } else btn_done.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            if (choice1.getText().length() == 0 || choice2.getText().length() == 0 || choice3.getText().length() == 0 || choice4.getText().length() == 0) {
                                btn_done.setVisibility(View.GONE);
                            } else btn_done.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            if (choice1.getText().length() == 0 || choice2.getText().length() == 0 || choice3.getText().length() == 0 || choice4.getText().length() == 0
                                    || choice5.getText().length() == 0) {
                                btn_done.setVisibility(View.GONE);
                            } else btn_done.setVisibility(View.VISIBLE);
                            break;
                    }

                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    // Runs on every row for each drag, so these resets repeat up to five times and
                    // give the same result each time. A drag not dropped on a target restores the
                    // source's option look and text colour and restyles every filled slot.
                    onetimer = false;
                    if (!event.getResult()) {
                        // item wasn't dropped in a droppable area
                        if (view != null) {
                            view.setBackgroundResource(R.drawable.option);
                            dropped.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        }

                        if (choice1.getText().length() != 0){
                            choice1.setBackgroundResource(R.drawable.choicefill);
                            choice1.setTextColor(Color.WHITE);
                        }
                        if (choice2.getText().length() != 0){
                            choice2.setBackgroundResource(R.drawable.choicefill);
                            choice2.setTextColor(Color.WHITE);
                        }
                        if (choice3.getText().length() != 0){
                            choice3.setBackgroundResource(R.drawable.choicefill);
                            choice3.setTextColor(Color.WHITE);
                        }
                        if (choice4.getText().length() != 0){
                            choice4.setBackgroundResource(R.drawable.choicefill);
                            choice4.setTextColor(Color.WHITE);
                        }
                        if (choice5.getText().length() != 0){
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


    private final class ChoiceTouchListener implements View.OnTouchListener {
        /**
         * Starts a drag on pressing a non-empty option or slot, with the source view as local
         * state for the drag listeners. The shadow is the shared shadow set 1, resized to the
         * source width and showing its text. The ClipData is empty because the text travels
         * through the listeners.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                final TextView textv = (TextView) v;
                if (textv.getText().length() != 0) {
                    // White text marks the source while it is dragged; the drag end restores the
                    // colour when nothing accepts the drop.
                    textv.setTextColor(Color.WHITE);

                    ClipData data = ClipData.newPlainText("", "");
                    TextView optTxt_piece = (TextView) findViewById(R.id.shadowTxt1);
                    optTxt_piece.setText(textv.getText().toString());
                    ViewGroup.LayoutParams layoutParams = optTxt_piece.getLayoutParams();
                    layoutParams.width = v.getWidth();
                    optTxt_piece.setLayoutParams(layoutParams);


                    ImageView optionImg = (ImageView) findViewById(R.id.shadowImg1);
                    ViewGroup.LayoutParams layoutParams2 = optionImg.getLayoutParams();
                    layoutParams2.width = v.getWidth();
                    optionImg.setLayoutParams(layoutParams2);

                    RelativeLayout dragShadow = (RelativeLayout) findViewById(R.id.dragElemShadow1);

                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragShadow);
                    v.startDrag(data, shadowBuilder, v, 0);
                    // Consuming the press starts the drag; an empty view returns false, so no drag
                    // starts from it.
                    return true;
                } else
                    return false;


            } else {
                return false;
            }
        }
    }
}
