package com.zenrerex.trivia.Trivia;

import android.content.ClipData;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenrerex.trivia.R;

// Trivia screen: shared view and settings fields, plus the drag-and-drop and touch listeners
// that move answer choices between the choice and option views.
public class activity_Trivia extends AppCompatActivity {

    /**
     * Number of answer slots in play. Only 3, 4 and 5 drive the Done button.
     */
    Integer nmb_of_quest;

    TextView choice1, choice2, choice3, choice4, choice5;
    TextView option1, option2, option3, option4, option5;

    Button btn_done;

    SharedPreferences settings;

    /**
     * True while a drag's sound has already started. It is reset when the drag ends.
     */
    boolean onetimer = false;
    MediaPlayer mPlayer;


    /**
     * Drag listener for the option area. A dropped piece's text goes into the first empty option,
     * and the slot it came from is emptied.
     */
    private class ChoiceDragListener2 implements View.OnDragListener {
        String text;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Handle drag behaviour
            View view = (View) event.getLocalState();
            // The local state is the TextView passed to startDrag by ChoiceTouchListener.
            TextView dropped = (TextView) view;

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    try {
                        // The text is copied at drag start because the dragged view is emptied on
                        // drop before the text is placed.
                        text = dropped.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        text = "";
                    }
                    break;

                case DragEvent.ACTION_DROP:
                    dropped.setText("");
                    view.setBackgroundResource(R.drawable.choice_empty);

                    // Fill order is option 1, 2, 5, 4, 3. Options 2 and 5 are skipped while GONE.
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
                        if(option5.getText().length() == 0)option5.setBackgroundResource(R.drawable.empty);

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

                    // The Done button shows only when every answer slot for this question count is
                    // filled. With 3 questions, choices 1, 3 and 4 are checked. Other counts leave
                    // the button as it is. A null nmb_of_quest throws on unboxing here.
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
            // Returning true for every event, DRAG_STARTED included, keeps this view receiving the
            // later drag events.
            return true;
        }
    }


    /**
     * Drag listener for the answer rows. It highlights the row under the shadow, places or swaps
     * text on drop, and restores looks when a drag fails.
     */
    private class ChoiceDragListener implements View.OnDragListener {
        String text;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Handle drag behaviour
            View view = (View) event.getLocalState();
            // The local state is the TextView passed to startDrag by ChoiceTouchListener. A drag
            // started any other way fails this cast.
            TextView dropped = (TextView) view;
            // This listener must only be set on the answer-row RelativeLayouts.
            RelativeLayout answer = (RelativeLayout) v;

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:

                    // DRAG_STARTED reaches every view that has this listener, so onetimer limits
                    // the sound to one play per drag. DRAG_ENDED clears it. A missing "Audio"
                    // setting counts as "on".
                    if (settings.getString("Audio", "on").equals("on") && onetimer == false ) {
                        onetimer = true;
                        mPlayer = MediaPlayer.create(getApplicationContext(), R.raw.dragging);
                        mPlayer.start();
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Each player releases itself when it finishes. mPlayer only holds
                                // the latest one.
                                mp.release();
                            }
                        });
                    }

                    TextView view_ = (TextView) view;
                    try {
                        text = view_.getText().toString();
                        // Makes the source slot look vacated while its shadow is dragged.
                        // DRAG_ENDED restores it if the drop fails.
                        view.setBackgroundResource(R.drawable.choice_empty);
                    } catch (Exception e) {
                        e.printStackTrace();
                        text = "";
                    }
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    answer.setBackgroundColor(ContextCompat.getColor(activity_Trivia.this, R.color.highligthedanswer));
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    answer.setBackgroundColor(Color.WHITE);
                    break;

                case DragEvent.ACTION_DROP:
                    answer.setBackgroundColor(Color.WHITE);
                    // Clearing the source first frees its slot before the target and the free
                    // options are examined.
                    if (dropped != null) dropped.setText("");

                    // Assumes the answer row's child at index 4 is a FrameLayout whose first child
                    // is the TextView that takes drops. Changing the row layout shifts these
                    // indexes and breaks the casts.
                    FrameLayout responselly = (FrameLayout) answer.getChildAt(4);

                    final TextView dropTarget = (TextView) responselly.getChildAt(0);
                    // An occupied target means a swap. The dragged text goes in, and the text it
                    // held slides back to a free option.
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
                        // Options are tried in the order 1, 2, 5, 4, 3, and options 2 and 5 are
                        // skipped while GONE. If none is empty, option1 keeps the default and is
                        // overwritten. The dragged view was cleared above, so an option it came
                        // from counts as free here.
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
                        // Both ends are shifted down by the drop target's height. For example, a
                        // target at y 500 that is 60 px tall starts the slide at 560, and an
                        // option at y 900 ends it at 960.
                        startPos[1] += dropTarget.getHeight();
                        endPos[1] += dropTarget.getHeight();

                        Animation animation = new TranslateAnimation(
                                startPos[0],
                                endPos[0],
                                startPos[1],
                                endPos[1]);
                        animation.setDuration(300);

                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                                // The free option is looked up again when the 300 ms animation
                                // ends, and this second pick is the one that gets the text. The
                                // pick made before the animation only sets where the slide ends.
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

                        // These are the same shadow views that ChoiceTouchListener sizes for the
                        // drag shadow. Here they are set to the drop target's width and given the
                        // displaced text, so the sliding shadow shows it.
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

                        // With an empty target the text simply moves. The source slot gets the
                        // empty background.
                        dropTarget.setText(text);
                        if (view != null)
                            view.setBackgroundResource(R.drawable.empty);
                        dropTarget.setBackgroundResource(R.drawable.choicefill);


                        // Any choice left without text shows the empty-choice background.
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

                    // After any drop, options left without text get the empty background.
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

                    // Same Done-button rule as in ChoiceDragListener2. With 3 questions, choices
                    // 1, 3 and 4 are checked. A null nmb_of_quest throws on unboxing.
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
                    onetimer = false;
                    // A failed drop leaves every text where it was, so only backgrounds and
                    // colours changed at drag start are undone.
                    if (!event.getResult()) {
                        // item wasn't dropped in a droppable area
                        if (view != null) {
                            view.setBackgroundResource(R.drawable.option);
                            dropped.setTextColor(getResources().getColor(R.color.answertxtcolor));
                        }

                        // This runs after the dragged view was reset to the option background. A
                        // choice that still holds text therefore ends up with choicefill again.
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
            // Returning true to DRAG_STARTED is what keeps this row receiving the later drag
            // events.
            return true;
        }
    }


    /**
     * Starts a drag only from a slot that holds text. The slot's own view is carried as the drag's
     * local state.
     */
    private final class ChoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                final TextView textv = (TextView) v;
                // An empty slot returns false, so nothing is dragged and the touch is not
                // consumed.
                if (textv.getText().length() != 0) {
                    textv.setTextColor(Color.WHITE);

                    // The clip carries no data. Listeners read the dragged view through
                    // getLocalState instead.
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

                    // The shadow is drawn from dragElemShadow1 after it is resized to the touched
                    // view's width.
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(dragShadow);
                    v.startDrag(data, shadowBuilder, v, 0);
                    return true;
                } else
                    return false;


            } else {
                return false;
            }
        }
    }
}
