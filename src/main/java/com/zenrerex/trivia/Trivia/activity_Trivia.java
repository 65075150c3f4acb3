package com.zenrerex.trivia.Trivia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.Utils.FbFriend;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.Questions;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_Trivia extends AppCompatActivity {

    String fbID, UserToken,fbToken,UserName;
    /**
     * Boxed and unassigned, these start as null, so they must be set before any arithmetic or
     * comparison or unboxing throws NullPointerException.
     */
    Integer correctAnswers,wrongAnswers;
    Integer p2correctAnswers, p2wrongAnswers;
    boolean isOnResultScreen;
    boolean isMultiplayer;
    String categoryID;
    /**
     * Null until a pause is recorded, so check it before unboxing.
     */
    Long lastPause;
    /**
     * Static, so one count is shared by every instance of this activity and outlives a recreated
     * instance while the process lives.
     */
    private static int sessionDepth = 0;
    boolean isSynched;
    /**
     * Boxed but initialized, so these two read false rather than null before any state change.
     */
    Boolean isPaused = false;
    Boolean isOnResultScreenover = false;
    MediaPlayer mPlayer;
    String level;
    TriviaDatabaseAdapter dbAdapter;
    RelativeLayout answer1, answer2, answer3, answer4, answer5;
    TextView answeritem1, answeritem2, answeritem3, answeritem4, answeritem5;
    ImageView answerImg11, answerImg22, answerImg33, answerImg44, answerImg55;
    Button btn_results, btn_nextround, btn_done;
    //Chronometer
    Chronometer questionTimer;
    LinearLayout singleplayer, multiplayer;
    LinearLayout topframe;
    LinearLayout layoutedge;
    ImageView p2clockimg;
    //players
    ImageView player1img, player2img;
    TextView player1name, player2name, player1correctansw, player2correctansw, player1wrongansw, player2wrongansw;
    TextView wrongansw, correctansw;
    LinearLayout options1, options2;
    LinearLayout p2wrongansw_lly;
    RelativeLayout p2scoresrly;
    /**
     * Null until assigned, like the other boxed counters.
     */
    Integer frameNo;
    boolean onetimer;
    TextView terms_pleaselogin;
    RelativeLayout countdown_rly;
    ImageView countdownImg;
    LinearLayout resume;
    ImageView headerBackground;
    ImageView playerImage;
    RelativeLayout main;
    ImageView answerImg1, answerImg2, answerImg3, answerImg4, answerImg5, badge1, badge2, badge3, badge4, badge5, p2correctImg;
    LoginButton fbConnectBtn;
    CallbackManager callbackManager;
    Dialog login_dialog;

    TextView option1, option2, option3, option4, option5, questiontxt;
    AlertDialog pause_dialog;
    String mycountrycode;
    //API
    String UserID;
    //ChallengeResponses
    JSONObject response,challengeResponse,currentRnds,acceptResponse,resultsResponse;
    JSONArray rnds,currentRndsArray;
    //ConvertedChallengeResponses
    String roundsScoreString,roundsString;
    String challengeID;
    /**
     * Created with each activity instance, so a recreated activity starts with a new object.
     */
    API_Challenge aChallenge = new API_Challenge();
    URL url;
    Bitmap bitmap;
    API_Player aPlayer;
    //SharedPreferences;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    //ImageLoader
    AQuery aq;
    //answers
    String[] answeritems, correctanswtext, userAnswers;
    //facts;
    String[] facts;
    //questions, answers
    List<Questions> questions;
    /**
     * Null until set, so it must be assigned before it is used as an index.
     */
    Integer currentQuestion;
    WebView imageweb1, imageweb2, imageweb3, imageweb4, imageweb5;
    LinearLayout choicesLly;
    TextView choice1, choice2, choice3, choice4, choice5;
    Bitmap[] answersImages, answersImages2;
    //JSONArrays
    JSONArray alng, nlng, qlng;
    List<FbFriend> invitablefriends;
    Friend friend;
    //animations
    Animation fadeInAnimation, fadeOutAnimation;
    //Number of questions
    Integer nmb_of_quest;
}
