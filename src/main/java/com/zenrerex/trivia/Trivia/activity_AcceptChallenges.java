/*
 * Lets the player pick a trivia category for a challenge against the friend passed in the intent,
 * then starts the trivia screen with that category, the level and the friend. On create it shows
 * both players' names, pictures and total points, and fills a grid of category tiles from the
 * local database. A background task stores the head-to-head history in the local database and
 * decides whether the history link opens a history screen or a "no history" dialog. A swipe
 * refresh clears the categories and fetches them again in the background; SyncCategories then
 * inserts new ones, updates changed ones and draws tiles when the table was empty. Every tile has
 * the same layout: child 0 is the image, child 1 is the name, child 2 is the selection marker, and
 * the tag is the category id.
 */
package com.zenrerex.trivia.Trivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.appsflyer.AppsFlyerLib;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenrerex.trivia.API.API_Categories;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.ChallengeCategory;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.HistoryCategory;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.ObservableScrollView;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;
import com.zenrerex.trivia.Utils.TypefaceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_AcceptChallenges extends Activity implements ObservableScrollView.Callbacks {
    private TriviaDatabaseAdapter dbAdapter;
    /**
     * Categories read from the database. DisplayCategories replaces this list, SyncCategories
     * compares the API results against it and appends tiles it draws, and a refresh clears it.
     */
    private List<ChallengeCategory> existingCategories = new ArrayList<>();
    /**
     * Filled by the background fetch in GetApiCategories and read by SyncCategories after the task
     * posts its result; cleared on each refresh before a new fetch.
     */
    private List<ChallengeCategory> apiCategories = new ArrayList<>();
    private ViewGroup categoriesContainer;
    /**
     * Set by DisplayCategories; SyncCategories waits for it before comparing the API list with
     * existingCategories.
     */
    private boolean canBeginCategoriesSync = false;
    private TextView p1score_txt, p2score_txt;
    private API_Player aPlayer;
    private Friend friend;
    SharedPreferences settings;
    /**
     * Difficulty from the intent extra "level"; it is passed on to the quiz and mapped to an
     * analytics label in StartQuiz.
     */
    private String level;
    AQuery aq;
    private String appLanguage;
    private ObservableScrollView mObservableScrollView;
    private String preselectedcat;
    private Button btn_accept;
    /**
     * Set by StartQuiz from the tag of the selected tile; it keeps its previous value when no tile
     * is selected.
     */
    private String categoryId;
    private AsyncTask getHistoryAsync = null;
    Bitmap bitmap;
    String pictureUrl;
    SharedPreferences.Editor editor;
    /**
     * Becomes true in GetHistory when the response's challenges array is empty; ViewHistory then
     * shows nohistoryDialog instead of opening the history screen.
     */
    boolean nohistory;
    AlertDialog nohistoryDialog;
    RelativeLayout progres_rly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");
        setContentView(R.layout.activity__accept_challenges);
        level = getIntent().getStringExtra("level");
        aPlayer = new API_Player();
        nohistory = false;
        aq = new AQuery(this);
        dbAdapter = new TriviaDatabaseAdapter(this);
        categoriesContainer = (ViewGroup) findViewById(R.id.categoriesGrdView);
        p1score_txt = (TextView) findViewById(R.id.accept_player1ttlScore_txt);
        p2score_txt = (TextView) findViewById(R.id.accept_player2ttlScore_txt);
        progres_rly = (RelativeLayout) findViewById(R.id.progresrly_accept);
        AlertDialog.Builder invite_dialog_builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.nohistory_dialog, null);
        invite_dialog_builder.setView(dialogView);
        nohistoryDialog = invite_dialog_builder.create();
        // Offsets the dialog window vertically by a fraction of the screen height instead of
        // showing it at the default position.
        nohistoryDialog.getWindow().getAttributes().verticalMargin = -0.2f;
        mObservableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        mObservableScrollView.setCallbacks(this);
        SetCustomScrollListener();
        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_accept);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red_newchallenge);
        btn_accept = (Button) findViewById(R.id.btnAccept);
        // The accept button stays gray-tinted until a tile is selected; CategoryClick and the
        // preselection step below remove the filter.
        btn_accept.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        final TextView player1Name = (TextView)findViewById(R.id.usernamePlayer1);
        final LinearLayout viewhistory_lly = (LinearLayout) findViewById(R.id.viewhistory_lly);
        settings = getSharedPreferences("UserData", MODE_PRIVATE);
        // The stored language code defaults to "en" and is written back, so the key exists for
        // later reads even on first launch.
        appLanguage = settings.getString("LanguageCode", "en");
        // Applied before the string resources below are read, so the history text and API paths
        // come from the chosen language's resources.
        setLocale(appLanguage);
        editor = settings.edit();
        editor.putString("LanguageCode", appLanguage);
        editor.apply();
        // A refresh empties both lists, the categories table and the grid before refetching; the
        // spinner stops at once, while progres_rly stays visible until SyncCategories hides it.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        progres_rly.setVisibility(View.VISIBLE);
                        apiCategories.clear();
                        existingCategories.clear();
                        dbAdapter.ClearCategoriesTable();
                        categoriesContainer.removeAllViews();
                        GetApiCategories();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        friend = (Friend) getIntent().getSerializableExtra("selectedFriend");
        final TextView player2Name = (TextView)findViewById(R.id.usernamePlayer2);
        TextView historytxt = (TextView) findViewById(R.id.history_txt);
         // Fills the placeholder with the first word of the friend's name, e.g. "Ann Lee" gives
         // "Ann"; if that throws, the catch fills it with the whole name instead.
         try {
            String history = getResources().getString(R.string.NEWCHALLENGE_HISTORY);
            history = history.replace("[#FRIENDNAME#]", friend.getName().split("\\s+")[0]);
            historytxt.setText(history);
        }catch (Exception e1) {
             e1.printStackTrace();
             String history = getResources().getString(R.string.NEWCHALLENGE_HISTORY);
             history = history.replace("[#FRIENDNAME#]", friend.getName());
             historytxt.setText(history);
         }
        // The history link stays disabled until GetHistory has returned in the background, so
        // nohistory has its final value before the link can be tapped.
        viewhistory_lly.setEnabled(false);
        getHistoryAsync = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                GetHistory();
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                viewhistory_lly.setEnabled(true);
            }
        }.execute();
        // load the image(RoundImage)
        try {
            // Both labels show only the first word of each name; a missing stored user name raises
            // the NullPointerException caught below and leaves the labels unchanged.
            player1Name.setText(settings.getString("UserName",null).split("\\s+")[0]);
            player2Name.setText(friend.getName().split("\\s+")[0]);
        } catch(NullPointerException e1) {
            e1.printStackTrace();
        }
        try {
            if (settings.getString("UserType", null).equals("anon")) {
                // The picture URL is built from the stored user id with a width of 150.
                pictureUrl = "http://api.quizapp.example/image/user/" + settings.getString("UserID",null) + "/?width=150";
            } else {
                pictureUrl = "http://api.quizapp.example/image/user/" + settings.getString("UserID",null) + "/?width=150";
            }
            // The loader fetches asynchronously; on completion the bitmap is cropped and shown as
            // a RoundImage in the first player's slot.
            ImageLoader.getInstance().loadImage(pictureUrl, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            bitmap = RoundImage.GetCroppedImage(loadedImage);
                            ImageView imgPlayer1 = (ImageView) findViewById(R.id.imgPlayer1);
                            imgPlayer1.setImageDrawable(new RoundImage(bitmap));
                        }
                    }
            );
            final ImageView imgPlayer2 = (ImageView) findViewById(R.id.imgPlayer2);
            // A friend without a picture URL gets the guest drawable instead of a download.
            if (friend.getPictureUrl() != null) {
                ImageLoader.getInstance().loadImage(friend.getPictureUrl(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                bitmap = RoundImage.GetCroppedImage(loadedImage);
                                imgPlayer2.setImageDrawable(new RoundImage(bitmap));
                            }
                        }
                );
            } else {
                imgPlayer2.setImageDrawable(getResources().getDrawable(R.drawable.guest_user));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        API_Player aPlayer = new API_Player();
        // Fetches the history again on this thread only to fill the two score labels. Exactly two
        // player entries are read: the one whose id differs from the stored UserID is the friend,
        // the other is the user. Any JSON error leaves the labels unchanged.
        JSONObject response = aPlayer.History_GET(settings.getString("UserToken", null), getResources().getString(R.string.API_Player)+ getResources().getString(R.string.HISTORY), friend.getId(), friend.getType());
        if (response != null){
            try {
                JSONObject data = response.getJSONObject("data");
                JSONArray players = data.getJSONArray("players");
                for (int j = 0; j < 2; j++) {
                    JSONObject player = players.getJSONObject(j);
                    if (!player.getString("id").equals(settings.getString("UserID",null))) {
                        JSONObject scr = player.getJSONObject("scr");
                        Integer p2score = scr.getInt("pts");
                        p2score_txt.setText(p2score.toString());
                    } else {
                        JSONObject scr = player.getJSONObject("scr");
                        Integer p1score = scr.getInt("pts");
                        p1score_txt.setText(p1score.toString());
                    }
                }
            }catch (Exception e1){
                e1.printStackTrace();
            }
        }
        //try to get categories
        DisplayCategories();
        // select a cat if preselected
        try {
            // A "categoryid" extra selects the tile with the matching tag: its marker is shown and
            // the accept button is enabled. With no extra the value is null, and the exception is
            // caught, so nothing is preselected.
            preselectedcat = getIntent().getStringExtra("categoryid");
            if (preselectedcat.length() != 0) {
                GridLayout grid = (GridLayout) categoriesContainer;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    FrameLayout category = (FrameLayout) grid.getChildAt(i);
                    if (category.getTag().equals(preselectedcat)) {
                        category.getChildAt(2).setVisibility(View.VISIBLE);
                        btn_accept.setEnabled(true);
                        btn_accept.getBackground().setColorFilter(null);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Runs inside the background task started in onCreate. It clears the history table, requests
     * the history for this friend, and reads both players' totals the same way onCreate does. It
     * then builds one HistoryCategory per challenge, with the category name from the local
     * database in the app language, the per-challenge scores and both totals. Each row is inserted
     * only after its category image request completes.
     */
    private void GetHistory() {
        dbAdapter.ClearHistoryTable();

        JSONObject response = aPlayer.History_GET(settings.getString("UserToken", null), getResources().getString(R.string.API_Player) + getResources().getString(R.string.HISTORY), friend.getId(), friend.getType());
        if (response != null) {
            Integer mytotal = 0, friendtotal = 0;
            try {
                JSONObject data = response.getJSONObject("data");
                JSONArray challenges = data.getJSONArray("challenges");
                if (challenges.length() == 0) {
                    nohistory = true;
                }
                JSONArray players = data.getJSONArray("players");
                // Holds the friend's player id, which is the key for the friend's score in each
                // challenge; it stays empty if both player entries match the user's id.
                String oppid = "";
                for (int j = 0; j < 2; j++) {
                    JSONObject player = players.getJSONObject(j);
                    if (!player.getString("id").equals(settings.getString("UserID", null))) {
                        oppid = player.getString("id");
                        JSONObject scr = player.getJSONObject("scr");
                        friendtotal = scr.getInt("pts");
                    } else {
                        JSONObject scr = player.getJSONObject("scr");
                        mytotal = scr.getInt("pts");
                    }
                }

                for (int i = 0; i < challenges.length(); i++) {
                    final HistoryCategory mycurrenthistory = new HistoryCategory();
                    JSONObject currentchallenge = challenges.getJSONObject(i);
                    String currentcategory = currentchallenge.getString("category_id");
                    mycurrenthistory.setCategoryID(currentcategory);
                    // The name comes from the local categories table, so a category not yet synced
                    // there gets whatever GetCategoryName returns for an unknown id.
                    mycurrenthistory.setCategoryName(dbAdapter.GetCategoryName(mycurrenthistory.getCategoryID(), appLanguage));
                    mycurrenthistory.setCategoryPictureURL(currentchallenge.getString("category_img"));
                    try {
                        Integer mycurrentCategoryScore = 0, friendcurrentCategoryScore = 0;
                        JSONObject scores = currentchallenge.getJSONObject("scores");
                        // The scores object is keyed by player id, e.g. {"u1":30,"u2":20} with
                        // user u1 gives my points 30 and friend points 20. If either key is
                        // absent, getInt throws and that challenge is skipped with no row stored.
                        mycurrentCategoryScore = scores.getInt(settings.getString("UserID", null));
                        friendcurrentCategoryScore = scores.getInt(oppid);
                        mycurrenthistory.setmyPoints(mycurrentCategoryScore);
                        mycurrenthistory.setFriendpoints(friendcurrentCategoryScore);
                        mycurrenthistory.setMytotalpoints(mytotal);
                        mycurrenthistory.setFriendtotalpoints(friendtotal);
                        // The row is written only from this callback, so a history entry is stored
                        // only once its category image fetch has finished. If the image could not
                        // be fetched or decoded, the row is stored without a blob.
                        AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                            @Override
                            public void callback(String url, Bitmap bm, AjaxStatus status) {

                                Bitmap bitmap = RoundImage.GetCroppedImage(bm);
                                if (bitmap != null) {
                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                    // Encodes as PNG; PNG is lossless, so the quality argument of
                                    // 100 has no effect on the output.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                    byte[] bArray = bos.toByteArray();
                                    mycurrenthistory.setBlob(bArray);
                                }
                                dbAdapter.InsertHistoryWithFriend(mycurrenthistory);
                            }
                        };
                        aq.ajax("http:" + mycurrenthistory.getCategoryPictureURL(), Bitmap.class, 0, cb);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
  }

    /**
     * Reads every category from the database and rebuilds the grid with one tile for each category
     * whose status is 1. currentIndex counts only the tiles added, so it equals the child index of
     * the tile just added, because the grid was cleared first. When the table is empty the grid is
     * left untouched and SyncCategories draws the tiles later.
     */
    private void DisplayCategories() {
        existingCategories = dbAdapter.GetChallengeCategories();
        canBeginCategoriesSync = true;
        if (!existingCategories.isEmpty()) {
            categoriesContainer.removeAllViews();
            LayoutInflater layoutInflater
                    = (LayoutInflater) getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Integer currentIndex = 0;
            for(ChallengeCategory cat : existingCategories) {
                if (cat.getStatus() == 1) {
                    View view = layoutInflater.inflate(R.layout.category_item, null);
                    FrameLayout categoryItem = (FrameLayout) view;
                    categoriesContainer.addView(categoryItem);
                    categoriesContainer.getChildAt(currentIndex).setTag(cat.getCategoryId());
                    TextView categoryNameTxt = (TextView) categoryItem.getChildAt(1);
                    categoryNameTxt.setText(cat.getCategoryName(appLanguage));
                    // A stored image blob is decoded and shown rounded; a category without one
                    // shows the default drawable.
                    if (cat.getBlob() != null) {
                        ByteArrayInputStream imageStream = new ByteArrayInputStream(cat.getBlob());
                        Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                        ImageView categoryImage = (ImageView) categoryItem.getChildAt(0);
                        categoryImage.setImageDrawable(new RoundImage(bitmap));
                    } else {
                        ImageView categoryImage = (ImageView) categoryItem.getChildAt(0);
                        categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.mozzart));
                    }
                    categoriesContainer.getChildAt(currentIndex++).setOnClickListener(new CategoryClick());
             }
            }
        }
    }

    /**
     * Fetches all categories on a background thread and builds a ChallengeCategory from each
     * entry, then hands the list to SyncCategories on the UI thread. The task returns 1 only when
     * there is no response, which shows a toast. A parse error partway still returns 0, so the
     * categories parsed up to that point are synced.
     */
    private void GetApiCategories() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                API_Categories aCategories = new API_Categories();
                JSONObject response = aCategories.GETCategories(settings.getString("UserToken", null), getResources().getString(R.string.API_Categories));
                if (response != null) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            ChallengeCategory challengeCategory = new ChallengeCategory();
                            JSONObject category = data.getJSONObject(i);
                            challengeCategory.setCategoryId(category.getString("id"));
                            // The status arrives as a string and is parsed to an int;
                            // DisplayCategories and SyncCategories show only status 1.
                            challengeCategory.setStatus(Integer.parseInt(category.getString("sts")));
                            challengeCategory.setDefaultName(category.getString("nm"));
                            challengeCategory.setImagePath(category.getString("img"));
                            // The update time is the "sec" field of "updt", kept as a string;
                            // SyncCategories compares it for equality with the stored value to
                            // detect changed categories.
                            challengeCategory.setUpdateTime(category.getJSONObject("updt").getString("sec"));
                            String str_url = "http:" + challengeCategory.getImagePath();
                            try {
                                // Translations are optional. They are set in the order es, pt, he,
                                // ru, so if one language object is missing the names set before it
                                // are kept and the rest stay unset.
                                JSONObject languages = category.getJSONObject("lng");
                                challengeCategory.setNameES(languages.getJSONObject("es").getString("nm"));
                                challengeCategory.setNamePT(languages.getJSONObject("pt").getString("nm"));
                                challengeCategory.setNameHE(languages.getJSONObject("he").getString("nm"));
                                challengeCategory.setNameRU(languages.getJSONObject("ru").getString("nm"));
                            } catch (JSONException e) {

                            }
                            // Downloads the image synchronously on this background thread and
                            // stores it as a cropped PNG blob; if any step fails, the blob stays
                            // null and the tile uses the default drawable.
                            try (InputStream imageStream = new URL(str_url).openConnection().getInputStream()) {
                                Bitmap bitmap = RoundImage.GetCroppedImage(BitmapFactory.decodeStream(imageStream));
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                byte[] bArray = bos.toByteArray();
                                challengeCategory.setBlob(bArray);
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            apiCategories.add(challengeCategory);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    return 1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != 1) {
                    SyncCategories();
                } else {
                    Toast.makeText(getBaseContext(), "No network connection or no response from API", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Runs on the UI thread from onPostExecute. API categories are matched to stored ones by id:
     * an unknown id is inserted, and a known id with a different update time is updated. For
     * example, with A(100) stored and A(200) plus B from the API, A is updated and B inserted.
     */
    private void SyncCategories() {
        //make sure DisplayCategories has finished it's job before continue
        while (!canBeginCategoriesSync) { }
        List<ChallengeCategory> categoriesForInsert = new ArrayList<>();
        List<ChallengeCategory> categoriesForUpdate = new ArrayList<>();
        //find categories that are not in db, and those which need to be updated
        for(ChallengeCategory apiCat : apiCategories){
            boolean categoryFound = false;
            for (ChallengeCategory dbCat : existingCategories) {
                if(apiCat.getCategoryId().equals(dbCat.getCategoryId())){
                    categoryFound = true;
                    if(!apiCat.getUpdateTime().equals(dbCat.getUpdateTime())){
                        categoriesForUpdate.add(apiCat);
                    }
                    break;
                }
            }
            if(!categoryFound){
                categoriesForInsert.add(apiCat);
            }
        }
        // if db is empty, we need to display it on screen when it's loaded (status 1 only, as
        // DisplayCategories does)
        boolean displayOnScreen = existingCategories.isEmpty();
        for(ChallengeCategory cat : categoriesForInsert){
            dbAdapter.InsertNewCategory(cat);
            if (displayOnScreen && cat.getStatus() == 1){
                existingCategories.add(cat);
                LayoutInflater layoutInflater
                        = (LayoutInflater)getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The tile index is the list size minus one, because the grid and
                // existingCategories both start empty here and receive the same status-1
                // categories in step. After a refresh both were cleared, so every new status-1
                // category is drawn.
                Integer categoryIndex = existingCategories.size()-1;
                View view = layoutInflater.inflate(R.layout.category_item, null);
                FrameLayout categoryItem = (FrameLayout) view;
                categoriesContainer.addView(categoryItem);
                categoriesContainer.getChildAt(categoryIndex).setTag(cat.getCategoryId());
                TextView categoryNameTxt = (TextView) categoryItem.getChildAt(1);
                categoryNameTxt.setText(cat.getCategoryName(appLanguage));
                if (cat.getBlob() != null) {
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(cat.getBlob());
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                    ImageView categoryImage = (ImageView) categoryItem.getChildAt(0);
                    categoryImage.setImageDrawable(new RoundImage(bitmap));
                } else {
                    ImageView categoryImage = (ImageView) categoryItem.getChildAt(0);
                    categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.mozzart));
                }
                categoriesContainer.getChildAt(categoryIndex).setOnClickListener(new CategoryClick());
            }
        }
        // The progress overlay is hidden after the inserts; the updates that follow change only
        // the database, not tiles already on screen.
        progres_rly.setVisibility(View.GONE);
        for(ChallengeCategory cat : categoriesForUpdate){
            dbAdapter.UpdateCategory(cat);
        }
  }

    /**
     * Calls onScrollChanged with the current scroll offset on every layout pass of the scroll
     * view.
     */
    private void SetCustomScrollListener() {
        mObservableScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onScrollChanged(mObservableScrollView.getScrollY());
            }
        });
    }

    /**
     * Uses the nohistory flag set by GetHistory to choose between the dialog and the history
     * screen, which receives the friend.
     */
    public void ViewHistory(View v) {
        if (nohistory) {
           nohistoryDialog.show();
        } else {
            Intent intent = new Intent(this, activity_HistoryOnePlayer.class);
            intent.putExtra("friend", friend);
            startActivity(intent);
        }
    }

    /**
     * Takes the first tile whose marker (child 2) is visible, reads its tag as the category id and
     * its label as the name for analytics. With no visible marker, categoryId keeps its earlier
     * value and the name stays empty.
     */
    public void StartQuiz(View v) {
        String categoryName = "";
        GridLayout grid = (GridLayout) findViewById(R.id.categoriesGrdView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            FrameLayout categorySelected = (FrameLayout) grid.getChildAt(i);
            if (categorySelected.getChildAt(2).getVisibility() == View.VISIBLE) {
                categoryId = categorySelected.getTag().toString();
                categoryName = ((TextView)categorySelected.getChildAt(1)).getText().toString();
                break;
            }
        }
        Intent i = new Intent(this, activity_Trivia.class);
        i.putExtra("categoryid", categoryId);
        i.putExtra("level", level);
        i.putExtra("friend", friend);
        // Analytics properties: "withFriends" with an opponent type and an optional users pool
        // when a friend is present, otherwise "justMe". "easy" maps to "basic" and "medium" to
        // "advance"; any other level adds no Level key.
        Map<String, Object> mixpanelProps = new HashMap<>();
        if (friend != null) {
            mixpanelProps.put("ChallengeMode", "withFriends");
            mixpanelProps.put("Opponent", (friend.isRandom()) ? "random" : "friends");
            if (getIntent().hasExtra("UsersPool")){
                mixpanelProps.put("UsersPool", getIntent().getStringExtra("UsersPool"));
            }
        } else
            mixpanelProps.put("ChallengeMode", "justMe");
        if (level.equals("easy"))
            mixpanelProps.put("Level", "basic");
        else if (level.equals("medium"))
            mixpanelProps.put("Level", "advance");
        mixpanelProps.put("Category", categoryName);
        MixPanel.getInstance().track(getResources().getString(R.string.eventCreateNewChallenge), mixpanelProps);
        AppsFlyerLib.trackEvent(this, getString(R.string.eventChallengeCreated), mixpanelProps);
        // The first-time event is sent once; the flag is then stored as false, so later challenges
        // skip it.
        if (settings.getBoolean("firstTimeCreateNewChallenge", true)) {
            AppsFlyerLib.trackEvent(this, "CreateNewChallenge", null);
            editor.putBoolean("firstTimeCreateNewChallenge", false);
            editor.apply();
        }
        startActivity(i);
    }

    public void Backarrow(View v) {
       finish();
    }

    @Override
    public void onScrollChanged(int newTop) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent() {
    }

    public void DismissDialog(View v) {
        nohistoryDialog.dismiss();
    }

    /**
     * Keeps a single selection: it hides the marker on every tile in the clicked tile's grid,
     * shows it on the clicked one, then enables the accept button and removes its gray tint.
     */
    private class CategoryClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            FrameLayout category = (FrameLayout)v;
            GridLayout grid = (GridLayout)category.getParent( );
            for (int i = 0; i < grid.getChildCount(); i++) {
                FrameLayout category1 = (FrameLayout)grid.getChildAt(i);
                category1.getChildAt(2).setVisibility(View.INVISIBLE);
            }
            category.getChildAt(2).setVisibility(View.VISIBLE);
            btn_accept.setEnabled(true);
            btn_accept.getBackground().setColorFilter(null);
        }
    }
    /**
     * Replaces the locale in the resources configuration, so later resource lookups through
     * getResources use the given language code, e.g. "es".
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);}
}
