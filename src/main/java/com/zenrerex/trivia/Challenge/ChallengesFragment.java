/*
 * Shows the signed-in user's trivia challenges in a sectioned list. The list is built first from
 * the local database and then refreshed from the challenge API. When the user's own picture has
 * loaded, the callback in onCreateView calls DisplayChallenges to build the list from stored rows.
 * It then calls GetAPIChallenges, which runs getData on a background thread to parse the server
 * response into apiChallenges, and then SyncChallenges on the UI thread to store new challenges
 * and rebuild the list. The fields mypic, apiChallenges, existingChallenges and
 * displayedChallenges are shared across these steps, so mypic must be set before getData runs. A
 * tap on a row comes back through onChallengeItemSelected, which opens the game screen, deletes
 * the challenge and its feed entry, and finishes the host activity.
 */
package com.zenrerex.trivia.Challenge;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Feed;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Trivia.activity_NewChallenge;
import com.zenrerex.trivia.Trivia.activity_Trivia;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.SpacesItemDecoration;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;
import com.zenrerex.trivia.Utils.TypefaceUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ChallengeInterface so each adapter built in DisplayChallenges can report taps back
 * through onChallengeItemSelected.
 */
public class ChallengesFragment extends Fragment implements ChallengeInterface {

    private ImageView addChallenge;
    TriviaDatabaseAdapter dbAdapter;
    SharedPreferences settings;
    API_Challenge aChallenge;
    AQuery aq;
    List<ChallengeItem> dbChallenges;
    /**
     * Filled by getData from the server response and read by SyncChallenges; getData clears it at
     * the start of each call.
     */
    List<ChallengeItem> apiChallenges;
    /**
     * Rows loaded from the local database, in reverse of the order GetChallenges returns them;
     * SyncChallenges compares server ids against this list and prepends the items it inserts.
     */
    List<ChallengeItem> existingChallenges;
    /**
     * URL of the user's own picture, built in onCreateView from the stored UserID and copied into
     * every item where the user is player one.
     */
    String p1PictureUrl;
    /**
     * The user's own picture, set by the picture callback in onCreateView; getData crops it for
     * each item where the user is player one, so it has to be set before getData runs.
     */
    Bitmap mypic;
    TextView banner_txt;
    RelativeLayout nochallengesRly;
    String appLanguage;

