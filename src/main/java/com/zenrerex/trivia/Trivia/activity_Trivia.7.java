package com.zenrerex.trivia.Trivia;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.Questions;
import java.util.List;

/**
 * Trivia game screen. EndRound marks the round as finished, then plays the
 * answer-correction animations and shows the next-round controls after a delay.
 */
public class activity_Trivia extends AppCompatActivity {

    /**
     * Zero-based index of the round being ended. It is compared with questions.size() - 1 to
     * detect the last round, and it must not be null when the timers fire.
     */
    Integer currentQuestion;
    Button btn_nextround, btn_results;
    boolean isOnResultScreen;
    TextView choice1, choice2, choice3, choice4;
    /**
     * Number of answer slots in use. Only 3 and 4 get the correction animation in EndRound.
     */
    Integer nmb_of_quest;
    /**
     * Set as soon as EndRound starts, before any delay.
     */
    Boolean isOnResultScreenover = false;
    List<Questions> questions;
    /**
     * Correct answers by position. EndRound compares slot texts with these entries using the
     * position-to-view mapping noted there, which differs between the 3- and 4-choice layouts.
     */
    String[] correctanswtext;
    ImageView badge1, badge2, badge3, badge4;

    /**
     * EndRound only tests this for zero versus non-zero.
     */
    Integer wrongAnswers;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    /**
     * Ends the current round. Both buttons become unclickable at once, and a timer or a correction
     * animation re-enables them later. With 3 or 4 choices and at least one wrong answer,
     * misplaced answers start moving to their correct slots after 1000 ms, and the next-round
     * controls appear after 1500 ms. Otherwise the controls appear after 1000 ms with no
     * animation. Call it on the main thread, because it touches views and two of its Handlers bind
     * to the calling thread's Looper. nmb_of_quest and wrongAnswers must not be null, since
     * comparing an Integer with an int literal unboxes it.
     */
    public void EndRound() {
        // This flag is set before anything is scheduled, so it is already true while the
        // corrections play.
        isOnResultScreenover = true;
        // Both buttons are locked before any delay is posted. Clicks during the wait and the
        // animations do nothing until a callback re-enables them.
        btn_results.setClickable(false);
        btn_nextround.setClickable(false);

        // The correction pass runs only here and in the 4-choice branch. Any other choice count,
        // or a round with no wrong answers, goes to the plain timer at the end.
        if (nmb_of_quest == 3 && wrongAnswers != 0) { //correct image moving here for 3
            final Handler handleranim = new Handler(Looper.getMainLooper());

            // Every slot's text is read in this runnable before any listener runs. The listeners
            // clear and fill slots later, on the frames that draw the animations, so each check
            // sees the texts exactly as the round left them, even when two slots trade answers.
            handleranim.postDelayed(new Runnable() {
                public void run() {
                    // In the 3-choice layout, correctanswtext[0], [1] and [2] belong to choice1,
                    // choice3 and choice4, and choice2 is never read. A slot is corrected only
                    // when its text differs from the answer for its own index. The other indexes
                    // are then tried in order, so if two answers share the same text the first
                    // matching index wins. A slot whose text matches no index, an empty one
                    // included, is left alone.
                    if (!correctanswtext[0].equals(choice1.getText().toString())) {
                        if (correctanswtext[1].equals(choice1.getText().toString())) { //right pos = 2, wrong pos = 1
                            final String firstText = choice1.getText().toString();
                            final int[] startPosition = new int[2];
                            int[] endPosition = new int[2];
                            TextView rightchoice = choice3;
                            choice1.getLocationOnScreen(startPosition);
                            rightchoice.getLocationOnScreen(endPosition);
                            // The four-argument TranslateAnimation takes pixel offsets from
                            // dragElemShadow1's own layout position. Feeding it screen coordinates
                            // therefore depends on where that shadow sits in the layout. The same
                            // height is added to both y values, which moves the whole path down
                            // one row without changing its length. For example, a start y of 300
                            // and an end y of 500 with a height of 120 give 420 to 620, still a
                            // 200 px move.
                            startPosition[1] += choice1.getHeight();
                            endPosition[1] += choice1.getHeight();
                            Animation correctAnswAnim = new TranslateAnimation(startPosition[0], endPosition[0], startPosition[1], endPosition[1]);
                            // The animation starts at the 1000 ms mark and runs 500 ms, so it ends
                            // at about 1500 ms, the moment the next-round runnable below fires.
                            correctAnswAnim.setDuration(500);
                            // No fillAfter is set, so the shadow jumps back to its layout position
                            // when the 500 ms ends. onAnimationEnd writes the answer into the
                            // target slot so that the answer stays where the shadow landed.
                            correctAnswAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The source slot is emptied as the shadow starts, so during
                                    // the move only the shadow shows the answer.
                                    choice1.setText("");
                                    choice1.setBackgroundResource(R.drawable.choice_empty);
                                    // A view runs one animation at a time, so the fade-in started
                                    // a few lines down replaces this fade-out. The visible result
                                    // is the badge showing ok_whiteb and fading in.
                                    // fadeOutAnimation and fadeInAnimation are shared fields that
                                    // every correction overwrites.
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
                                    // In the 3- and 4-choice branches this end callback is the
                                    // only place that makes the buttons clickable again. The 1500
                                    // ms runnable shows the next-round button but does not enable
                                    // it.
                                    btn_nextround.setClickable(true);
                                    btn_results.setClickable(true);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            // Each source slot has its own shadow set; choice1 uses shadowTxt1,
                            // shadowImg1 and dragElemShadow1. Several corrections can therefore
                            // run at once without sharing a view. The widths are copied from the
                            // source slot so the shadow matches the slot it leaves.
                            TextView shadowTxt = (TextView) findViewById(R.id.shadowTxt1);
                            shadowTxt.setText(firstText);
                            ViewGroup.LayoutParams paramTxt = shadowTxt.getLayoutParams();
                            // A width change takes effect only after setLayoutParams requests a
                            // new layout, which is why each params object is written back after it
                            // is edited.
                            paramTxt.width = choice1.getWidth();
                            shadowTxt.setLayoutParams(paramTxt);
                            ImageView shadowImg = (ImageView) findViewById(R.id.shadowImg1);
                            ViewGroup.LayoutParams paramImg = shadowImg.getLayoutParams();
                            paramImg.width = choice1.getWidth();
                            shadowImg.setLayoutParams(paramImg);

                            RelativeLayout draggedElem = (RelativeLayout) findViewById(R.id.dragElemShadow1);
                            draggedElem.startAnimation(correctAnswAnim);

                        } else {
                            // choice1 holds the index-2 answer, which belongs in choice4.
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
                    // choice3 is checked against index 1 because it holds index 1 in the 3-choice
                    // layout.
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
                            // choice3 holds the index-2 answer, which belongs in choice4.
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
                    // choice4 holds index 2 in the 3-choice layout.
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
                            // choice4 holds the index-1 answer, which belongs in choice3.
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

            // This runnable is posted on the main Looper like the animation runnable but 500 ms
            // later, so the controls appear as the 500 ms corrections end.
            Handler handlernext = new Handler(getMainLooper());
            handlernext.postDelayed(new Runnable() {
                public void run() {
                    btn_nextround.setVisibility(View.VISIBLE);
                    // currentQuestion is the zero-based index of the round just played, so the
                    // next round's one-based number is index + 2. After index 0 the button reads
                    // round 2. The number replaces the [#ROUND#] placeholder in GAME_NEXTROUND.
                    Integer nextround = currentQuestion + 2;
                    String nxtrnd = getResources().getString(R.string.GAME_NEXTROUND);
                    nxtrnd = nxtrnd.replace("[#ROUND#]", nextround.toString());
                    btn_nextround.setText(nxtrnd);
                    // isOnResultScreen becomes true only when the controls appear.
                    // isOnResultScreenover was set at the start of EndRound, so the two flags
                    // differ for the length of the delay.
                    isOnResultScreen = true;

                    //Last quest
                    if (currentQuestion == questions.size() - 1) {
                        // The last question is index size() - 1; with 10 questions, index 9 shows
                        // the results button instead. The next-round label is still computed and
                        // set, but its button is hidden.
                        btn_nextround.setVisibility(View.GONE);
                        btn_results.setVisibility(View.VISIBLE);
                    }
                }
            }, 1500);
        }
        else if (nmb_of_quest == 4 && wrongAnswers != 0) {
            final Handler handleranim2 = new Handler(getMainLooper());
            handleranim2.postDelayed(new Runnable() {
                public void run() {
                    // In the 4-choice layout, correctanswtext[0], [1], [2] and [3] belong to
                    // choice1, choice2, choice4 and choice3. Index 2 is choice4 and index 3 is
                    // choice3, so a slot's index does not follow the view numbering.
                    // correctanswtext needs at least four non-null entries here, since equals is
                    // called on each one read.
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
                            // choice1 holds the index-2 answer, which belongs in choice4 in this
                            // layout.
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
                                // choice1 holds the index-3 answer, which belongs in choice3 in
                                // this layout.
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
                    // choice2 holds index 1 in the 4-choice layout.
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
                            // choice2 holds the index-2 answer, which belongs in choice4.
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
                                // choice2 holds the index-3 answer, which belongs in choice3.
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
                    // choice4 holds index 2 in the 4-choice layout, not index 3.
                    if (!correctanswtext[2].equals(choice4.getText().toString())) {
                        // choice4 holds the index-0 answer, which belongs in choice1.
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
                            // choice4 holds the index-1 answer, which belongs in choice2.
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
                                // choice4 holds the index-3 answer, which belongs in choice3.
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
                    // choice3 holds index 3 in the 4-choice layout, not index 2.
                    if (!correctanswtext[3].equals(choice3.getText().toString())) {
                        // choice3 holds the index-0 answer, which belongs in choice1.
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

                            // choice3 uses shadow set 4 here because it holds index 3 in the
                            // 4-choice layout. In the 3-choice layout it uses set 2.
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
                            // choice3 holds the index-1 answer, which belongs in choice2.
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

            // The no-argument Handler binds to the calling thread's Looper and throws if that
            // thread has none. EndRound therefore has to run on a Looper thread, and it must be
            // the main one because this runnable touches views.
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
            // The same Looper rule applies here. In this branch no animation runs to re-enable
            // anything, so the timer itself makes the next-round button clickable, and on the last
            // question the results button too.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    btn_nextround.setVisibility(View.VISIBLE);
                    // Without this line the button would stay unclickable after the
                    // setClickable(false) at the top of EndRound.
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
                        // The results button was also made unclickable at the top of EndRound, and
                        // nothing else in this branch enables it.
                        btn_results.setClickable(true);
                    }
                }
            }, 1000);
        }
    }



}
