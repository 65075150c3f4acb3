package com.zenrerex.trivia.Trivia;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zenrerex.trivia.R;

/**
 * Trivia screen with up to five answer rows. Each row has an option text, a choice marker, a badge
 * and two square images. SetLayout rebuilds the rows for the current option count.
 */
public class activity_Trivia extends AppCompatActivity {

    // Layout
    LinearLayout layoutedge;
    LinearLayout topframe;

    RelativeLayout answer1, answer2, answer3, answer4, answer5;

    ImageView badge1, badge2, badge3, badge4, badge5;

    TextView player1correctansw, player1wrongansw;
    TextView player2correctansw, player2wrongansw, questiontxt;

    Button btn_results;

    TextView option1, option2, option3, option4, option5;

    TextView choice1, choice2, choice3, choice4, choice5;

    TextView correctansw, wrongansw;

    ImageView answerImg1, answerImg2, answerImg3, answerImg4, answerImg5;
    ImageView answerImg11, answerImg22, answerImg33, answerImg44, answerImg55;

    Boolean isOnResultScreenover=false;

    /**
     * Only 3, 4 and 5 are handled by SetLayout. Any other value skips all sizing and applies only
     * the common resets. A null value throws on the first comparison, because it is unboxed.
     */
    Integer nmb_of_quest;

