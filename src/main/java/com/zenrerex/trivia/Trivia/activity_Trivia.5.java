package com.zenrerex.trivia.Trivia;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.Questions;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Trivia round screen. After the player finishes, checkAnswers marks each answer in turn with a
 * badge, keeps running correct and wrong counts, and in a multiplayer round also shows the
 * opponent's result for the same item.
 */
public class activity_Trivia extends AppCompatActivity {

    TextView choice1;
    TextView choice2;
    TextView choice3;
    TextView choice4;
    TextView choice5;
    TextView correctansw;
    TextView wrongansw;
    LinearLayout choicesLly;
    LinearLayout topframe;
    ImageView badge1;
    ImageView badge2;
    ImageView badge3;
    ImageView badge4;
    ImageView badge5;
    RelativeLayout p2scoresrly;
    ImageView headerBackground;
    ImageView p2clockimg;
    Button btn_done;
    API_Challenge aChallenge = new API_Challenge();
    LinearLayout multiplayer;
    LinearLayout singleplayer;
    boolean isMultiplayer;
    boolean isOnResultScreen;
    TextView player1wrongansw;
    TextView player2wrongansw;
    TextView player1correctansw;
    TextView player2correctansw;
    SharedPreferences settings;
    LinearLayout p2wrongansw_lly;
    LinearLayout layoutedge;
    String challengeID;
    List<Questions> questions;
    /**
     * Index into questions and into the opponent's rnds array for the current question.
     */
    Integer currentQuestion;
    ImageView p2correctImg;
    /**
     * The opponent's answers for the current question, in object form. At most one of currentRnds
     * and currentRndsArray is non-null. Both are null when the opponent's answer could not be
     * read.
     */
    JSONObject currentRnds;
    JSONArray currentRndsArray;
    JSONArray rnds;
    /**
     * Number of items in the current question. The reveal handles 3, 4 and 5.
     */
    Integer nmb_of_quest;
    /**
     * The correct text for each item, compared by exact string equality with the text shown in a
     * choice.
     */
    String correctanswtext[];
    /**
     * Running counts for the player, reset to zero at the start of every checkAnswers.
     */
    Integer correctAnswers;
    Integer wrongAnswers;
    /**
     * Running counts for the opponent, reset the same way and shown only in multiplayer.
     */
    Integer p2correctAnswers;
    Integer p2wrongAnswers;
    String[] userAnswers;
    String[] facts;
    Chronometer questionTimer;
    Animation fadeInAnimation;

