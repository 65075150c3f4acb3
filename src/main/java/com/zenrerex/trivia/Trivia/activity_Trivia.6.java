package com.zenrerex.trivia.Trivia;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.appsflyer.AppsFlyerLib;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Feed;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_Trivia extends AppCompatActivity {

    API_Player aPlayer;
    Button btn_nextround;
    Button btn_results;
    Integer nmb_of_quest;
    Integer currentQuestion;
    Friend friend;
    String categoryID;

    JSONObject resultsResponse;
    String[] facts;
    TextView choice1, choice2, choice3, choice4, choice5;
    TextView option1, option2, option3, option4, option5;
    String[] userAnswers;
    boolean isMultiplayer = false;

    LinearLayout options1, options2, choicesLly;
    LinearLayout topframe;
    LinearLayout multiplayer, singleplayer;
    ImageView countdownImg;
    TriviaDatabaseAdapter dbAdapter;

    RelativeLayout countdown_rly, main;
    ImageView headerBackground;
    AlertDialog pause_dialog;
    Chronometer questionTimer;

    boolean isOnResultScreen;
    String challengeID;
    API_Challenge aChallenge = new API_Challenge();
    Long lastPause;
    Boolean isPaused = false;

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    public void ResumeTrivia(View v) {
        pause_dialog.dismiss();
        // The challenge start is sent again on every resume, even from the result screen. The
        // clock only restarts while a question is showing.
        aChallenge.Start_PUT(settings.getString("UserToken",null),getResources().getString(R.string.API_Challenge)+getResources().getString(R.string.START),challengeID);
        if (!isOnResultScreen) {
            // Shifts the base forward by the paused span so the pause is not counted. Example:
            // base 1000, paused at 5000, resumed at 8000 gives base 4000, so it again shows 4
            // seconds.
            questionTimer.setBase(questionTimer.getBase() + SystemClock.elapsedRealtime() - lastPause);
            questionTimer.start();
            isPaused = false;
        }
    }

    public void SaveForLater(View v) {
        pause_dialog.dismiss();
        Intent intent = new Intent(activity_Trivia.this, MainActivity.class);
        // Clears the activities above MainActivity so back does not return to this trivia.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Save", "Save");
        startActivity(intent);
        finish();
    }

    public void NextRound(View v) {
        aChallenge.Start_PUT(settings.getString("UserToken", null),getResources().getString(R.string.API_Challenge)+getResources().getString(R.string.START),challengeID);

        btn_nextround.setVisibility(View.GONE);

        topframe.setVisibility(View.VISIBLE);
        if (isMultiplayer) {
            multiplayer.setVisibility(View.GONE);
        } else {
            singleplayer.setVisibility(View.GONE);
        }

        // Advances before SetLayout and DrawQuestion so both use the new question.
        currentQuestion++;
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

    /**
     * Stores, for each shown choice slot, the index of the fact whose text matches it. This
     * expects 3 to 5 questions. With 3, the slots read are choice1, choice3 and choice4. With 4
     * they are choice1 to choice4, and with 5 all five. A slot matching no fact stays null. If
     * facts repeat, the last index wins.
     */
    private void SubmitUserAnswers() {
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

        // Any other count sends nothing, and resultsResponse keeps its earlier value.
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
        // Blocks a second tap while the feed clean-up and navigation below run.
        btn_results.setClickable(false);

        // Each clean-up block has its own try, so a failure in one does not stop the others or the
        // navigation.
        try{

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

            // Once the stored count reaches 5, the type 22 feed entry is deleted without asking
            // the server. "id" is treated as meaning there is no entry.
            if((settings.getInt("istk",0)!=0)&&(settings.getInt("istk",0)>=5)){

                String feedid=dbAdapter.GetFEEDIDForDelete(22);

                if(!(feedid.equals("id"))){
                    API_Feed aFeed=new API_Feed();
                    aFeed.Delete_Item(settings.getString("UserToken",null),getResources().getString(R.string.API_Feed)+getResources().getString(R.string.delete_item),feedid,"news");
                    dbAdapter.DeleteFeed(feedid);
                }

            }else{

                API_Player aPlayer=new API_Player();
                JSONObject quizresp=aPlayer.Item_GET(settings.getString("UserToken",null),getResources().getString(R.string.API_Player)+getResources().getString(R.string.ITEM),settings.getString("UserID",null));

                if(quizresp!=null){
                    try{
                        JSONArray istk=quizresp.getJSONObject("data").getJSONArray("istk");

                        // Deletes only when the server list has grown past the stored count.
                        // Saving the new length stops the same growth from deleting again.
                        if(istk.length()>settings.getInt("istk",0)){

                            String feedid=dbAdapter.GetFEEDIDForDelete(22);
                            API_Feed aFeed=new API_Feed();
                            aFeed.Delete_Item(settings.getString("UserToken",null),getResources().getString(R.string.API_Feed)+getResources().getString(R.string.delete_item),feedid,"news");
                            dbAdapter.DeleteFeed(feedid);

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
        // The AppsFlyer event is sent only once per install, because the flag defaults to true and
        // is then set to false.
        if(settings.getBoolean("firstTimeCompleteChallenge",true)){
            AppsFlyerLib.trackEvent(this, "CompleteChallenge", null);
            SharedPreferences.Editor editor1=settings.edit();
            editor1.putBoolean("firstTimeCompleteChallenge",false);
            editor1.apply();
        }

        // A null response means the submit failed. The player goes back to the main screen with no
        // results extras.
        if (resultsResponse != null) {

            Intent intent = new Intent(activity_Trivia.this, MainActivity.class);
            intent.putExtra("Results", resultsResponse.toString());
            intent.putExtra("ChallengeID", challengeID);
            intent.putExtra("CategoryID", categoryID);
            // A null friend marks the challenge as personal.
            if (friend == null) {
                intent.putExtra("ChallengeType", "Personal");
            } else {
                intent.putExtra("ChallengeType", "Friends");
            }
            intent.putExtra("Friend", friend);
            startActivity(intent);

            finish();

        } else {
            Toast.makeText(activity_Trivia.this, "Internet connection unavailable! ", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(activity_Trivia.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void MyCountdownAnimation() {
        countdown_rly.setVisibility(View.VISIBLE);
        final AnimationDrawable animCountDown = (AnimationDrawable) countdownImg.getDrawable();
        // Starting is posted to the view's queue so it runs once the view is attached.
        countdownImg.post(new Runnable() {
            @Override
            public void run() {
                animCountDown.start();
            }
        });

        // Runs 2700 ms after the countdown frames start. If a pause came in meanwhile, the
        // challenge start and the clock are left to ResumeTrivia.
        countdownImg.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isPaused) {
                    aChallenge.Start_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.START), challengeID);
                    questionTimer.setClickable(true);
                    // Sets the base in the past so the clock starts already showing "timeforround"
                    // seconds. Example: 30 shows 00:30 at once. If the extra is absent it starts
                    // from zero.
                    questionTimer.setBase(SystemClock.elapsedRealtime() - getIntent().getIntExtra("timeforround", 0)*1000);
                    questionTimer.start();
                }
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
                // Clears the image, so this method cannot run a second time without a new
                // AnimationDrawable being set.
                countdownImg.setImageDrawable(null);
            }
        }, 2700);
    }

}