    // Sizes and shows the answer rows for the current number of options, then resets choices, badges and scores.
    public void SetLayout() {

        // The result button and the edge strip are hidden at the start of every round.
        // isOnResultScreenover is cleared below to match.
        layoutedge.setVisibility(View.GONE);
        btn_results.setVisibility(View.GONE);

        // Option texts start disabled regardless of the option count.
        option1.setEnabled(false);
        option2.setEnabled(false);
        option3.setEnabled(false);
        option4.setEnabled(false);
        option5.setEnabled(false);

        final float scale = getResources().getDisplayMetrics().density;

        isOnResultScreenover=false;

        // The Integer is unboxed for the comparison, so it must be assigned before SetLayout is
        // called.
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

            choice1.setTextColor(ContextCompat.getColor(this,R.color.white));
            choice3.setTextColor(ContextCompat.getColor(this,R.color.white));
            choice4.setTextColor(ContextCompat.getColor(this,R.color.white));

            // The +0.5f rounds to the nearest pixel before the int cast truncates. For example, a
            // dimension of 12.0 at density 1.5 gives 18.5, which becomes 18. Without the 0.5f,
            // 12.4 at density 1.5 (18.6) would drop to 18 instead of 19.
            int padding = (int) (getResources().getDimension(R.dimen.topframe_padding_3q) * scale + 0.5f);
            topframe.setPadding( padding,  padding,  padding,  padding);

            padding = (int) (getResources().getDimension(R.dimen.question_padding_3q) * scale + 0.5f);
            questiontxt.setPadding( padding,  padding,  padding,  padding);

            // getDimension returns pixels, so the unit must be COMPLEX_UNIT_PX. The plain
            // setTextSize(float) treats the value as sp and would scale it again.
            questiontxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.question_txtsize_3q));

            int margin = (int) (getResources().getDimension(R.dimen.answer_marginbottom_3q) * scale + 0.5f);

            int edgeheight = getResources().getDimensionPixelSize(R.dimen.edge_height_3q);
            LinearLayout.LayoutParams paramsedge = (LinearLayout.LayoutParams) layoutedge.getLayoutParams();
            paramsedge.height = edgeheight;
            layoutedge.setLayoutParams(paramsedge);

            int height = getResources().getDimensionPixelSize(R.dimen.facts_height_4q);
            // This cast requires answer1 to sit directly inside a LinearLayout, otherwise it
            // throws ClassCastException. The same params object is then given to every visible
            // row, so the rows share it and any later edit to it changes all of them.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) answer1.getLayoutParams();
            params.setMargins(0, 0, 0, margin);
            params.height = height;

            answer1.setLayoutParams(params);
            answer4.setLayoutParams(params);
            answer3.setLayoutParams(params);

            // Option heights follow the row height so the text fills the row.
            LinearLayout.LayoutParams Optionsparams = (LinearLayout.LayoutParams) option1.getLayoutParams();
            Optionsparams.height = height;

            option1.setLayoutParams(Optionsparams);
            option4.setLayoutParams(Optionsparams);
            option3.setLayoutParams(Optionsparams);

            // Width is set equal to height to keep the image square at row height. This cast
            // requires the images to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams Imageparams1 = (RelativeLayout.LayoutParams) answerImg1.getLayoutParams();
            Imageparams1.height = height;
            Imageparams1.width = height;
            answerImg1.setLayoutParams(Imageparams1);

            answerImg4.setLayoutParams(Imageparams1);
            answerImg3.setLayoutParams(Imageparams1);

            // The second image set copies answerImg11's own params rather than answerImg1's. This
            // keeps its own RelativeLayout rules, which would be lost by reusing Imageparams1.
            RelativeLayout.LayoutParams Imageparams2 = (RelativeLayout.LayoutParams) answerImg11.getLayoutParams();
            Imageparams2.height = height;
            Imageparams2.width = height;
            answerImg11.setLayoutParams(Imageparams2);
            answerImg44.setLayoutParams(Imageparams2);
            answerImg33.setLayoutParams(Imageparams2);

            int questmargin = getResources().getDimensionPixelSize(R.dimen.question_margin_3q);
            LinearLayout.LayoutParams Questionparams = (LinearLayout.LayoutParams) questiontxt.getLayoutParams();
            Questionparams.setMargins(questmargin, questmargin, questmargin, questmargin);

            questiontxt.setLayoutParams(Questionparams);

        }

        // The four-option layout shows row 4 and hides row 5. Rows 1 to 3 keep whatever visibility
        // they already had.
        if (nmb_of_quest == 4) {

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

            int edgeheight = getResources().getDimensionPixelSize(R.dimen.edge_height);
            LinearLayout.LayoutParams paramsedge = (LinearLayout.LayoutParams) layoutedge.getLayoutParams();
            paramsedge.height = edgeheight;
            layoutedge.setLayoutParams(paramsedge);

            int padding = (int) (getResources().getDimension(R.dimen.topframe_padding_5q) * scale + 0.5f);
            topframe.setPadding( padding,  padding,  padding,  padding);

            padding = (int) (getResources().getDimension(R.dimen.question_padding_5q) * scale + 0.5f);
            questiontxt.setPadding( padding,  padding,  padding,  padding);

            questiontxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.question_txtsize_5q));

            int margin = (int) (getResources().getDimension(R.dimen.answer_marginbottom_5q) * scale + 0.5f);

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

        // The five-option layout sizes rows with factsheight instead of facts_height_4q. It sets
        // margins on the answer rows but leaves their height unchanged.
        if (nmb_of_quest == 5) {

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

            int padding = (int) (getResources().getDimension(R.dimen.topframe_padding_5q) * scale + 0.5f);
            topframe.setPadding( padding,  padding,  padding,  padding);

            padding = (int) (getResources().getDimension(R.dimen.question_padding_5q) * scale + 0.5f);
            questiontxt.setPadding( padding,  padding,  padding,  padding);

            questiontxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.question_txtsize_5q));

            int margin = (int) (getResources().getDimension(R.dimen.answer_marginbottom_5q) * scale + 0.5f);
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

        // The resets from here down run for every option count, including hidden rows. This way a
        // row that reappears in a later round does not show an earlier round's marker, colour or
        // badge.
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

        // INVISIBLE rather than GONE, so badges keep their space and rows do not shift when a
        // badge is shown.
        badge1.setVisibility(View.INVISIBLE);
        badge2.setVisibility(View.INVISIBLE);
        badge3.setVisibility(View.INVISIBLE);
        badge4.setVisibility(View.INVISIBLE);
        badge5.setVisibility(View.INVISIBLE);


        // The score counters are displayed as text, so resetting means writing "0" into each view.
        correctansw.setText("0");
        wrongansw.setText("0");

        player1correctansw.setText("0");
        player1wrongansw.setText("0");

        player2correctansw.setText("0");
        player2wrongansw.setText("0");

    }

}
