/*
 * Shows the user's news feed in a RecyclerView, combining feed items cached in the local database
 * with new ones fetched from the feed API. On every resume and pull-to-refresh, DisplayFeeds first
 * rebuilds the list and adapter from the database. GetApiFeeds then downloads items in the
 * background, ParseResult filters them, and SyncFeeds stores the unseen ones and redraws. The id
 * of the first cached row is kept in the "UserData" preferences as lastFeedId and sent with the
 * next request. Tapping a row's action goes through onFeedAction, which dispatches on the item's
 * action code to a screen or a server call, and most branches delete the item on the server and in
 * the database.
 */
package com.zenrerex.trivia.Feed;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.appsflyer.AppsFlyerLib;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Feed;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Trivia.ResultsFragment;
import com.zenrerex.trivia.Trivia.activity_AcceptChallenges;
import com.zenrerex.trivia.Trivia.activity_NewChallenge;
import com.zenrerex.trivia.Trivia.activity_Trivia;
import com.zenrerex.trivia.Utils.ChallengeObject;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;
import com.zenrerex.trivia.Utils.TypefaceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the adapter's FeedListCallbacks, so taps on a row's action come back to
 * onFeedAction with the row position.
 */
public class FeedFragment extends Fragment implements FeedListCallbacks {

    /**
     * Static, so each DisplayFeeds call replaces it for every instance, and image callbacks notify
     * whichever adapter is current when they finish.
     */
    public static FeedsAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ProgressBar loadingIndicator;
    /**
     * Server clock string from the last parsed response. ParseResult sets it on the background
     * thread, and SyncFeeds reads it later to recompute cached times. It is null until the first
     * successful fetch.
     */
    String time_now;
    private TextView tabChallenges;
    public static String TAG = "FeedFragment";
    private SharedPreferences settings;

