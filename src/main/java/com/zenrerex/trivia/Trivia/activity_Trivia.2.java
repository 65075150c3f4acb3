package com.zenrerex.trivia.Trivia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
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
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.Legal.activity_Privacy;
import com.zenrerex.trivia.Legal.activity_Terms;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.FbFriend;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.Questions;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;
import com.zenrerex.trivia.Utils.TypefaceUtil;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trivia screen activity: window setup, binding views, the Facebook login
 * popup and starting a challenge, either a friend's or a personal one, or
 * resuming an existing one.
 */
public class activity_Trivia extends AppCompatActivity {

    TextView option1;
    TextView option2;
    TextView option3;
    TextView option4;
    TextView option5;

	TextView questiontxt;
    RelativeLayout answer1;
    RelativeLayout answer2;
    RelativeLayout answer3;
    RelativeLayout answer4;
    RelativeLayout answer5;
    TextView answeritem1;
    TextView answeritem2;
    TextView answeritem3;
    TextView answeritem4;
    TextView answeritem5;    
    ImageView badge1;
    ImageView badge2;
    ImageView badge3;
    ImageView badge4;
    ImageView badge5;
	ImageView answerImg1;
	ImageView answerImg2;
	ImageView answerImg3;
	ImageView answerImg4;
	ImageView answerImg5;
	ImageView answerImg11;
	ImageView answerImg22;
	ImageView answerImg33;
	ImageView answerImg44;
	ImageView answerImg55;
	CallbackManager callbackManager;

	// ImageWebView
	WebView imageweb1;
	WebView imageweb2;
	WebView imageweb3;
	WebView imageweb4;
	WebView imageweb5;

    TextView choice1;
	TextView choice2;
	TextView choice3;
	TextView choice4;
	TextView choice5;

	//Header
	LinearLayout topframe;
	LinearLayout singleplayer;
	LinearLayout multiplayer;
	LinearLayout layoutedge;
	RelativeLayout countdown_rly;
	RelativeLayout p2scoresrly;
	LinearLayout p2wrongansw_lly;
	ImageView countdownImg;
	ImageView p2clockimg;
	ImageView p2correctImg;
	ImageView playerImage;
	ImageView player1img;
	ImageView player2img;
	TextView player1name;
	TextView player1wrongansw;
	TextView player1correctansw;
	TextView player2wrongansw;
	TextView player2correctansw;
	TextView player2name;
	TextView correctansw;
	TextView wrongansw;
	ImageView headerBackground;

	// footer
	LinearLayout choicesLly;
	LinearLayout options1;
	LinearLayout options2;
	Button btn_done;
	Button btn_nextround;
	Button btn_results;
	RelativeLayout main;
	Chronometer questionTimer;
	String categoryID, UserID, mycountrycode;
    String level;
	/**
	 * Index of the question on screen, starting at 0.
	 */
	Integer currentQuestion;
	Integer nmb_of_quest;
	Dialog login_dialog;
	List<Questions> questions;
	List<FbFriend> invitablefriends;
	/**
	 * Created with the object, whereas aPlayer is created in onCreate.
	 */
	API_Challenge aChallenge = new API_Challenge();
	API_Player aPlayer;
	Friend friend;
	JSONObject response, acceptResponse, challengeResponse;
	boolean isMultiplayer;
	boolean isSynched;
    String UserName;
    Bitmap bitmap;
	AlertDialog pause_dialog;
	String challengeID;
	AQuery aq;
    URL url;
    String fbID; 
    String fbToken;
    String UserToken;
    String roundsString;
    Integer frameNo;
    TextView terms_pleaselogin;
    LoginButton fbConnectBtn;
    TriviaDatabaseAdapter dbAdapter;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
	JSONArray alng;
	JSONArray nlng;
	JSONArray qlng;
	JSONArray rnds;
    String roundsScoreString;
	LinearLayout resume;

