/*
 * Loads one challenge from the server and builds a review list of the rounds where the current
 * user got at least one statement wrong. onCreate does all the work in one pass. It reads the
 * token and user id from shared preferences and requests the challenge. It walks the "players"
 * array to the entry whose id matches the user. For each of that player's rounds it fills a
 * LearnObject with the question, the wrong answer and the correct answer per slot, and starts an
 * image download for each wrong slot. The finished list goes into a RecyclerView through
 * LearnAdapter, or a "perfect" panel is shown when nothing was wrong.
 */
package com.zenrerex.trivia.Trivia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.LearnObject;
import com.zenrerex.trivia.Utils.SpacesItemDecoration;
import com.zenrerex.trivia.Utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is set up in onCreate; only learnlist, adapter and the views are used after parsing,
 * by the image callbacks and the two click handlers.
 */
public class activity_Learn extends Activity{
    SharedPreferences settings;
    String challengeID;
    String challengeLevel;
    JSONObject response;
    API_Challenge aChallenge;
    RelativeLayout learnContainer;
    Integer listposition;
    AQuery aq;
    ImageView answimage_img;
    ImageView answimage_img2;
    TextView questionTxt;
    Integer listsize;
    Float distance;
    RelativeLayout isperfect_rly;
    RelativeLayout iswrong_rly;
    List<RelativeLayout> arrayviews;

    RecyclerView learn_rcy;
    /**
     * Stays null until parsing has ended with a non-empty list, so every image callback checks it
     * before asking for a redraw.
     */
    LearnAdapter adapter;
    /**
     * Holds one entry per round with a wrong slot, in the order the rounds appear in the player's
     * "rnds" array.
     */
    List<LearnObject> learnlist;
    List<LearnObject> copylearnlist;