    private ImageView addChallenge;
    private API_Challenge aChallenge;
    /**
     * Kept only so onDetach can cancel the latest fetch; each GetApiFeeds call overwrites it.
     */
    private AsyncTask getFeedsAsyncTask = null;
    private TriviaDatabaseAdapter dbAdapter;
    /**
     * Cached feeds in display order. Each DisplayFeeds call rebuilds this list from the database
     * and hands it to the adapter, so it backs the visible rows.
     */
    private List<FeedItem> existingFeeds = new ArrayList<>();
    /**
     * Items from the most recent API response, refilled in onPostExecute before SyncFeeds compares
     * them with existingFeeds.
     */
    private List<FeedItem> apiFeeds = new ArrayList<>();
    /**
     * Set by DisplayFeeds once the cache has been read; SyncFeeds waits on it so it never compares
     * against a list that has not been loaded.
     */
    private boolean canBeginFeedsSync = false;
    Handler handler;
    TextView banner_txt;
    /**
     * Gate that lets only one action tap run at a time. Each handled action code sets it, and it
     * is cleared in onResume, at the end of ActionDo, and when ActionAcceptChallenge fails.
     */
    boolean isDoingAction;
    /**
     * Reference value from the fragment arguments. When it is non-empty, the first matching row is
     * scrolled into view once and the value is then cleared.
     */
    private String Ref;
    private String UserToken;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        TypefaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Ubuntu-R.ttf");
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        dbAdapter = new TriviaDatabaseAdapter(getActivity());
        banner_txt=(TextView)rootView.findViewById(R.id.banner_feeds);
        addChallenge = (ImageView) rootView.findViewById(R.id.addChallenge);
        tabChallenges = (TextView) rootView.findViewById(R.id.tabChallenges);
        loadingIndicator = (ProgressBar) rootView.findViewById(R.id.loadingProgressBar);
        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red_newchallenge);
        settings = getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE);
        AddChallengeClickListener();
        AddOnChallengesTabNavigationClickListener();
        // Read once here and used by the actions; the background fetch and the add-challenge
        // button read the token from preferences again instead.
        UserToken= settings.getString("UserToken", null);
        aChallenge = new API_Challenge();
        handler = new Handler(Looper.getMainLooper());
        isDoingAction = false;
        Ref="";


        // The banner is hidden only when the stored flag is exactly "yes"; a missing flag counts
        // as "no".
        if (settings.getString("RemoveAds", "no").equals("yes"))
            banner_txt.setVisibility(View.GONE);
        else
            banner_txt.setVisibility(View.VISIBLE);

        // getArguments() returns null when the fragment was created without a bundle; the
        // resulting exception is caught and Ref stays empty.
        try
        {
            Ref= getArguments().getString("Ref", "");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.feedList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // With a token, the placeholder text is replaced by a spinner that onPostExecute hides.
        // Without a token, the placeholder stays and the spinner is not shown.
        if (UserToken != null) {
            TextView infoTxt = (TextView) rootView.findViewById(R.id.infoTxt);
            infoTxt.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Same order as onResume: the cache is shown first, so canBeginFeedsSync
                        // is set before the fetch result arrives. The refresh spinner is stopped
                        // at once, not when the fetch ends.
                        DisplayFeeds();
                        GetApiFeeds();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        return rootView;
    }

    private void DisplayFeeds() {
        // Clearing first means the size check always passes, so every call reloads the full list
        // from the database. The reversed order is the one shown, and its first element becomes
        // lastFeedId.
        existingFeeds.clear();
        if (existingFeeds.size() == 0 ) {
            try {
                existingFeeds = dbAdapter.GetFeeds();
                Collections.reverse(existingFeeds);
            } catch (Exception ex) {
                // A failed read shows the list empty.
                ex.printStackTrace();
            }
        }
        // Set even when the database read failed, so a sync can still proceed against an empty
        // cache.
        canBeginFeedsSync = true;

        if (!existingFeeds.isEmpty()) {
            for (final FeedItem feedItem : existingFeeds) {
                // Only items without a picture start a download. Each finished download crops the
                // bitmap to a round image, stores it on the item and refreshes the current
                // adapter.
                if (feedItem.getActorPicture() == null) {
                    AQuery aq = new AQuery(getActivity());

                    AjaxCallback<Bitmap> cb2 = new AjaxCallback<Bitmap>() {
                        @Override
                        public void callback(String url, Bitmap bm, AjaxStatus status) {
                            feedItem.setActorPicture(new RoundImage(RoundImage.GetCroppedImage(bm)));
                            mAdapter.notifyDataSetChanged();
                        }
                    };
                    aq.ajax("http://api.quizapp.example/image/user/" + feedItem.getActorId() + "/?width=150", Bitmap.class, 0L, cb2);
                }
            }
        }


        // Stores the id of the first row. An empty cache stores "", so the next fetch leaves out
        // the since-id argument.
        if (!(existingFeeds.size() == 0)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("lastFeedId", existingFeeds.get(0).getId());
            editor.apply();
        } else {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("lastFeedId", "");
            editor.apply();
        }


        // A fresh adapter is built on every call, so it always wraps the list object just loaded.
        mAdapter = new FeedsAdapter(getActivity(), existingFeeds);
        mAdapter.setFeedListCallbacks(getOuterClass());
        mRecyclerView.setAdapter(mAdapter);
        // Scrolls only to the first match and then clears Ref, so later reloads do not jump back
        // to that row. If no row matches, Ref stays set and the next reload tries again.
        if (!Ref.isEmpty()) {
            for (int i = 0; i < existingFeeds.size(); i++) {
                if (existingFeeds.get(i).getRef().equals(Ref)) {
                    mRecyclerView.scrollToPosition(i);
                    Ref="";
                    return;
                }

            }
        }



    }

    private void GetApiFeeds() {
        // doInBackground does the network request and parsing off the main thread. onPostExecute
        // then runs on the main thread, where the list, views and adapter are touched.
        getFeedsAsyncTask = new AsyncTask<String, Void, List<FeedItem>>() {

            @Override
            protected List<FeedItem> doInBackground(String... params) {
                API_Feed aFeed = new API_Feed();
                // Skips the request once the fragment is detached, because getResources() needs an
                // attached fragment.
                if(isAdded())
                {
                    JSONObject json;
                    // With no stored lastFeedId the request omits it; otherwise the id is passed
                    // as an extra argument.
                    if (settings.getString("lastFeedId", "").equals(""))
                        json = aFeed.GETFeeds(settings.getString("UserToken", null), getResources().getString(R.string.API_Feed), "0", "news");
                    else
                        json = aFeed.GETFeeds(settings.getString("UserToken", null), getResources().getString(R.string.API_Feed), "0", "news", settings.getString("lastFeedId", ""));

                    // A null reply leaves the result null, which onPostExecute treats the same as
                    // a cancelled fetch.
                    if (json != null) {
                       return  ParseResult(json.toString());
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<FeedItem> result) {
                // apiFeeds is cleared and the spinner hidden before the early return, so a failed
                // fetch leaves an empty list and no spinner. The cast assumes the host activity is
                // MainActivity.
                apiFeeds.clear();
                loadingIndicator.setVisibility(View.GONE);
                ((MainActivity) getActivity()).UpdateLoginLogoutBtns();
                if (isCancelled() || result == null){
                    return;
                }
                apiFeeds.addAll(result);
                SyncFeeds();

            }
        }.execute();
    }

    /**
     * Merges fetched items into the cache. It first refreshes the times of cached rows, then
     * inserts items whose id is not cached yet and redraws.
     */
    private void SyncFeeds() {

        // Wait until the cached feeds have been loaded by DisplayFeeds()
        while (canBeginFeedsSync == false);

        List<FeedItem> feedsForInsert = new ArrayList<FeedItem>();
        List<FeedItem> feedsForDelete = new ArrayList<FeedItem>();
        List<FeedItem> fordeletefromapi = new ArrayList<FeedItem>();

        // Aliases apiFeeds rather than copying it, so it reflects the list as filled in
        // onPostExecute.
        List<FeedItem> forsyncapi = apiFeeds;


        // Cached rows get their displayed time recalculated against the last server time and
        // written back to the database, even when nothing new arrived.
        if (time_now != null) {
            for (final FeedItem cachedFeed : existingFeeds) {
                if (cachedFeed.getCta_time() != null && time_now != null) {
                    cachedFeed.setTime(cachedFeed.getCta_time(), time_now);
                    dbAdapter.UpdateFeedDate(cachedFeed.getId(), cachedFeed.getTime());
                }
            }
        }

        // Matching is by id only, so an API item whose id is already cached is ignored even if its
        // content changed.
        for (FeedItem apiFeed : forsyncapi) {
            boolean feedFound = false;
            for (FeedItem dbFeed : existingFeeds) {
                if ((apiFeed.getId()).equals(dbFeed.getId())) {
                    feedFound = true;
                    break;
                }
            }

            if (feedFound == false) {
                feedsForInsert.add(apiFeed);
            }
        }


        // Walking backwards and inserting each item at index 0 keeps the API order at the top. For
        // fetched [A, B, C], the inserts go C, B, A and the list starts A, B, C. DisplayFeeds then
        // reloads everything from the database and rebuilds the adapter.
        if (feedsForInsert.size() > 0) {
            for (int i = feedsForInsert.size() - 1; i >= 0; i--) {
               dbAdapter.InsertNewFeed(feedsForInsert.get(i));
                existingFeeds.add(0, feedsForInsert.get(i));
            }

            DisplayFeeds();
        }
        if (feedsForDelete.size() > 0) {
            for (FeedItem feedfordel : feedsForDelete) {
                dbAdapter.DeleteFeed(feedfordel.getId());
                existingFeeds.remove(feedfordel);
            }
        }
    }

    /**
     * Turns the feed response into FeedItems, applying deletions and filters along the way. It
     * runs on the background thread and may make database and player-API calls for individual
     * items.
     */
    private List<FeedItem> ParseResult(String result) {
        List<FeedItem> apiFeedsLocal = new ArrayList<FeedItem>();
        try {
            Boolean shouldhide = false;
            JSONObject json = new JSONObject(result);
            // A missing "data", "time_now" or "results" key throws JSONException, which the outer
            // catch handles, so the method returns an empty list.
            JSONObject data = json.getJSONObject("data");
            time_now = data.getString("time_now");
            JSONArray feeds = data.getJSONArray("results");
            // The try around the whole loop means a JSONException from any required field of one
            // feed stops the loop. Only the items built before that feed are returned.
            for (int i = 0; i < feeds.length(); i++) {
                Integer ref = 0;
                JSONObject feed = feeds.optJSONObject(i);

                // Hidden items are not returned. Instead, each id in data.exr_d.ids is deleted
                // from the local database, and a missing exr_d or ids is printed and ignored.
                if (feed.optString("is_hidden").equals("1")) {
                    // Hidden feeds list ids of cached feeds to remove
                    JSONObject hiddenfeedData = feed.getJSONObject("data");
                    try{
                        JSONObject exr_d  = hiddenfeedData.getJSONObject("exr_d");
                        JSONArray ids= exr_d.getJSONArray("ids");
                        if(ids.length()!=0){
                            for(int l= 0; l < ids.length(); l++ ){
                                dbAdapter.DeleteFeed(ids.getString(l));
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                } else {
                    JSONObject feedData = feed.getJSONObject("data");

                    // The ref is optional. When data.exr_d.push.ref is absent, the item keeps ref
                    // 0, which becomes "0" and only matches a Ref argument of "0".
                    try{
                        JSONObject exr_d  = feedData.getJSONObject("exr_d");
                        JSONObject push  = exr_d.getJSONObject("push");
                        ref = push.getInt("ref");
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    JSONObject actorData = feedData.getJSONObject("actor");

                    // Cutoff in epoch seconds: 24 * 60 * 60 * 14 = 1,209,600 seconds before now.
                    // An item created 10 days ago passes; one created 15 days ago is dropped.
                    Integer last2weeksvalue = Integer.parseInt(String.valueOf(new Date().getTime() / 1000)) - (24 * 60 * 60 * 14);
                    // cdt must be a date, a literal 'T', a time and a trailing time zone; feedtime
                    // below is its epoch seconds.
                    SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
                    Date value = null;
                    try {

                        value = source.parse(feedData.getString("cdt"));

                    } catch (Exception e) {
                        // A feed whose date cannot be read cannot be dated, so it is skipped.
                        e.printStackTrace();
                        continue;
                    }
                    Integer feedtime = Integer.parseInt(String.valueOf(value.getTime() / 1000));

                    // Only keep feeds from the last two weeks
                    if (feedtime >= last2weeksvalue) {


                        FeedItem feedItem = new FeedItem();

                        final API_Player aPlayer;
                        // Items with action code "11" need a player lookup. The item is skipped
                        // when the user's "istk" array is non-empty, while a null reply or a
                        // missing field keeps it.
                        if (feedData.getString("ctaCode").equals("11"))  {
                            aPlayer        = new API_Player();
                            JSONObject resp      = aPlayer.Item_GET(UserToken, getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM), settings.getString("UserID",null));
                            if (resp != null){
                                try {
                                    JSONObject userdata = resp.getJSONObject("data");
                                    if(userdata.getJSONArray("istk").length() != 0){
                                        continue;
                                    }
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                            feedItem.setId(feed.getString("id"));
                            feedItem.setText(feedData.getString("txt"));
                            feedItem.setCtaText(feedData.getString("ctaTxt"));
                            feedItem.setCta_time(feedData.getString("cdt"));
                            feedItem.setTime(feedData.getString("cdt"), data.getString("time_now"));

                            feedItem.setCtaCode(feedData.getString("ctaCode"));
                            // The actor name is blanked when it equals that one fixed name, so
                            // such rows show no name.
                            if (actorData.getString("fnm")
                                    .equals("Quizapp")) {
                                feedItem.setActorName("");
                            } else {
                                feedItem.setActorName(actorData.getString("fnm"));
                            }
                            feedItem.setActorId(actorData.getString("id"));


                        // These fields are read with getString, so any missing one throws and,
                        // through the outer catch, ends parsing for the rest of the response.
                        feedItem.setFeedId(feed.getString("feed_id"));
                        feedItem.setActionId(feed.getString("action_id"));
                        feedItem.setRelevancy(feed.getString("relevancy"));
                        feedItem.setObjectId(feed.getString("object_id"));
                        feedItem.setRef(ref.toString());
                        apiFeedsLocal.add(feedItem);
                    }
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  apiFeedsLocal;

    }

    /**
     * Returns this fragment as the FeedListCallbacks handed to each new adapter.
     */
    public FeedListCallbacks getOuterClass() {
        return this;
    }

    /**
     * Opening the new-challenge screen needs both a stored token and complete friends data, and
     * each missing condition gets its own toast.
     */
    private void AddChallengeClickListener() {
        addChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (settings.getString("UserToken", null) != null) {
                    if (FbFriendsWrapper.haveCompleteFriendsData(getActivity())) {
                        Intent intent = new Intent(getActivity(), activity_NewChallenge.class);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Please wait for facebook friends list fetching to complete", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "You don't have a token to continue. Please Log In",
                            Toast.LENGTH_LONG).show();
                }

            }
        });


    }


    /**
     * Switches the main drawer to item 1 through MainActivity's static drawer reference.
     */
    private void AddOnChallengesTabNavigationClickListener() {
        tabChallenges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        MainActivity.mNavigationDrawerFragment.selectItem(1);
            }
        });
    }

    /**
     * Taps are ignored while isDoingAction is set. Each listed code sets the flag and removes the
     * row from the adapter before acting. Unlisted codes fall to the default, which leaves the
     * flag clear and the row in place.
     */
    @Override
    public void onFeedAction(int position) {

            if (!isDoingAction) {
                FeedItem feedItem = mAdapter.getFeedItem(position);

                switch (feedItem.getCtaCode()) {
                    // Codes 11 and 21 to 23 only drop the row from the adapter and open the
                    // new-challenge screen. The database row and server item are left, so the row
                    // returns on the next reload.
                    case 11:
                        isDoingAction = true;
                        mAdapter.RemoveFeed(feedItem);
                        startActivity(new Intent(getActivity(), activity_NewChallenge.class));
                        break;
                    case 21:
                    case 22:
                    case 23:
                        isDoingAction = true;
                        mAdapter.RemoveFeed(feedItem);
                        startActivity(new Intent(getActivity(), activity_NewChallenge.class));
                        break;
                    // These codes pass the item's object id to the new-challenge screen as the
                    // category id.
                    case 13:
                    case 32:
                    case 33:
                        isDoingAction = true;
                        mAdapter.RemoveFeed(feedItem);
                        ActionNewChallengewithCategory(feedItem);
                        break;
                    case 51:
                    case 52:
                        isDoingAction = true;
                        mAdapter.RemoveFeed(feedItem);
                        ActionNewChallengewithOpponent(feedItem);
                        break;
                    // These codes also send an AppsFlyer event before accepting.
                    case 61:
                    case 68:
                        AppsFlyerLib.trackEvent(getActivity(),getString(R.string.eventChallengeAccepted),null);
                        isDoingAction = true;
                        mAdapter.RemoveFeed(feedItem);
                        ActionAcceptChallenge(feedItem);

                        break;
                    // Codes 62, 64 and 65 share ActionDo and differ only in the action string sent
                    // to the other players.
                    case 62:
                        isDoingAction = true;
                        mAdapter.RemoveFeed(feedItem);
                        ActionDo(feedItem, "goodluck");
                        break;
                    case 63:
                        isDoingAction = true;
                        mAdapter.RemoveFeed(feedItem);
                        ActionViewResults(feedItem);

                        break;
                    case 64:
                        isDoingAction = true;
                        mAdapter.RemoveFeed(feedItem);
                        ActionDo(feedItem, "poked");
                        break;
                    case 65:
                        isDoingAction = true;
                        mAdapter.RemoveFeed(feedItem);
                        ActionDo(feedItem, "waved");
                        break;
                    case 66:
                    case 67:
                    case 69:

                        isDoingAction = true;
                        mAdapter.RemoveFeed(feedItem);
                        ActionContinueChallenge(feedItem);

                        break;


                    default:

                }

            }
    }


    /**
     * The object id is passed as the challenge id for the results screen. The item is deleted
     * before the results fragment replaces the container.
     */
    private void ActionViewResults(FeedItem feedItem) {
        Bundle args = new Bundle();
        args.putString("ChallengeResults", feedItem.getObjectId());
        Fragment fragment = new ResultsFragment();
        fragment.setArguments(args);

        RemoveFeedItem(feedItem.getId());

        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Sends the action to every player in the challenge except the current user. The feed item is
     * deleted and the gate cleared whether or not the lookup or the sends succeed.
     */
    private void ActionDo(FeedItem feedItem, String action) {
        JSONObject response = aChallenge.GETOneChallenge(
                UserToken,
                getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM),
                feedItem.getObjectId()
        );
        if (response != null) {
            try {
                JSONArray players = response.getJSONObject("data").getJSONArray("players");
                for (int j = 0; j < players.length(); j++) {
                    JSONObject player = players.getJSONObject(j);
                    // Compares with the stored UserID. If that is null, every player, including
                    // the user, counts as another player and receives the action.
                    if (!player.getString("id").equals(settings.getString("UserID", null))) {
                        API_Player aPlayer = new API_Player();
                        aPlayer.Do_Action(
                                settings.getString("UserToken", null),
                                getResources().getString(R.string.API_Player) + getResources().getString(R.string.do_action),
                                action,
                                players.getJSONObject(j).getString("id"),
                                feedItem.getObjectId()
                        );
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        RemoveFeedItem(feedItem.getId());
        isDoingAction = false;

    }

    /**
     * Builds a Friend from the item's actor, with type "inner" and level "easy", deletes the item,
     * then finishes the host activity after starting the new screen.
     */
    private void ActionNewChallengewithOpponent(FeedItem feedItem) {
        Intent intent = new Intent(getActivity(), activity_AcceptChallenges.class);
        intent.putExtra("level", "easy");

        Friend friend = new Friend();
        friend.setId(feedItem.getActorId());
        friend.setName(feedItem.getActorName());
        friend.setPictureUrl("https://api.quizapp.example/image/user/" + feedItem.getActorId() + "/?width=150");
        friend.setType("inner");
        intent.putExtra("selectedFriend", friend);
        RemoveFeedItem(feedItem.getId());
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Unlike the opponent path, the host activity stays alive. Returning from the new screen
     * resumes this fragment, and onResume clears isDoingAction.
     */
    private void ActionNewChallengewithCategory(FeedItem feedItem) {
        Intent i = new Intent(getActivity(), activity_NewChallenge.class);
        i.putExtra("categoryid", feedItem.getObjectId());
        startActivity(i);
        RemoveFeedItem(feedItem.getId());
    }

    /**
     * Reopens a running challenge in the trivia screen. With two or more players, the opponent's
     * id, name and rounds go into a Friend and "rnds", and the user's own current round sets the
     * timer. With one player, that player is taken as the user and no friend is passed.
     */
    private void ActionContinueChallenge(FeedItem feedItem) {

        JSONObject response = aChallenge.GETOneChallenge(
                UserToken,
                getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM),
                feedItem.getObjectId()
        );
        // If the reply is null or any required field is missing, nothing is launched. The row is
        // already gone from the adapter, and isDoingAction stays set until the next onResume.
        try {
            if (response != null) {
                JSONObject challenge = response.getJSONObject("data");
                JSONArray players = challenge.getJSONArray("players");
                Integer timeforround = 0;
                if (players.length() > 1) {
                    String p2rnds = "";
                    String crnd = "";
                    Friend friend = new Friend();
                    for (int j = 0; j < players.length(); j++) {
                        JSONObject player = players.getJSONObject(j);
                        if (!player.getString("id").equals(settings.getString("UserID", null))) {
                            p2rnds = players.getJSONObject(j).getJSONArray("rnds").toString();
                            friend.setId(players.getJSONObject(j).getString("id"));
                            friend.setName(players.getJSONObject(j).getString("nm"));
                            friend.setPictureUrl("https://api.quizapp.example/image/user/" + friend.getId() + "/?width=100");
                        } else {
                            crnd = players.getJSONObject(j).getString("crnd");
                            JSONArray rnds = players.getJSONObject(j).getJSONArray("rnds");
                            // crnd is the index into the user's rnds, so for crnd "2" the timer
                            // comes from rnds[2].t. A non-numeric crnd falls back to round 0, and
                            // a missing round or "t" gives 0.
                            Integer actualround = null;
                            try {
                                actualround = Integer.valueOf(crnd);
                            } catch (Exception e) {
                                e.printStackTrace();
                                actualround = 0;
                            }

                            try {
                                timeforround = rnds.getJSONObject(actualround).getInt("t");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                timeforround = 0;
                            }
                        }
                    }

                    Intent intent = new Intent(getActivity(), activity_Trivia.class);
                    intent.putExtra("level", challenge.getString("lvl"));
                    intent.putExtra("friend", friend);
                    intent.putExtra("categoryid", challenge.getString("cid"));
                    intent.putExtra("rounds", challenge.getJSONArray("rounds").toString());
                    intent.putExtra("challengeID", challenge.getString("id"));
                    intent.putExtra("rnds", p2rnds);
                    intent.putExtra("currentround", crnd);
                    intent.putExtra("timeforround", timeforround);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    JSONArray rnds = players.getJSONObject(0).getJSONArray("rnds");
                    String crnd = players.getJSONObject(0).getString("crnd");

                    Integer actualround = null;
                    try {
                        actualround = Integer.valueOf(crnd);
                    } catch (Exception e) {
                        actualround = 0;
                    }

                    Integer timeforround1 = null;
                    try {
                        timeforround1 = rnds.getJSONObject(actualround).getInt("t");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        timeforround1 = 0;
                    }

                    Intent intent = new Intent(getActivity(), activity_Trivia.class);
                    intent.putExtra("level", challenge.getString("lvl"));
                    intent.putExtra("categoryid", challenge.getString("cid"));
                    intent.putExtra("rounds", challenge.getJSONArray("rounds").toString());
                    intent.putExtra("challengeID", challenge.getString("id"));
                    intent.putExtra("currentround", crnd);
                    intent.putExtra("timeforround", timeforround1);
                    startActivity(intent);
                    getActivity().finish();
                }


            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Starts a received challenge. It reads the cached challenge JSON first, asks the server only
     * when that is unavailable, then opens the trivia screen against the opponent.
     */
    private void ActionAcceptChallenge(FeedItem feedItem) {
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("page", "feed");
        MixPanel.getInstance().track(getResources().getString(R.string.eventUserAcceptedChallenge), eventProps);

        ChallengeObject challengeObject = dbAdapter.GetChallengeObject(feedItem.getObjectId());
        // Starts as an empty object, so a missing cache entry or unparsable cached text leaves
        // length 0 and triggers the server lookup.
        JSONObject response = new JSONObject();
        try {
            response = new JSONObject(challengeObject.getResponse());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to the API when the challenge is not cached
        if (response.length() == 0) {
            JSONObject object = aChallenge.GETOneChallenge(
                    UserToken,
                    getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.ITEM),
                    feedItem.getObjectId()
            );
            try {
                // The server reply wraps the challenge in "data", while the cached text is used as
                // is, so both paths are read below with the same keys.
                response = object.getJSONObject("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            JSONArray players = response.getJSONArray("players");
            String p2rnds = "";
            Friend friend = new Friend();
            // With several non-user players, the last one wins. With no other player, the friend
            // stays empty and "rnds" is "".
            for (int j = 0; j < players.length(); j++) {
                JSONObject player = players.getJSONObject(j);
                if (!player.getString("id").equals(settings.getString("UserID", null))) {
                    p2rnds = players.getJSONObject(j).getJSONArray("rnds").toString();
                    friend.setId(players.getJSONObject(j).getString("id"));
                    friend.setName(players.getJSONObject(j).getString("nm"));
                    friend.setPictureUrl("https://api.quizapp.example/image/user/" + friend.getId() + "/?width=100");
                }
            }

            Intent intent = new Intent(getActivity(), activity_Trivia.class);
            intent.putExtra("level", response.getString("lvl"));
            intent.putExtra("friend", friend);
            intent.putExtra("categoryid", response.getString("cid"));
            intent.putExtra("rounds", response.getJSONArray("rounds").toString());
            intent.putExtra("challengeID", response.getString("id"));
            intent.putExtra("rnds", p2rnds);
            startActivity(intent);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
            RemoveFeedItem(feedItem.getId());
            isDoingAction = false;
        }
    }


    /**
     * Deletes the item on the server under the "news" type, then from the local database. The
     * adapter is not touched here, so callers remove the visible row themselves.
     */
    private void RemoveFeedItem(String id) {
        API_Feed aFeed = new API_Feed();
        aFeed.Delete_Item(
                UserToken,
                getResources().getString(R.string.API_Feed) + getResources().getString(R.string.delete_item),
                id,
                "news"
        );
        dbAdapter.DeleteFeed(id);
    }

    /**
     * Cancelling the last fetch keeps its result from reaching onPostExecute, which would
     * otherwise touch views and the activity after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if(getFeedsAsyncTask != null){
        if (!getFeedsAsyncTask.isCancelled()){
            getFeedsAsyncTask.cancel(true);
        }

    }}

    /**
     * The cache is shown before the fetch starts, which sets canBeginFeedsSync before SyncFeeds
     * can run. Clearing isDoingAction re-enables taps after returning from an action screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        DisplayFeeds();
        GetApiFeeds();
        isDoingAction = false;
    }

}
