package com.zenrerex.trivia.Trivia;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.Questions;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a timed challenge that shows one question at a time. Its 3, 4 or 5 answers go into
 * fixed view slots, and leaving the app pauses the challenge on the server.
 */
public class activity_Trivia extends AppCompatActivity {
    ImageView answerImg1;
    ImageView answerImg2;
    ImageView answerImg3;
    ImageView answerImg4;
    ImageView answerImg5;
    TextView questiontxt;
    WebView imageweb1,imageweb2,imageweb3,imageweb4;
    TextView option1;
    TextView option2;
    TextView option3;
    TextView option4;
    TextView option5;
    TextView answeritem1;
    TextView answeritem2;
    TextView answeritem3;
    TextView answeritem4;
    TextView answeritem5;
    TextView choice1;
    TextView choice2;
    TextView choice3;
    TextView choice4;
    AlertDialog pause_dialog;
    API_Challenge aChallenge = new API_Challenge();
    Boolean isPaused = false;
    SharedPreferences settings;
    /**
     * Answer count per question. Only 3, 4 and 5 change the layout.
     */
    Integer nmb_of_quest;
    JSONArray qlng;
    JSONArray nlng;
    JSONArray alng;
    Bitmap[] answersImages;
    String[] answeritems;
    String[] facts;
    String[] correctanswtext;
    String challengeID;
    Chronometer questionTimer;
    Long lastPause;
    List<Questions> questions;
    boolean isOnResultScreen;
    String mycountrycode;
    /**
     * Shared by every instance of this activity, so it counts started-but-not-stopped screens
     * across the whole class rather than per activity. onStop pauses the challenge only when it
     * drops to zero.
     */
    private static int sessionDepth = 0;
    @Override
    protected void onStart() {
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
        super.onStop();
        // Activity no longer visible
        if (sessionDepth > 0) {
            sessionDepth--;
        }
        if (sessionDepth == 0) {
            // Any exception in the pause sequence is logged instead of being thrown out of onStop.
            // The steps after the failing one are then skipped, so the timer may keep running and
            // the dialog may not show.
            try {
                // The server is told about the pause before the local timer stops and the dialog
                // appears. isPaused is set only after all of these steps succeed.
                aChallenge.Pause_PUT(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.PAUSE), challengeID);
                // elapsedRealtime is the clock Chronometer bases its time on, and it is not moved
                // by wall-clock changes. The stored moment can therefore be compared directly with
                // the timer base.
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
        // Both calls only request a collection; the runtime is free to ignore them.
        Runtime.getRuntime().gc();
        System.gc();
        super.onDestroy();
    }


    //Header listener for pause: clicking the timer pauses the challenge
    private void AddHeaderListener() {
        questionTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pause sequence as onStop, but without the try/catch, so a failure here is
                // raised inside the click handler.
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
        // Drawing a question always leaves the result screen, even when the index is the same as
        // the previous draw.
        isOnResultScreen=false;
        // position must be a valid index into questions, or get throws IndexOutOfBoundsException.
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
        // Slot mapping depends on the answer count. With 3 facts the views are option1, option4,
        // option3; with 4 they are option1, option2, option4, option3; with 5 they are option1,
        // option2, option5, option4, option3. Any other count leaves every view unchanged.
        if (nmb_of_quest==3){
            //Set the text items
            option1.setText(facts[0]);
            option4.setText(facts[1]);
            option3.setText(facts[2]);
            // The big size is used only when every fact is shorter than 5 characters. For example,
            // "42", "7" and "1000" qualify, but one fact of "12345" switches all of them to
            // factstxtsize.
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
            answeritem1.setText(answeritems[0]);
            //If the image is missing, display the web view instead
            //Otherwise get the image from what was retrieved from before
            if (q.getAnswerImage(0)==null){
                // INVISIBLE keeps the image's space in the layout while the web view stands in.
                // The web view is set GONE once a bitmap exists, so only one of the two ever takes
                // space.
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
        try{
            for(int i = 0; i < rounds.length(); i++) {
                Questions q = new Questions();
                // Fresh arrays sized to nmb_of_quest are made for every round. A round whose a, n
                // or s array has fewer entries throws and stops parsing.
                facts = new String[nmb_of_quest];
                answersImages = new Bitmap[nmb_of_quest];
                JSONObject questionobj;
                // LinkedHashMap keeps keys in insertion order, which follows the name index n.
                LinkedHashMap<String, String> answers = new LinkedHashMap<>();
                questionobj=rounds.getJSONObject(i);
                //Add the question: we have question 1, question 2 etc
                try {
                    qlng = questionobj.getJSONArray("lng");
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // Html.fromHtml removes markup and decodes entities, so only plain text reaches
                // the views.
                String qdefaultlang = Html.fromHtml(questionobj.getString("q")).toString();
                // The default-language text is passed along with the lng array for getQuestionLang
                // to choose from.
                String myqlang = getQuestionLang(mycountrycode, qdefaultlang, qlng);

                q.setQuestion(myqlang);
                JSONArray aobj = questionobj.getJSONArray("a");

                //Add the facts this time: same question might have 3 facts, a different 4 facts, etc
                for(int j = 0; j < nmb_of_quest; j++) {
                    try {
                        alng = aobj.getJSONObject(j).getJSONArray("lng");
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    String adefaultlang = Html.fromHtml(aobj.getJSONObject(j).getString("a")).toString();
                    String myalang = getQuestionLang(mycountrycode, adefaultlang, alng);
                       facts[j]=myalang;
                }
                JSONArray nobj = questionobj.getJSONArray("n");
                JSONArray sobj = questionobj.getJSONArray("s");

                // For each name index n, all nmb_of_quest entries of s are scanned. Every entry
                // whose "n" equals n links that name to the fact at its "a" index. Both indexes
                // arrive as strings, and a non-numeric value throws NumberFormatException, which
                // ends parsing.
                for(int n = 0; n < nmb_of_quest; n++) {
                    String ndefaultlang = Html.fromHtml(nobj.getJSONObject(n).getString("nm")).toString();
                    try {
                        nlng = nobj.getJSONObject(n).getJSONArray("lng");
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    String mynlang = getQuestionLang(mycountrycode, ndefaultlang, nlng);
                    for(int s = 0; s < nmb_of_quest; s++) {
                        if (Integer.parseInt(sobj.getJSONObject(s).getString("n"))==n){
                            String previous = answers.put(Html.fromHtml(mynlang).toString(), facts[Integer.parseInt(sobj.getJSONObject(s).getString("a"))]);
                            //A value was replaced: store it again under a key marked with "*"
                            if(previous!=null){
                                previous+="*";
                                if (answers.containsKey(previous)){
                                    answers.put(previous+"*", facts[Integer.parseInt(sobj.getJSONObject(s).getString("a"))]);
                                }else answers.put(previous, facts[Integer.parseInt(sobj.getJSONObject(s).getString("a"))]);
                            }
                        }
                    }
                }
                // answersImages is attached while it is still empty, so every slot starts as null.
                // This is what the null checks in DrawQuestion rely on to start the image fetch.
                q.setAnswerImages(answersImages);
                q.setFacts(facts);
                q.setAnswers(answers);
                questions.add(q);
            }
        }catch(Exception e){e.printStackTrace();}
    }


}