    /**
     * Builds the whole screen in one pass and then takes one of three paths. A new challenge is
     * created when there is no "rounds" extra. A challenge is resumed when "rounds" is present.
     * Otherwise the activity shows an error and closes itself after 3 seconds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// APPLY MY FONT
        TypefaceUtil.overrideFont(activity_Trivia.this, "SERIF", "fonts/Ubuntu-R.ttf");

		// The SDK must be initialised before the LoginButton in the login popup is inflated
		// further down.
		FacebookSdk.sdkInitialize(getApplicationContext());
		System.gc();
		
        setContentView(R.layout.activity__trivia);

		// Pause Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity_Trivia.this);
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.pause_dialog, null);
		aPlayer = new API_Player();
		// Created before registerCallback uses it below.
		callbackManager = CallbackManager.Factory.create();
		builder.setView(v);
		pause_dialog = builder.create();
		// verticalMargin is a fraction of the screen height, so -0.2 moves the dialog by a fifth
		// of the screen from its default position.
		pause_dialog.getWindow().getAttributes().verticalMargin = (float) -0.2;

        level = getIntent().getStringExtra("level");

        dbAdapter = new TriviaDatabaseAdapter(this);
		invitablefriends = new ArrayList<FbFriend>();
		aq = new AQuery(this);

		// Clear JSONArrays
		qlng = null;
		alng = null;
		nlng = null;

		System.gc();
        // Switching on a null String throws NullPointerException, so a "level" extra is required.
        // Any value other than easy, medium or hard leaves nmb_of_quest null.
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
		currentQuestion = 0;
		questions = new ArrayList<>();


        categoryID = getIntent().getStringExtra("categoryid");
        // Mode 0 is MODE_PRIVATE.
        settings = getSharedPreferences("UserData", 0);
        // Relies on settings having been assigned on the line above.
        mycountrycode = getCountryCode();

        resume = (LinearLayout)findViewById(R.id.btnresume);
		btn_nextround = (Button) findViewById(R.id.btn_nextround);
		btn_done = (Button) findViewById(R.id.btndone);
		btn_results = (Button) findViewById(R.id.btn_results);
		questiontxt = (TextView) findViewById(R.id.question);
        player1img = (ImageView) findViewById(R.id.player1image);
        player2img = (ImageView) findViewById(R.id.player2image);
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
		// Every answer WebView starts on the bundled placeholder page.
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
		// Option and choice views can both start a drag.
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
        // The five answer slots accept drops, while the header frame uses its own listener.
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
		// The countdown area stays hidden until the countdown is started.
		countdown_rly.setVisibility(View.GONE);



        ///////////////////////////// Facebook Connect ///////////////////////////////////////////////
        login_dialog = new Dialog(this);
        login_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        login_dialog.setContentView(R.layout.pleaselogin_popup);
        login_dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);

		ImageView loginclose = (ImageView) login_dialog.findViewById(R.id.close_dialoglogin);
		loginclose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login_dialog.dismiss();

			}
		});
		// Same offset as the pause dialog, so both popups sit at the same height.
		login_dialog.getWindow().getAttributes().verticalMargin = (float) -0.2;

        terms_pleaselogin = (TextView)login_dialog.findViewById(R.id.txt_byclicking);
        SpannableString ss = new SpannableString("By clicking Login, you agree to Quizara's Terms and Conditions and Privacy policy");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                Intent terms = new Intent (getApplicationContext(), activity_Terms.class);
                startActivity(terms);
            }
            @Override
            public void updateDrawState(TextPaint textPaint) {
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
        // These offsets index into the literal text above. "Terms and Conditions" spans 42 to 62
        // (20 characters) and "Privacy policy" spans 67 to 81, which is the end of the string. Any
        // change to the wording means recomputing both ranges, or the links will cover the wrong
        // words.
        ss.setSpan(clickableSpan, 42, 62, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan2, 67, 81, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        terms_pleaselogin.setText(ss);
        // Without LinkMovementMethod the ClickableSpans are drawn but never receive taps.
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
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginClicked));
            }
        });
        fbConnectBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                Map<String, Object> props = new HashMap<String, Object>();
                props.put("LoginFinished", "success");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);

                // MainActivity is started first, but this activity keeps running the rest of the
                // handler, including the database reset and the network calls.
                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                login_dialog.dismiss();
                startActivity(intent);

                //Delete Data from db
                dbAdapter.DeleteTables();

                //Create new tables
                dbAdapter.CreateTables();

                final AccessToken tokenObj = loginResult.getAccessToken();
                fbToken = tokenObj.getToken();
                fbID = loginResult.getAccessToken().getUserId();
                editor = settings.edit();
                editor.putString("UserFbID", fbID);
                // apply() writes in the background. Later reads through the same SharedPreferences
                // object already see the value.
                editor.apply();
                fbConnectBtn.setVisibility(View.GONE);

                try {
                    url = new URL("https://api.quizara.example/image/user/" + settings.getString("UserID", null) + "/?width=150");
                    Bitmap newpic = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    bitmap = RoundImage.GetCroppedImage(newpic);
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The Graph request completes asynchronously, possibly after the server login
                // below has stored the name built from fnm and lnm. Whichever write is applied
                // last decides the stored UserName.
                GraphRequest request = GraphRequest.newMeRequest( tokenObj,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted (JSONObject object, GraphResponse response){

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

                // Falls back to "en" when no language has been saved yet.
                String localcode =  settings.getString("LanguageCode", "en");
                //Login to our Server
                JSONObject response = aPlayer.Login_POST(fbID, fbToken,
                        getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM), "", localcode, UserToken);

                // When the server gives no response, only the toast runs and none of the server
                // fields are saved.
                if (response != null) {
                    //Setup UserName, UserID, UserToken & LanguageCode on SharedPrefrences & Localy
                    try {
                        UserToken = response.getString("token");
                        JSONObject data = response.getJSONObject("data");
                        JSONObject stng = data.getJSONObject("stng");
                        JSONObject lng = stng.getJSONObject("lng");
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
                        // The key is always written, as an empty string when the server omits the
                        // code or sends JSON null.
                        if(data.has("inv_code") && !data.isNull("inv_code")) {
                            editor.putString("inviteCode", data.getString("inv_code"));
                        }
                        else{
                            editor.putString("inviteCode", "");
                        }

                        // Set LanguageCode
                        editor.putString("LanguageCode", lng.getString("code"));
                        editor.putInt("istk", 0); //mark that user login with facebook
                        editor.apply();

                        isSynched = settings.getBoolean("isFirstSync", false);

						SyncDB();

                        // has() is checked first because getBoolean throws JSONException on a
                        // missing key. A non-boolean value still throws and is caught below.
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

		// Each extra is read in its own try block, so a bad "friend" does not stop "rounds" or
		// "rnds" from being read.
		try {
			if (getIntent().hasExtra("friend"))
				friend = (Friend) getIntent().getSerializableExtra("friend");
				
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (getIntent().hasExtra("rounds"))
				roundsString = (String) getIntent().getStringExtra("rounds");

		} catch (Exception e) {
			e.printStackTrace();
		}
	try {
			if (getIntent().hasExtra("rnds"))
				roundsScoreString = (String) getIntent().getStringExtra("rnds");

		} catch (Exception e) {
			e.printStackTrace();
		}
	
        // If is a friend challenge
        //Rounds string is for Resume Challenge
        if (friend != null) {
            // A non-null roundsString means this is a resume, so no challenge is created.
            // challengeResponse then stays null and control reaches the resume branch below.
            if (roundsString == null) {
                // A friend type other than "fb" or "inner" creates nothing. Without roundsString,
                // that leads to the exit branch.
                if (friend.getType().equals("fb"))
                    challengeResponse = aChallenge.CreateFriendsChallenge(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM), categoryID, level, friend.getId(), "fb");
                else if (friend.getType().equals("inner"))
                    challengeResponse = aChallenge.CreateFriendsChallenge(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM), categoryID, level, friend.getId(), "inner");
			}
            // Still multiplayer when resuming a friend challenge.
            isMultiplayer = true;
			// Only the first whitespace-separated word of each name is shown, so a two-word name
			// appears as its first word.
			player1name.setText(settings.getString("UserName", null).split("\\s+")[0]);
			player2name.setText(friend.getName().split("\\s+")[0]);
		} else {
			// Else his category choice with server's random
            if (roundsString == null)
                challengeResponse = aChallenge.CreatePersonalChallenge(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM), categoryID, level);
            // A personal challenge is always single player, whether it is new or resumed.
            isMultiplayer = false;
		}
        // A response carrying an "error" key counts as a refusal, just like a null response.
        if (challengeResponse != null && !challengeResponse.has("error")) {
            //Get roundsJSONArray
            JSONArray rounds;
            try {
                response = challengeResponse.getJSONObject("data");
                rounds = response.getJSONArray("rounds");
                PopulateQuestion(rounds);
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
            // The choices start hidden and disabled.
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
            MyCountdownAnimation();

            // FILL FIRST QUESTION;
            DrawQuestion(currentQuestion);
        }
        else if(roundsString != null){
			
			//Handle Resume Challenge
			//Populate questions
			//Draw Layout
		try {
                // Integer.parseInt throws on a missing or non-numeric "currentround", so the
                // resume starts from question 0 in that case.
                currentQuestion = Integer.parseInt(getIntent().getStringExtra("currentround"));
                
            } catch (Exception e) {
                e.printStackTrace();
                currentQuestion = 0;
			}	
			 try {
				challengeID = getIntent().getStringExtra("challengeID");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no challengeID, nothing is populated or drawn, and the activity stays open
            // without finishing.
            if(challengeID !=null) {
				//Get roundsJSONArray
				JSONArray rounds = null;
  				rnds = null;
				try {
					// When parsing fails, rounds or rnds stay null, and rounds is handed to
					// PopulateQuestion as it is.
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
				// Same countdown start as for a new challenge, with frameNo reset first.
				MyCountdownAnimation();

				// FILL FIRST QUESTION;
				DrawQuestion(currentQuestion);
			}
		} else {
            //Challenge can't be created. Exit from trivia
            topframe.setVisibility(View.GONE);
            choicesLly.setVisibility(View.GONE);
            try {
                // A null challengeResponse throws here and is caught, so in that case no toast is
                // shown before the activity closes.
                Toast.makeText(this, challengeResponse.getString("error"), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Handler hand = new Handler();
            // The 3000 ms delay leaves the error toast on screen before the activity finishes.
            hand.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }


	}
}