    Button challengesomeone;
    /**
     * What the adapter shows: section header items, each followed by its challenges; rebuilt on
     * every DisplayChallenges call.
     */
    List<ChallengeItem> displayedChallenges;
    RecyclerView challenges;
    /**
     * Replaced by a new instance on every DisplayChallenges call; onChallengeItemSelected and the
     * picture callbacks use whichever instance is current.
     */
    ChallengeAdapter adapter;
    private ProgressBar loadingIndicator;
    private TextView tabFeed;
    /**
     * Opponent data handed to the game screen for challenge types 0 and 2.
     */
    Friend friend;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        TypefaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Ubuntu-R.ttf");
        View rootView = inflater.inflate(R.layout.fragment_challenges, container, false);
        banner_txt = (TextView) rootView.findViewById(R.id.banner_challenges);
        addChallenge = (ImageView) rootView.findViewById(R.id.addChallenge);
        tabFeed = (TextView) rootView.findViewById(R.id.tabFeed);
        aChallenge = new API_Challenge();
        nochallengesRly = (RelativeLayout) rootView.findViewById(R.id.nochallengesRly);
        challengesomeone = (Button) rootView.findViewById(R.id.btnChallengesomeone);
        loadingIndicator = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar_challengescreen);
        dbAdapter = new TriviaDatabaseAdapter(getActivity());
        AddChallengeClickListener();
        AddOnFeedTabNavigationClickListener();

        AddBtnChallengesomeoneListener();

        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_challenges);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red_newchallenge);

        // The token, id, name, language and ad flag are all read from the private "UserData"
        // preferences.
        settings = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);

        // The language code defaults to "en"; getData passes it on to look up category names in
        // that language.
        appLanguage = settings.getString("LanguageCode", "en");

        aq = new AQuery(getActivity());
        dbChallenges = new ArrayList<>();
        apiChallenges = new ArrayList<>();
        displayedChallenges = new ArrayList<>();
        existingChallenges = new ArrayList<>();


        // The banner is hidden only when RemoveAds is exactly "yes"; a missing key counts as "no"
        // and keeps it visible.
        if (settings.getString("RemoveAds", "no").equals("yes")) {
            banner_txt.setVisibility(View.GONE);
        } else {
            banner_txt.setVisibility(View.VISIBLE);
        }


        challenges = (RecyclerView) rootView.findViewById(R.id.challengesGrdView);
        challenges.setLayoutManager(new LinearLayoutManager(getActivity()));
        // space between list items
        challenges.addItemDecoration(new SpacesItemDecoration(10));


        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        DisplayChallenges();
                        GetAPIChallenges();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });


        p1PictureUrl = "http://api.quizapp.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
        // the user's own picture is needed before the challenge list can be built
        AjaxCallback<Bitmap> cb2 = new AjaxCallback<Bitmap>() {
            public void callback(String url, Bitmap bm, AjaxStatus status) {
                // Without the user's own picture the guest picture stands in, as for an opponent.
                mypic = bm != null ? bm : BitmapFactory.decodeResource(getResources(), R.drawable.guest_user);

                // Stored rows are shown first so the list appears at once; GetAPIChallenges then
                // merges in any challenges the server has that the database lacks.
                DisplayChallenges();
                GetAPIChallenges();

            }
        };
        // With both caches off, every creation of the fragment fetches the picture from the
        // network again.
        cb2.memCache(false);
        cb2.fileCache(false);
        aq.ajax(p1PictureUrl, Bitmap.class, 0, cb2);


        return rootView;
    }

    /**
     * Returns the fragment as the callback target that DisplayChallenges hands to each new
     * adapter.
     */
    public ChallengeInterface getOuterClass() {
        return ChallengesFragment.this;
    }

    /**
     * The plus icon opens the new-challenge screen only when a UserToken is stored; without one, a
     * toast asks the user to log in.
     */
    private void AddChallengeClickListener() {
        addChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (settings.getString("UserToken", null) != null) {
                    Intent intent = new Intent(getActivity(), activity_NewChallenge.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "You don't have a token to continue. Please Log In", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The empty-state button follows the same token check as the plus icon and opens the same
     * screen.
     */
    private void AddBtnChallengesomeoneListener() {
        challengesomeone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (settings.getString("UserToken", null) != null) {
                    Intent intent = new Intent(getActivity(), activity_NewChallenge.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "You don't have a token to continue. Please Log In", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Switches the navigation drawer to item 0 through the static drawer fragment held by
     * MainActivity.
     */
    private void AddOnFeedTabNavigationClickListener() {
        tabFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainActivity.mNavigationDrawerFragment.selectItem(0);

            }
        });
    }


    /**
     * Rebuilds apiChallenges from the server's challenge list in two passes over the "data" array.
     * The first pass adds challenges the user can continue: type 1 with one player, type 2 with
     * two. The second pass adds challenges waiting for the user to accept, as type 0. The call to
     * GETChallenges is blocking, which is why GetAPIChallenges runs this method off the UI thread.
     * Any JSON error stops the rest of the parse but keeps the items already added.
     */
    public void getData() {
        // Cleared first, so a null or empty response leaves no items from an earlier call.
        apiChallenges.clear();
        JSONObject response = aChallenge.GETChallenges(settings.getString("UserToken", null), getResources().getString(R.string.API_Challenge));


        // With a null response apiChallenges stays empty, and SyncChallenges then inserts nothing.
        if (response != null) {


            try {


                JSONArray data = response.getJSONArray("data");

                if (data.length() == 0) {
                    return;
                }


                // first pass: challenges the user can continue, solo (type 1) or against an opponent (type 2)
                for (int i = 0; i < data.length(); i++) {


                    // Set only when the user is found as an active player in a two-player
                    // challenge; it decides whether that item is added.
                    Boolean isContinue = false;
                    JSONObject challengeObj = data.getJSONObject(i);
                    final ChallengeItem current = new ChallengeItem();

                    JSONArray players = challengeObj.getJSONArray("players");

                    // One player with sts 1 is a solo challenge. The only player is taken to be
                    // the user, so the name and picture come from the local settings and from
                    // mypic.
                    if (players.length() == 1 && challengeObj.getInt("sts") == 1) {
                        // Keeps the first word of the stored name, so "Ann Lee" becomes "Ann". A
                        // missing UserName makes split throw, and the outer catch then ends the
                        // parse.
                        current.setP1Name(settings.getString("UserName", null).split("\\s+")[0]);
                        Integer p1scoreint = 0;


                        JSONArray rnds = players.getJSONObject(0).getJSONArray("rnds");

                        // The score is the count of answers equal to "true" over all rounds. Here
                        // each round's "a" is an object keyed "0", "1" and so on; for example
                        // {"0":"true","1":"false","2":"true"} adds 2.
                        for (int l = 0; l < rnds.length(); l++) {

                            JSONObject currentRnds = null;
                            // A round without an "a" object is logged and adds nothing to the
                            // score.
                            try {
                                currentRnds = rnds.getJSONObject(l).getJSONObject("a");


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (currentRnds != null) {

                                for (int m = 0; m < currentRnds.length(); m++) {
                                    // Keys must run without gaps from "0" to length minus 1. A gap
                                    // makes getString throw outside the inner try, and that ends
                                    // the whole parse.
                                    if (currentRnds.getString(String.valueOf(m)).equals("true")) {
                                        p1scoreint++;
                                    }
                                }
                            }

                        }


                        current.setP1Score(p1scoreint.toString());
                        current.setP1ID(players.getJSONObject(0).getString("id"));
                        current.setP1Picture(p1PictureUrl);
                        // The cropped picture is also kept as PNG bytes so the row can be saved to
                        // the database.
                        current.setP1Bitmap(RoundImage.GetCroppedImage(mypic));


                        ByteArrayOutputStream bos = new ByteArrayOutputStream();

                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // bytes.
                        current.getP1Bitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);
                        current.setP1Blob(bos.toByteArray());

                        current.setChallengeID(challengeObj.getString("id"));
                        current.setCategory_id(challengeObj.getString("cid"));
                        // The category image and name come from the local database, keyed by the
                        // challenge's cid; the name is in the app language.
                        current.setCategoryImageBlob(dbAdapter.GetCategoryImage(current.getCategory_id()));
                        current.setChallenge_level(challengeObj.getString("lvl"));
                        current.setRounds(challengeObj.getJSONArray("rounds").toString());


                        current.setCategory_name(dbAdapter.GetCategoryName(current.getCategory_id(), appLanguage));
                        current.setTime(challengeObj.getJSONObject("cdt").getInt("sec"));

                        current.setChallenge_type(1);

                        // crnd is the user's current round; below it also indexes rnds to read
                        // that round's time.
                        current.setCurrentround(players.getJSONObject(0).getString("crnd"));


                        Integer actualround;

                        // A non-numeric crnd falls back to round 0, and an index past the end of
                        // rnds gives a time of 0. For example, crnd "2" with three rounds reads
                        // the t field of rnds[2].
                        try {
                            actualround = Integer.valueOf(current.getCurrentround());
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            actualround = 0;
                        }
                        try {
                            current.setTimeCurrRound(rnds.getJSONObject(actualround).getInt("t"));
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            current.setTimeCurrRound(0);
                        }


                        apiChallenges.add(current);

                    }
                    else if (players.length() == 2 && challengeObj.getInt("sts") == 1) {
                        for (int j = 0; j < players.length(); j++) {
                            // The user's entry counts as active only when its csts is neither "0"
                            // nor "2". Any other entry goes to the else branch and is written as
                            // player two, and that includes the user's own entry when it has those
                            // values.
                            if (players.getJSONObject(j).getString("id").equals(settings.getString("UserID", null)) && !players.getJSONObject(j).getString("csts").equals("0") && !players.getJSONObject(j).getString("csts").equals("2")) {
                                current.setP1Name(settings.getString("UserName", null).split("\\s+")[0]);
                                Integer p1scoreint = 0;


                                JSONArray rnds = players.getJSONObject(j).getJSONArray("rnds");

                                for (int l = 0; l < rnds.length(); l++) {

                                    JSONObject currentRnds = null;
                                    try {
                                        currentRnds = rnds.getJSONObject(l).getJSONObject("a");


                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    if (currentRnds != null) {

                                        for (int m = 0; m < currentRnds.length(); m++) {
                                            if (currentRnds.getString(String.valueOf(m)).equals("true")) {
                                                p1scoreint++;
                                            }
                                        }
                                    }

                                }


                                current.setP1Score(p1scoreint.toString());
                                current.setP1ID(players.getJSONObject(j).getString("id"));
                                current.setP1Picture(p1PictureUrl);
                                current.setP1Bitmap(RoundImage.GetCroppedImage(mypic));


                                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                                current.getP1Bitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);
                                current.setP1Blob(bos.toByteArray());


                                current.setCurrentround(players.getJSONObject(j).getString("crnd"));


                                Integer actualround;

                                try {
                                    actualround = Integer.valueOf(current.getCurrentround());
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                    actualround = 0;
                                }
                                try {
                                    current.setTimeCurrRound(rnds.getJSONObject(actualround).getInt("t"));
                                } catch (Exception ex) {
                                    ex.printStackTrace();

                                    current.setTimeCurrRound(0);
                                }

                                current.setChallenge_type(2);
                                current.setTime(challengeObj.getJSONObject("cdt").getInt("sec"));
                                current.setRounds(challengeObj.getJSONArray("rounds").toString());
                                current.setChallengeID(challengeObj.getString("id"));
                                current.setCategory_id(challengeObj.getString("cid"));
                                current.setCategoryImageBlob(dbAdapter.GetCategoryImage(current.getCategory_id()));
                                current.setCategory_name(dbAdapter.GetCategoryName(current.getCategory_id(), appLanguage));
                                current.setChallenge_level(challengeObj.getString("lvl"));
                                isContinue = true;

                            } else {
                                // The opponent's display name is the first word of "nm".
                                current.setP2Name(players.getJSONObject(j).getString("nm").split("\\s+")[0]);


                                current.setP2ID(players.getJSONObject(j).getString("id"));
                                // The opponent's raw rnds JSON is kept as a string and later
                                // passed to the game screen as "rnds".
                                current.setRoundsResults(players.getJSONObject(j).getJSONArray("rnds").toString());
                                current.setP2Picture("https://api.quizapp.example/image/user/" + current.getP2ID() + "/?width=100");

                                // The opponent picture loads asynchronously and may land after the
                                // item has been added or saved. On failure the round guest image
                                // is set with no blob, and DisplayChallenges then retries for
                                // stored rows whose P2 blob is null.
                                AjaxCallback<Bitmap> cb2 = new AjaxCallback<Bitmap>() {
                                    public void callback(String url, Bitmap bm, AjaxStatus status) {

                                        if (bm != null) {

                                            current.setP2Bitmap(RoundImage.GetCroppedImage(bm));
                                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                            current.getP2Bitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);
                                            current.setP2Blob(bos.toByteArray());
                                        } else {

                                            current.setP2Bitmap(RoundImage.GetCroppedImage(BitmapFactory.decodeResource(getResources(), R.drawable.guest_user)));

                                        }


                                    }
                                };
                                cb2.fileCache(false);
                                cb2.memCache(false);
                                aq.ajax("http://api.quizapp.example/image/user/" + current.getP2ID() + "/?width=100", Bitmap.class, 0, cb2);


                                // -1 marks a missing or unreadable scrs breakdown. Otherwise the
                                // total is bs + tb + lvb + vb, each parsed as an integer; for
                                // example 40, 12, 5 and 3 give 60.
                                Integer p2totalscore = -1;
                                try {
                                    String basescore = players.getJSONObject(j).getJSONObject("scrs").getString("bs");
                                    String timebonus = players.getJSONObject(j).getJSONObject("scrs").getString("tb");
                                    String levelbonus = players.getJSONObject(j).getJSONObject("scrs").getString("lvb");
                                    String versatilitybonus = players.getJSONObject(j).getJSONObject("scrs").getString("vb");

                                    p2totalscore = Integer.valueOf(basescore) + Integer.valueOf(timebonus) + Integer.valueOf(levelbonus) + Integer.valueOf(versatilitybonus);
                                    current.setP2Score(p2totalscore.toString());
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                }

                                // no score breakdown available: count the correct answers instead
                                if (p2totalscore == -1) {

                                    // Here each round's "a" is read as a JSON array, unlike the
                                    // keyed object used for the user's score. For example
                                    // [true,false,true] counts 2, since get(m).toString() matches
                                    // both a boolean true and the string "true".
                                    JSONArray rnds = players.getJSONObject(j).getJSONArray("rnds");

                                    p2totalscore = 0;
                                    for (int l = 0; l < rnds.length(); l++) {

                                        JSONArray currentRnds = null;
                                        try {
                                            currentRnds = rnds.getJSONObject(l).getJSONArray("a");


                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        if (currentRnds != null) {

                                            for (int m = 0; m < currentRnds.length(); m++) {
                                                if (currentRnds.get(m).toString().equals("true")) {

                                                    p2totalscore++;
                                                }
                                            }
                                        }

                                    }
                                }


                                // Writes the total again, which covers the counted fallback.
                                if (p2totalscore != -1) {
                                    current.setP2Score(p2totalscore.toString());
                                }

                            }
                        }
                        // Only challenges where the user is an active player are added in this
                        // pass.
                        if (isContinue) {
                            apiChallenges.add(current);
                        }
                    }
                }


                // second pass: challenges the user has not accepted yet (type 0)
                for (int i = 0; i < data.length(); i++) {


                    JSONObject challengeObj = data.getJSONObject(i);
                    final ChallengeItem current = new ChallengeItem();

                    JSONArray players = challengeObj.getJSONArray("players");

                    // Entries with zero or one player cannot be waiting for acceptance, so the
                    // second pass skips them.
                    if (players.length() <= 1) {
                        continue;
                    }

                    for (int j = 0; j < players.length(); j++) {


                        // The user's entry with csts "0" fills player one with a score of 0. Every
                        // other entry fills player two, including the user's entry with any other
                        // csts.
                        if (players.getJSONObject(j).getString("csts").equals("0") && players.getJSONObject(j).getString("id").equals(settings.getString("UserID", null))) {
                            current.setP1Name(settings.getString("UserName", null).split("\\s+")[0]);
                            current.setP1Score("0");
                            current.setP1ID(players.getJSONObject(j).getString("id"));
                            current.setP1Picture(p1PictureUrl);
                            current.setP1Bitmap(RoundImage.GetCroppedImage(mypic));

                            ByteArrayOutputStream bos = new ByteArrayOutputStream();

                            current.getP1Bitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);
                            current.setP1Blob(bos.toByteArray());
                        } else {
                            current.setP2Name(players.getJSONObject(j).getString("nm").split("\\s+")[0]);

                            current.setP2ID(players.getJSONObject(j).getString("id"));
                            current.setRoundsResults(players.getJSONObject(j).getJSONArray("rnds").toString());


                            current.setP2Picture("https://api.quizapp.example/image/user/" + current.getP2ID() + "/?width=100");

                            AjaxCallback<Bitmap> cb2 = new AjaxCallback<Bitmap>() {
                                public void callback(String url, Bitmap bm, AjaxStatus status) {

                                    if (bm != null) {

                                        current.setP2Bitmap(RoundImage.GetCroppedImage(bm));
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();

                                        current.getP2Bitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);
                                        current.setP2Blob(bos.toByteArray());
                                    } else {

                                        current.setP2Bitmap(RoundImage.GetCroppedImage(BitmapFactory.decodeResource(getResources(), R.drawable.guest_user)));
                                    }


                                }
                            };
                            cb2.memCache(false);
                            cb2.fileCache(false);
                            aq.ajax(current.getP2Picture(), Bitmap.class, 0, cb2);


                            Integer p2totalscore = -1;
                            try {
                                String basescore = players.getJSONObject(j).getJSONObject("scrs").getString("bs");
                                String timebonus = players.getJSONObject(j).getJSONObject("scrs").getString("tb");
                                String levelbonus = players.getJSONObject(j).getJSONObject("scrs").getString("lvb");
                                String versatilitybonus = players.getJSONObject(j).getJSONObject("scrs").getString("vb");

                                p2totalscore = Integer.valueOf(basescore) + Integer.valueOf(timebonus) + Integer.valueOf(levelbonus) + Integer.valueOf(versatilitybonus);
                                current.setP2Score(p2totalscore.toString());
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                            // no score breakdown available: count the correct answers instead
                            if (p2totalscore == -1) {

                                JSONArray rnds = players.getJSONObject(j).getJSONArray("rnds");

                                p2totalscore = 0;
                                for (int l = 0; l < rnds.length(); l++) {

                                    JSONArray currentRnds = null;
                                    try {
                                        currentRnds = rnds.getJSONObject(l).getJSONArray("a");


                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    if (currentRnds != null) {

                                        for (int m = 0; m < currentRnds.length(); m++) {
                                            if (currentRnds.get(m).toString().equals("true")) {

                                                p2totalscore++;
                                            }
                                        }
                                    }

                                }
                            }


                            if (p2totalscore != -1) {
                                current.setP2Score(p2totalscore.toString());
                            }


                        }


                    }
                    // P1Name is set only when the user's entry had csts "0", so only those
                    // challenges become type 0 items; the rest of the fields are filled only for
                    // them.
                    if (current.getP1Name() != null) {
                        current.setChallengeID(challengeObj.getString("id"));
                        current.setCategory_id(challengeObj.getString("cid"));
                        current.setCategoryImageBlob(dbAdapter.GetCategoryImage(current.getCategory_id()));
                        current.setChallenge_level(challengeObj.getString("lvl"));
                        current.setRounds(challengeObj.getJSONArray("rounds").toString());
                        current.setCategory_name(dbAdapter.GetCategoryName(current.getCategory_id(), appLanguage));
                        current.setTime(challengeObj.getJSONObject("cdt").getInt("sec"));
                        current.setChallenge_type(0);

                        apiChallenges.add(current);
                    }


                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        }


    }

    /**
     * Rebuilds the list from the local database and installs a new adapter. All type 1 and 2 rows
     * go under one header item of type 3, then all type 0 rows go under one header of type 4. Rows
     * of any other type are left out.
     */
    public void DisplayChallenges() {
        // Both lists are cleared, so the database read below always runs and replaces
        // existingChallenges with a fresh list.
        existingChallenges.clear();
        displayedChallenges.clear();
        if (existingChallenges.size() == 0) {

            try {

                existingChallenges = dbAdapter.GetChallenges();
                // Reversed so the list shows rows in the opposite order to the one GetChallenges
                // returns.
                Collections.reverse(existingChallenges);
            } catch (Exception ex) {
                // A failed read shows the list empty.
                ex.printStackTrace();
            }


        }

        // Each header is added once, just before the first row of its section.
        Boolean isContinueAdded = false, isAcceptaAdded = false;

        if (existingChallenges.size() > 0) {

            for (final ChallengeItem dbChallenge : existingChallenges) {


                // Stored opponent rows with no P2 picture blob fetch the picture again. A
                // successful load writes the blob back to the database, so later calls skip the
                // fetch. The callback refreshes the current adapter field.
                if (dbChallenge.getP2Blob() == null && (dbChallenge.getChallenge_type() == 0 || dbChallenge.getChallenge_type() == 2)) {
                    AjaxCallback<Bitmap> cb2 = new AjaxCallback<Bitmap>() {
                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                            if (bm != null) {
                                dbChallenge.setP2Bitmap(RoundImage.GetCroppedImage(bm));
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                dbChallenge.getP2Bitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);
                                dbChallenge.setP2Blob(bos.toByteArray());
                                dbAdapter.UpdateChallengeBlobrow(dbChallenge.getChallengeID(), dbChallenge.getP2Blob());
                            } else {

                                // A failed load sets only the guest image and no blob, so the next
                                // call tries again.
                                dbChallenge.setP2Bitmap(RoundImage.GetCroppedImage(BitmapFactory.decodeResource(getResources(), R.drawable.guest_user)));
                            }

                            adapter.notifyDataSetChanged();

                        }
                    };
                    cb2.memCache(false);
                    cb2.fileCache(false);
                    aq.ajax(dbChallenge.getP2Picture(), Bitmap.class, 0, cb2);
                }



                if (dbChallenge.getChallenge_type() == 1 || dbChallenge.getChallenge_type() == 2) {
                    if (!isContinueAdded) {
                        // section header for challenges to continue
                        ChallengeItem header = new ChallengeItem();
                        // Header items use ids "3" and "4" and matching types so the adapter can
                        // tell them apart from challenges; they are never stored.
                        header.setChallengeID("3");
                        header.setChallenge_type(3);
                        header.setTime(1);
                        displayedChallenges.add(header);
                        isContinueAdded = true;
                    }


                    displayedChallenges.add(dbChallenge);
                }


            }
            // The empty view is hidden whenever any stored row exists, even if no row falls into
            // either section.
            nochallengesRly.setVisibility(View.GONE);


            // A second loop over the same rows puts the accept section after the continue section.
            for (final ChallengeItem dbChallenge : existingChallenges) {

                if (dbChallenge.getChallenge_type() == 0) {
                    if (!isAcceptaAdded) {
                        // section header for challenges to accept
                        ChallengeItem header = new ChallengeItem();
                        header.setChallengeID("4");
                        header.setChallenge_type(4);
                        header.setTime(1);
                        displayedChallenges.add(header);
                        isAcceptaAdded = true;
                    }

                    displayedChallenges.add(dbChallenge);

                }

            }
            nochallengesRly.setVisibility(View.GONE);


        } else {
            displayedChallenges.clear();
            nochallengesRly.setVisibility(View.VISIBLE);
        }


        // A new adapter is created on every call, with this fragment as its tap callback.
        adapter = new ChallengeAdapter(getActivity(), displayedChallenges);
        adapter.setChallengeCallbacks(getOuterClass());
        challenges.setAdapter(adapter);

    }

    /**
     * Does nothing when no UserToken is stored. Otherwise it runs getData on a background thread
     * and then SyncChallenges on the UI thread in onPostExecute.
     */
    public void GetAPIChallenges() {

        if (settings.getString("UserToken", null) != null) {
            loadingIndicator.setVisibility(View.GONE);
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... voids) {


                    // getData, which reads resources, runs only while the fragment is attached. If
                    // the fragment is detached, SyncChallenges still runs, using whatever
                    // apiChallenges already holds.
                    if (ChallengesFragment.this.isAdded()) {
                        getData();
                    }

                    return 0;
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    SyncChallenges();
                }
            }.execute();
        }
    }

    /**
     * Inserts into the database each server challenge whose id is not in existingChallenges, then
     * redisplays. Matching is by challenge id only, so a challenge that is already stored keeps
     * its stored data even if the server copy has changed.
     */
    private void SyncChallenges() {


        List<ChallengeItem> challengesForInsert = new ArrayList<>();
        List<ChallengeItem> challengesForDelete = new ArrayList<>();
        List<ChallengeItem> existingChallenges = new ArrayList<>();


        for (ChallengeItem apiChallenge : apiChallenges) {

            boolean challengeFound = false;


            for (ChallengeItem dbChallenge : this.existingChallenges) {

                if (apiChallenge.getChallengeID().equals(dbChallenge.getChallengeID())) {
                    challengeFound = true;


                    break;
                }
            }

            if (!challengeFound) {

                challengesForInsert.add(apiChallenge);
            }
        }

        if (challengesForInsert.size() > 0) {

            // Items are inserted from last to first, each at index 0, so the new items lead the
            // list in server order; server items A and B give [A, B, ...older]. DisplayChallenges
            // then reloads the list from the database, replacing this order in memory.
            for (int i = challengesForInsert.size() - 1; i >= 0; i--) {
                dbAdapter.InsertNewChallenge(challengesForInsert.get(i));
                this.existingChallenges.add(0, challengesForInsert.get(i));
            }

            DisplayChallenges();
        }

        if (challengesForDelete.size() > 0) {

            for (ChallengeItem challengefordel : challengesForDelete) {
                dbAdapter.DeleteChallenge(challengefordel.getChallengeID());
                this.existingChallenges.remove(challengefordel);
            }
        }
    }


    /**
     * Called by the adapter with the tapped position. Types 0, 1 and 2 each open the game screen
     * with their own extras, delete the challenge and its feed item both locally and on the
     * server, and finish the host activity. Header rows of type 3 or 4 match none of the checks,
     * so tapping them does nothing.
     */
    @Override
    public void onChallengeItemSelected(int position) {
        ChallengeItem current = adapter.getChallengeItem(position);

        if (current.getChallenge_type() == 0) {

            // Only accepting a challenge is tracked, with the page set to "challenges".
            Map<String, Object> props = new HashMap<>();
            props.put("page", "challenges");

            MixPanel.getInstance().track(getResources().getString(R.string.eventUserAcceptedChallenge), props);

            // The opponent's id, name and picture URL travel to the game screen as a Friend.
            friend = new Friend();
            friend.setId(current.getP2ID());
            friend.setName(current.getP2Name());
            friend.setPictureUrl(current.getP2Picture());

            Intent intent = new Intent(getActivity(), activity_Trivia.class);
            intent.putExtra("level", current.getChallenge_level());
            intent.putExtra("friend", friend);
            intent.putExtra("categoryid", current.getCategory_id());
            intent.putExtra("rounds", current.getRounds());
            intent.putExtra("challengeID", current.getChallengeID());
            // rnds carries the opponent's round results that getData saved.
            intent.putExtra("rnds", current.getRoundsResults());
            startActivity(intent);
            // The stored row is deleted once the game screen has started. A later sync inserts it
            // again if the server still returns it.
            dbAdapter.DeleteChallenge(current.getChallengeID());
            // The feed id is looked up by challenge id with 61 as the second argument here, and
            // with 66 for types 1 and 2.
            String feedid = dbAdapter.GetFEEDID(current.getChallengeID(), 61);
            dbAdapter.DeleteFeed(feedid);
            API_Feed aFeed = new API_Feed();
            // The server delete targets the "news" list at the API_Feed address followed by the
            // delete_item path.
            aFeed.Delete_Item(settings.getString("UserToken", null), getResources().getString(R.string.API_Feed) + getResources().getString(R.string.delete_item), feedid, "news");


            // The host activity is finished, so returning from the game screen does not come back
            // to this list.
            getActivity().finish();
        }

        if (current.getChallenge_type() == 1) {

            Intent intent = new Intent(getActivity(), activity_Trivia.class);
            intent.putExtra("level", current.getChallenge_level());
            intent.putExtra("categoryid", current.getCategory_id());
            intent.putExtra("rounds", current.getRounds());
            intent.putExtra("challengeID", current.getChallengeID());
            // currentround and timeforround let the game screen start at the user's saved round,
            // using the time getData read from that round's t field.
            intent.putExtra("currentround", current.getCurrentround());
            intent.putExtra("timeforround", current.getTimeCurrRound());

            startActivity(intent);
            dbAdapter.DeleteChallenge(current.getChallengeID());
            String feedid = dbAdapter.GetFEEDID(current.getChallengeID(), 66);
            dbAdapter.DeleteFeed(feedid);
            API_Feed aFeed = new API_Feed();
            aFeed.Delete_Item(settings.getString("UserToken", null), getResources().getString(R.string.API_Feed) + getResources().getString(R.string.delete_item), feedid, "news");


            getActivity().finish();


        }

        // Type 2 combines both sets of extras: the opponent Friend and rnds as in type 0, and the
        // resume values as in type 1.
        if (current.getChallenge_type() == 2) {


            friend = new Friend();
            friend.setId(current.getP2ID());
            friend.setName(current.getP2Name());
            friend.setPictureUrl(current.getP2Picture());

            Intent intent = new Intent(getActivity(), activity_Trivia.class);
            intent.putExtra("level", current.getChallenge_level());
            intent.putExtra("friend", friend);
            intent.putExtra("categoryid", current.getCategory_id());
            intent.putExtra("rounds", current.getRounds());
            intent.putExtra("challengeID", current.getChallengeID());
            intent.putExtra("currentround", current.getCurrentround());
            intent.putExtra("rnds", current.getRoundsResults());
            intent.putExtra("timeforround", current.getTimeCurrRound());

            startActivity(intent);
            dbAdapter.DeleteChallenge(current.getChallengeID());
            String feedid = dbAdapter.GetFEEDID(current.getChallengeID(), 66);
            dbAdapter.DeleteFeed(feedid);
            API_Feed aFeed = new API_Feed();
            aFeed.Delete_Item(settings.getString("UserToken", null), getResources().getString(R.string.API_Feed) + getResources().getString(R.string.delete_item), feedid, "news");


            getActivity().finish();

        }


    }


}