    /**
     * Switches to the result screen and reveals each answer in turn. Needs questions,
     * correctanswtext, nmb_of_quest and currentQuestion set beforehand. nmb_of_quest must be
     * non-null, since it is unboxed in every comparison.
     */
    public void checkAnswers(View v) {
        // The timer stops and the answers are submitted before the result screen is set up. The
        // choices are disabled for as long as the result screen is shown.
        questionTimer.stop();
        SubmitUserAnswers();
        isOnResultScreen = true;
        choice1.setEnabled(false);
        choice2.setEnabled(false);
        choice3.setEnabled(false);
        choice4.setEnabled(false);
        choice5.setEnabled(false);
        headerBackground.setBackgroundColor(Color.WHITE);
        choicesLly.setBackgroundColor(getResources().getColor(R.color.mainbackgroundcolor));
        // Both opponent-answer holders must start as null for every call. The null check below
        // decides whether the array parse is tried, and both still being null later means the
        // opponent has not answered. A value left over from a previous question would otherwise be
        // shown as this question's result.
        currentRnds=null;
        currentRndsArray=null;
        Questions quest = questions.get(currentQuestion);
        btn_done.setVisibility(View.GONE);
        topframe.setVisibility(View.GONE);
        layoutedge.setVisibility(View.VISIBLE);

        if (isMultiplayer) {
            try {
                String endpoint = getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM);
                // The challenge is fetched in this call, before any reveal is scheduled, because
                // every step reads the opponent's answers from currentRnds or currentRndsArray.
                JSONObject responseJSON = aChallenge.GETOneChallenge(settings.getString("UserToken", null), endpoint, challengeID);
                JSONObject dataJSON = responseJSON.getJSONObject("data");
                JSONArray playersJSON = dataJSON.getJSONArray("players");
                // Only the first two entries of players are read. If there are fewer than two,
                // getJSONObject throws, the outer catch takes it, and the opponent shows as
                // pending.
                for (int i = 0; i < 2; i++) {
                    JSONObject inner = playersJSON.getJSONObject(i);
                    // The opponent is whichever entry's id differs from the stored UserID. If no
                    // UserID is stored, both entries pass this test and the second one is used.
                    if (!(inner.getString("id").equals(settings.getString("UserID", null)))) {
                        rnds = new JSONArray(inner.getJSONArray("rnds").toString());
                        try {
                            // The opponent's "a" value is JSON text, not a nested object, so it is
                            // parsed here. It is tried first as an object with keys "0".."4", e.g.
                            // {"0":"true","1":"false"}. If that parse fails, currentRnds stays
                            // null and the array form below is tried.
                            currentRnds = new JSONObject(rnds.getJSONObject(currentQuestion).getString("a"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null here means the object parse failed. The array form, e.g.
                        // [true,false,true], is then tried. If that also fails, both holders stay
                        // null and the opponent shows as pending.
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
            // Shown whether or not the fetch succeeded.
            multiplayer.setVisibility(View.VISIBLE);
        } else {
            singleplayer.setVisibility(View.VISIBLE);
        }

        // The counters are rebuilt from zero on every call, because each reveal step only
        // increments them. After all steps, correct plus wrong equals nmb_of_quest for 3, 4 or 5
        // items.
        correctAnswers = 0;
        wrongAnswers = 0;
        p2correctAnswers = 0;
        p2wrongAnswers = 0;
        // Results of the single answers are revealed one after another
        Handler handler = new Handler(Looper.getMainLooper());
        // The reveal is a timeline on the main looper, at 0, 500, 1000, 1500 and 2000 ms, one item
        // per step. Each step runs after this method returns, never inline. Steps run one after
        // another on the same thread, so the shared counters and fadeInAnimation are never touched
        // concurrently. The handler is local, so nothing here can cancel these posts once
        // scheduled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (correctanswtext[0].equals(choice1.getText().toString())) {
                    badge1.setImageResource(R.drawable.ok_whiteb);
                    int[] badge1endPosition = new int[2];
                    choice1.getLocationOnScreen(badge1endPosition);
                    // Centres the badge on the top-left corner of its choice and shifts it 15 px
                    // down. Example: a choice at (40, 600) with a 48×48 badge gives x = 40 − 24 =
                    // 16 and y = 600 − 24 + 15 = 591. Odd sizes round down, so a width of 49 gives
                    // an offset of 24.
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
                if (isMultiplayer) {
                    try {
                        // Both holders null means no readable answer for this question: the fetch
                        // failed, the opponent has fewer rounds, or "a" did not parse. The clock
                        // image is then shown in place of the opponent's scores.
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
                                // Only the text "true" counts as correct. Any other value counts
                                // as wrong, including "false". A missing key throws and is caught
                                // below. By then the opponent panel has already been made visible,
                                // but neither counter changes.
                                if ((currentRnds.getString("0")).equals("true")) {
                                    p2correctAnswers++;
                                    player2correctansw.setText(String.valueOf(p2correctAnswers));
                                } else {
                                    p2wrongAnswers++;
                                    player2wrongansw.setText(String.valueOf(p2wrongAnswers));
                                }
                            } else {
                                // get(i).toString() turns a boolean true into "true", so boolean
                                // and string values are treated alike. An index past the end
                                // throws and is caught below.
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

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // With three items the second answer sits in choice3, not choice2. The mapping is
                // correctanswtext[0]→choice1, [1]→choice3, [2]→choice4.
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

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (nmb_of_quest == 4) {
                    // With four items this step compares choice3 against correctanswtext[3], and
                    // the 1500 ms step compares choice4 against correctanswtext[2]. The opponent
                    // keys still go "2" here and "3" there.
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
                    // In the five-item layout badge3 is not moved and keeps its laid-out position.
                    // The same holds for badge4 and badge5 in the later five-item steps.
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
                    // The three-item round ends in this step. EndRound is called here and is not
                    // reached again by any later step, since the 1500 and 2000 ms steps are only
                    // scheduled for more than three items.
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
                        // Records which entry of facts the text of choice4 matches, as its index
                        // in string form. If several entries match, the last one wins. If none
                        // matches, userAnswers[2] is left unchanged.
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
                    EndRound();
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

        // The fourth and fifth reveal steps exist only for four- or five-item rounds. EndRound
        // runs only when nmb_of_quest is 3, 4 or 5, so any other count never ends the round from
        // here.
        if (nmb_of_quest > 3) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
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

            // Fifth step, scheduled only for five items. It ends the five-item round.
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
                                if (currentRnds!=null) {
                                    p2clockimg.setVisibility(View.GONE);
                                    p2correctImg.setImageDrawable(getResources().getDrawable(R.drawable.ok));
                                    p2scoresrly.setVisibility(View.VISIBLE);
                                    p2wrongansw_lly.setVisibility(View.VISIBLE);
                                    player2correctansw.setVisibility(View.VISIBLE);
                                    if ((currentRnds.getString("4")).equals("true")) {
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

}
