/*
 * Binds a list of LearnObject entries to RecyclerView rows, each showing a question and up to four
 * answer blocks. onCreateViewHolder inflates learn_item and wraps it in MyViewHolder, which looks
 * up every child view once. onBindViewHolder then fills those cached views from the entry at the
 * given position. Each block is shown only when its fact text is non-null and is hidden with GONE
 * otherwise, so a row shrinks to the answers it has.
 */
package com.zenrerex.trivia.Trivia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.LearnObject;

import java.util.Collections;
import java.util.List;

public class LearnAdapter extends RecyclerView.Adapter<LearnAdapter.MyViewHolder> {

    Context contextthis;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with its argument, holding the list by reference rather than
     * copying it, so getItemCount and onBindViewHolder read whatever that list holds when they
     * run.
     */
    List<LearnObject> data= Collections.emptyList();
    AQuery aq;
    public LearnAdapter(Context context, List<LearnObject> data){
        this.data = data;
        this.contextthis = context;
aq = new AQuery(contextthis);
    }


    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.learn_item, null);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // RecyclerView passes a position from 0 to getItemCount() - 1, so this get stays within
        // the list.
        LearnObject current = data.get(position);
        holder.learnquestion_txt.setText(current.getQuestionText());
///for first answer
        if(current.getFactText1() != null) {
            // Set back to VISIBLE explicitly because the holder may be a recycled row whose block
            // was hidden for an earlier entry.
            holder.firstansw_rly.setVisibility(View.VISIBLE);
            holder.answerNtxt1.setText(current.getFactText1());
            holder.correctansw_Txt1.setText(current.getCorrectAnswTxt1());
            // The wrong answer follows a fixed prefix, e.g. a wrong answer of "Paris" shows as
            // "You answered: Paris".
            holder.wronganswTxt1.setText("You answered: " + current.getWrongAnswTxt1());


            // Without a bitmap the image view is cleared, so a reused row shows no earlier picture.
            if (current.getImage1() != null) {
                holder.answerimg1.setImageBitmap(current.getImage1());
            } else {
                holder.answerimg1.setImageDrawable(null);
            }
        }else {
            // GONE rather than INVISIBLE, so the hidden block takes no space in the row.
            holder.firstansw_rly.setVisibility(View.GONE);
        }

///for second answer
        if(current.getFactText2() != null) {
            holder.secondansw_rly.setVisibility(View.VISIBLE);
            holder.answerNtxt2.setText(current.getFactText2());
            holder.correctansw_Txt2.setText(current.getCorrectAnswTxt2());
            holder.wronganswTxt2.setText("You answered: " + current.getWrongAnswTxt2());
            if (current.getImage2() != null) {
                holder.answerimg2.setImageBitmap(current.getImage2());
            } else {
                holder.answerimg2.setImageDrawable(null);
            }
        }else {
            holder.secondansw_rly.setVisibility(View.GONE);
        }

//for third answer
        if(current.getFactText3() != null) {
            holder.thirdasnw_rly.setVisibility(View.VISIBLE);
            holder.answerNtxt3.setText(current.getFactText3());
            holder.correctansw_Txt3.setText(current.getCorrectAnswTxt3());
            holder.wronganswTxt3.setText("You answered: "+current.getWrongAnswTxt3());
            if (current.getImage3() != null) {
                holder.answerimg3.setImageBitmap(current.getImage3());
            } else {
                holder.answerimg3.setImageDrawable(null);
            }
        }else {
            holder.thirdasnw_rly.setVisibility(View.GONE);
        }
//for fourth answer
        if(current.getFactText4() != null) {
            holder.fourthansw_rly.setVisibility(View.VISIBLE);
            holder.answerNtxt4.setText(current.getFactText4());
            holder.correctansw_Txt4.setText(current.getCorrectAnswTxt4());
            holder.wronganswTxt4.setText("You answered: "+current.getWrongAnswTxt4());
            if (current.getImage4() != null) {
                holder.answerimg4.setImageBitmap(current.getImage4());
            } else {
                holder.answerimg4.setImageDrawable(null);
            }
        }else {
            holder.fourthansw_rly.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the list's current size; an empty list gives zero rows and
        // onBindViewHolder is never called.
        return data.size();
    }

    /**
     * Caches the question text, the four block containers, and each block's image, fact, correct
     * and wrong views, so binding does not search the view tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        TextView learnquestion_txt;
        RelativeLayout firstansw_rly;
        RelativeLayout secondansw_rly;
        RelativeLayout thirdasnw_rly;
        RelativeLayout fourthansw_rly;
        RelativeLayout learncontainer;
        ImageView answerimg1;
        ImageView answerimg2;
        ImageView answerimg3;
        ImageView answerimg4;

        TextView answerNtxt1;
        TextView answerNtxt2;
        TextView answerNtxt3;
        TextView answerNtxt4;
        TextView correctansw_Txt1;
        TextView correctansw_Txt2;
        TextView correctansw_Txt3;
        TextView correctansw_Txt4;
        TextView wronganswTxt1;
        TextView wronganswTxt2;
        TextView wronganswTxt3;
        TextView wronganswTxt4;
        public MyViewHolder(View itemView){
            super(itemView);

            // Each id must exist in learn_item; a missing id leaves its field null, and the
            // matching setText or setVisibility call in onBindViewHolder then throws.
            learnquestion_txt = (TextView)itemView.findViewById(R.id.learnquestionTxt);
            learncontainer = (RelativeLayout)itemView.findViewById(R.id.learncontainer);
            firstansw_rly = (RelativeLayout)itemView.findViewById(R.id.firstanswer_cont);
            secondansw_rly = (RelativeLayout)itemView.findViewById(R.id.secondanswer_cont);
            thirdasnw_rly = (RelativeLayout)itemView.findViewById(R.id.thirdanswer_cont);
            fourthansw_rly = (RelativeLayout)itemView.findViewById(R.id.fourthanswer_cont);

            answerimg1 = (ImageView)itemView.findViewById(R.id.learn_answerImg1);
            answerimg2 = (ImageView)itemView.findViewById(R.id.learn_answerImg2);
            answerimg3 = (ImageView)itemView.findViewById(R.id.learn_answerImg3);
            answerimg4 = (ImageView)itemView.findViewById(R.id.learn_answerImg4);

            answerNtxt1 = (TextView)itemView.findViewById(R.id.learn_answerN_txt1);
            answerNtxt2 = (TextView)itemView.findViewById(R.id.learn_answerN_txt2);
            answerNtxt3 = (TextView)itemView.findViewById(R.id.learn_answerN_txt3);
            answerNtxt4 = (TextView)itemView.findViewById(R.id.learn_answerN_txt4);
            correctansw_Txt1 = (TextView)itemView.findViewById(R.id.learn_answerCorrect_txt1);
            correctansw_Txt2 = (TextView)itemView.findViewById(R.id.learn_answerCorrect_txt2);
            correctansw_Txt3 = (TextView)itemView.findViewById(R.id.learn_answerCorrect_txt3);
            correctansw_Txt4 = (TextView)itemView.findViewById(R.id.learn_answerCorrect_txt4);
            wronganswTxt1 = (TextView)itemView.findViewById(R.id.learn_answerWrong_txt1);
            wronganswTxt2 = (TextView)itemView.findViewById(R.id.learn_answerWrong_txt2);
            wronganswTxt3 = (TextView)itemView.findViewById(R.id.learn_answerWrong_txt3);
            wronganswTxt4 = (TextView)itemView.findViewById(R.id.learn_answerWrong_txt4);
        }
    }
}