    /**
     * Parses the whole challenge before any item is shown, so the list appears at once or not at
     * all. Only the image bitmaps arrive later, through callbacks.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");
        setContentView(R.layout.activity__learn);

        // The token and user id read below come from this file.
        settings = getSharedPreferences("UserData", MODE_PRIVATE);

        aChallenge = new API_Challenge();
        learnlist = new ArrayList<LearnObject>();
        copylearnlist = new ArrayList<LearnObject>();
        // If the extra is missing this is null, and it is passed to the request unchanged.
        challengeID = getIntent().getStringExtra("ChallengeID");

        learnContainer = (RelativeLayout) findViewById(R.id.learncontainer);
        isperfect_rly = (RelativeLayout) findViewById(R.id.isperfect_rly);
        iswrong_rly = (RelativeLayout) findViewById(R.id.iswrong_rly);
        questionTxt = (TextView) findViewById(R.id.learnquestionTxt);
        aq = new AQuery(this);
        listposition = 0;
        arrayviews = new ArrayList<>();
        // System.gc only asks the VM to collect garbage; it gives no guarantee that anything is
        // freed.
        System.gc();

        learn_rcy = (RecyclerView) findViewById(R.id.learnRecyclerview);
        learn_rcy.setLayoutManager(new LinearLayoutManager(activity_Learn.this));
        learn_rcy.addItemDecoration(new SpacesItemDecoration(2));

        // The endpoint is the two string resources joined together. The token is null if
        // "UserToken" was never stored.
        response = aChallenge.GETOneChallenge(settings.getString("UserToken",null),getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM), challengeID);

        // A null response skips parsing entirely, which leaves learnlist empty, so the perfect
        // panel is shown further down.
        if (response != null)
        {
            // Any missing key or out-of-range index throws and ends the whole parse. Rounds
            // already added stay in learnlist, so the user sees a partial list rather than an
            // error.
            try
            {
                JSONObject data = response.getJSONObject("data");
                JSONArray players = data.getJSONArray("players");
                // Read once here and compared with "medium" in every round to decide whether a
                // fourth slot exists.
                challengeLevel = data.getString("lvl");

                for(int i = 0; i < players.length(); i++)
                {
                    JSONObject currentPlayer = players.getJSONObject(i);

                    // If "UserID" was never stored, equals(null) is false for every player, no
                    // rounds are parsed, and the perfect panel appears.
                    if (currentPlayer.getString("id").equals(settings.getString("UserID", null)))
                    {
                        // Index j in "rnds" is assumed to line up with index j in data's "rounds"
                        // array, which holds the question content for that round.
                        JSONArray rnds = currentPlayer.getJSONArray("rnds");

                        for (int j = 0; j < rnds.length(); j++)
                        {
                            JSONObject currentRound = rnds.getJSONObject(j);
                            // "a" maps slot keys "0" to "3" to booleans, where false marks that
                            // slot as answered wrongly. "d" maps the same keys to the index of the
                            // answer the user chose.
                            JSONObject a = currentRound.getJSONObject("a");
                            JSONObject d = currentRound.getJSONObject("d");

                            final LearnObject learnobj = new LearnObject();
                            // Counts the wrong slots in this round; the count is only compared
                            // with zero before the object is added.
                            Integer haswrong = 0;

                    //JINDEX 0
                            if (!a.getBoolean("0"))
                            {
                                // The four slot blocks repeat the same steps with their own
                                // setters (1 to 4), so a change to one block must be made in all
                                // of them.
                                haswrong++;
                        //Passing values to learnobject object
                                    learnobj.setJindex1("0");
                                    learnobj.setDindex1(d.getString("0"));  //chosen answer index from the 'd' node in the JSON Object

                                        // Every wrong slot sets the question again from the same
                                        // round j, so the text is identical whichever block writes
                                        // it last.
                                        JSONObject currentRoundQA = data.getJSONArray("rounds").getJSONObject(j); //find the current round Question,Answers,Statements
                                        learnobj.setQuestionText(Html.fromHtml(currentRoundQA.getString("q")).toString()); //get question

                                            JSONArray narray = currentRoundQA.getJSONArray("n");
                                            JSONArray aArray = currentRoundQA.getJSONArray("a");
                                            JSONArray sArray = currentRoundQA.getJSONArray("s");

                                        // The slot key doubles as the index into "n": slot "0"
                                        // reads n[0], whose "nm" and "img" describe that
                                        // statement.
                                        JSONObject myNobj = narray.getJSONObject(Integer.valueOf(learnobj.getJindex1()));
                                        learnobj.setFactText1(Html.fromHtml(myNobj.getString("nm")).toString());   //gets names to show on factText1
                                        learnobj.setImageString1(myNobj.getString("img"));

                                    // The wrong answer index is the same value of d as Dindex1.
                                    // For example, d {"0":"2"} picks aArray[2] and its "a" text.
                                    learnobj.setWrongAnswindex1(d.getString(learnobj.getJindex1()));
                                   learnobj.setWrongAnswTxt1(Html.fromHtml( aArray.getJSONObject(Integer.valueOf(learnobj.getWrongAnswindex1())).getString("a")).toString());

                                     // The callback captures the final learnobj. It stores the
                                     // bitmap on that object and redraws the whole list through
                                     // adapter, which is only assigned after parsing finishes and
                                     // stays null when the list came out empty.
                                     AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                                            learnobj.setImage1(bm);
                                            if (adapter != null)
                                                adapter.notifyDataSetChanged();
                                        }
                                    };

                                    // The stored "img" value only gets "http:" put in front of it,
                                    // so it must start with "//" to form a full URL.
                                    aq.ajax("http:" + learnobj.getImageString1(), Bitmap.class, 0, cb);

                                    // Scans the statements in "s" for the one whose "n" equals
                                    // this slot. Its "a" indexes the correct answer text. If
                                    // several match, the last one wins; if none match, the correct
                                    // text is never set.
                                    for (int k = 0; k < sArray.length(); k++)
                                    {
                                        JSONObject currentAobj = sArray.getJSONObject(k);
                                        if (currentAobj.getInt("n") == Integer.valueOf(learnobj.getJindex1()))
                                        {
                                             learnobj.setCorrectAnswTxt1(Html.fromHtml(aArray.getJSONObject(currentAobj.getInt("a")).getString("a")).toString());  //the correct answer
                                        }
                                    }
                            }

                    //JINDEX 1
                            if (!a.getBoolean("1"))
                            {
                               // Second slot, key "1": the same steps as the first block, written
                               // to the *2 fields of the same learnobj.
                               haswrong++;
                                //Passing values to learnobject object
                                    learnobj.setJindex2("1");
                                    learnobj.setDindex2(d.getString("1"));  //chosen answer index from the 'd' node in the JSON Object

                                        JSONObject currentRoundQA = data.getJSONArray("rounds").getJSONObject(j); //find the current round Question,Answers,Statements
                                        learnobj.setQuestionText(Html.fromHtml(currentRoundQA.getString("q")).toString()); //get question

                                            JSONArray narray = currentRoundQA.getJSONArray("n");
                                            JSONArray aArray = currentRoundQA.getJSONArray("a");
                                            JSONArray sArray = currentRoundQA.getJSONArray("s");

                                        JSONObject myNobj = narray.getJSONObject(Integer.valueOf(learnobj.getJindex2()));
                                        learnobj.setFactText2(Html.fromHtml(myNobj.getString("nm")).toString());   //gets names to show on factText2
                                        learnobj.setImageString2(myNobj.getString("img"));

                                    learnobj.setWrongAnswindex2(d.getString(learnobj.getJindex2()));
                                    learnobj.setWrongAnswTxt2(Html.fromHtml( aArray.getJSONObject(Integer.valueOf(learnobj.getWrongAnswindex2())).getString("a")).toString());

                                    // The callback fills Image2 of this round's object. Each slot
                                    // has its own callback, so up to four downloads per round can
                                    // arrive in any order.
                                    AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                                          learnobj.setImage2(bm);
                                            if (adapter != null)
                                                adapter.notifyDataSetChanged();
                                        }
                                    };

                                    aq.ajax("http:" + learnobj.getImageString2(), Bitmap.class, 0, cb);

                                    for (int k = 0; k < sArray.length(); k++)
                                    {
                                        JSONObject currentAobj = sArray.getJSONObject(k);
                                        if (currentAobj.getInt("n") == Integer.valueOf(learnobj.getJindex2()))
                                        {
                                            learnobj.setCorrectAnswTxt2(Html.fromHtml(aArray.getJSONObject(currentAobj.getInt("a")).getString("a")).toString());    //the correct answer
                                        }
                                    }

                            }


                    //JINDEX 2
                            if (!a.getBoolean("2"))
                            {
                                // Third slot, key "2", written to the *3 fields.
                                haswrong++;
                                //Passing values to learnobject object
                                    learnobj.setJindex3("2");
                                    learnobj.setDindex3(d.getString("2"));  //chosen answer index from the 'd' node in the JSON Object

                                        JSONObject currentRoundQA = data.getJSONArray("rounds").getJSONObject(j); //find the current round Question,Answers,Statements
                                        learnobj.setQuestionText(Html.fromHtml(currentRoundQA.getString("q")).toString()); //get question

                                            JSONArray narray = currentRoundQA.getJSONArray("n");
                                            JSONArray aArray = currentRoundQA.getJSONArray("a");
                                            JSONArray sArray = currentRoundQA.getJSONArray("s");

                                        JSONObject myNobj = narray.getJSONObject(Integer.valueOf(learnobj.getJindex3()));
                                        learnobj.setFactText3(Html.fromHtml(myNobj.getString("nm")).toString());   //gets names to show on factText3
                                        learnobj.setImageString3(myNobj.getString("img"));

                                    learnobj.setWrongAnswindex3(d.getString(learnobj.getJindex3()));
                                    learnobj.setWrongAnswTxt3(Html.fromHtml( aArray.getJSONObject(Integer.valueOf(learnobj.getWrongAnswindex3())).getString("a")).toString());

                                    AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                                            learnobj.setImage3(bm);
                                            if (adapter != null)
                                                adapter.notifyDataSetChanged();
                                        }
                                    };

                                    aq.ajax("http:" + learnobj.getImageString3(), Bitmap.class, 0, cb);

                                    for (int k = 0; k < sArray.length(); k++)
                                    {
                                        JSONObject currentAobj = sArray.getJSONObject(k);
                                        if (currentAobj.getInt("n") == Integer.valueOf(learnobj.getJindex3()))
                                        {
                                            learnobj.setCorrectAnswTxt3(Html.fromHtml(aArray.getJSONObject(currentAobj.getInt("a")).getString("a")).toString());    //the correct answer
                                        }
                                    }

                            }


                    //JINDEX 3 (only on medium level)
                            if (challengeLevel.equals("medium"))
                            {
                                // Key "3" is only read when lvl is "medium", so for other levels a
                                // challenge without a fourth entry in "a" or "d" parses without
                                // throwing.
                                if (!a.getBoolean("3"))
                                {
                                    haswrong++;
                                    //Passing values to learnobject object
                                        learnobj.setJindex4("3");
                                        learnobj.setDindex4(d.getString("3"));  //chosen answer index from the 'd' node in the JSON Object

                                            JSONObject currentRoundQA = data.getJSONArray("rounds").getJSONObject(j); //find the current round Question,Answers,Statements
                                            learnobj.setQuestionText(Html.fromHtml(currentRoundQA.getString("q")).toString()); //get question

                                            JSONArray narray = currentRoundQA.getJSONArray("n");
                                            JSONArray aArray = currentRoundQA.getJSONArray("a");
                                            JSONArray sArray = currentRoundQA.getJSONArray("s");

                                        JSONObject myNobj = narray.getJSONObject(Integer.valueOf(learnobj.getJindex4()));
                                        learnobj.setFactText4(Html.fromHtml(myNobj.getString("nm")).toString());   //gets names to show on factText4
                                        learnobj.setImageString4(myNobj.getString("img"));

                                        learnobj.setWrongAnswindex4(d.getString(learnobj.getJindex4()));
                                       learnobj.setWrongAnswTxt4(Html.fromHtml( aArray.getJSONObject(Integer.valueOf(learnobj.getWrongAnswindex4())).getString("a")).toString());

                                        // Fourth image callback; like the others, it may fire
                                        // before the adapter exists and then only stores the
                                        // bitmap.
                                        AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                                            public void callback(String url, Bitmap bm, AjaxStatus status) {
                                                learnobj.setImage4(bm);
                                                if (adapter != null)
                                                    adapter.notifyDataSetChanged();
                                            }
                                        };

                                        aq.ajax("http:" + learnobj.getImageString4(), Bitmap.class, 0, cb);

                                        for (int k = 0; k < sArray.length(); k++)
                                        {
                                            JSONObject currentAobj = sArray.getJSONObject(k);
                                            if (currentAobj.getInt("n") == Integer.valueOf(learnobj.getJindex4()))
                                            {
                                                learnobj.setCorrectAnswTxt4(Html.fromHtml(aArray.getJSONObject(currentAobj.getInt("a")).getString("a")).toString());   //the correct answer
                                            }
                                        }
                                }
                            }

                            // Records the position j in "rnds", not the position in learnlist.
                            // Rounds 0 and 2 wrong with round 1 perfect give two items whose round
                            // values are 0 and 2.
                            learnobj.setCurrRound(j);

                            //Only rounds with at least one wrong answer are listed
                            if (haswrong != 0)
                                learnlist.add(learnobj);
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // The error is only printed to the log; the screen then shows whatever was parsed
                // before the failure.
                e.printStackTrace();
            }
        }
        System.gc();
        // An empty list can mean a perfect game, a null response, no matching player or an early
        // parse error. All of these show the perfect panel, and no adapter is set.
        if (learnlist.isEmpty())
        {
            iswrong_rly.setVisibility(View.GONE);
            isperfect_rly.setVisibility(View.VISIBLE);
        }
        else
        {
            // The adapter is created only after every item has been added. Bitmaps that arrived
            // earlier are already stored on their objects and show when rows are bound.
            adapter = new LearnAdapter(activity_Learn.this,learnlist);
            learn_rcy.setAdapter(adapter);
        }

    }

    /**
     * The View parameter goes unused; it is there because Android's layout onClick handlers must
     * take a single View. Finishing returns to the previous screen in the back stack.
     */
    public void FinishActivity(View v)
    {
        this.finish();
    }

    /**
     * Starts the new-challenge screen, then finishes this one so that Back from there does not
     * come back to this review.
     */
    public void Playanother(View v)
    {
        Intent intent = new Intent(activity_Learn.this,activity_NewChallenge.class);
        startActivity(intent);
        this.finish();
    }

}
