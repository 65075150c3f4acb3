/*
 * Shows a grid of quiz categories for a solo challenge, lets the player pick one, and starts the
 * quiz with that category and the level passed in the intent. Categories come from the local
 * database; only those with status 1 are drawn. If the database has none, or the player swipes to
 * refresh, they are fetched from the server on a background task. Each category image is
 * downloaded, cropped and stored as a PNG blob, and then SyncCategories rewrites the database and
 * redraws the grid. The selection is kept only as the visibility of each grid frame's check icon:
 * CategoryClick and the preselection in onCreate set it, and StartQuiz reads it. The header shows
 * the player's first name, round picture and points.
 */
package com.zenrerex.trivia.Trivia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenrerex.trivia.API.API_Categories;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.ChallengeCategory;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_PersonalChallenge extends Activity implements ObservableScrollView.Callbacks {

    /**
     * The grid that holds the categories. Each child is a FrameLayout inflated from category_item,
     * tagged with its category id, with the image at child 0, the name at child 1 and the check
     * icon at child 2. CategoryClick, StartQuiz and the preselection loop all rely on these child
     * indexes.
     */
    private ViewGroup categoriesContainer;
    private Button btn_accept;
    private TriviaDatabaseAdapter dbAdapter;
    /**
     * Categories known locally. DisplayCategories fills it from the database, onPostExecute clears
     * it, and SyncCategories adds each newly drawn category to it.
     */
    private List<ChallengeCategory> existingCategories = new ArrayList<>();
    /**
     * Filled by doInBackground on the worker thread and read by SyncCategories on the UI thread,
     * after onPostExecute has started.
     */
    private List<ChallengeCategory> apiCategories = new ArrayList<>();
    /**
     * Set to true by DisplayCategories before it can start a fetch, so the wait at the top of
     * SyncCategories passes.
     */
    private boolean canBeginCategoriesSync = false;
    RelativeLayout progres_rly;

    private ObservableScrollView mObservableScrollView;

    private View mPlaceholderView;
    String pictureUrl;
    private AQuery aQuery;
    private String level,categoryId,preselectedcat,appLanguage;
    private TextView txtscore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");
        setContentView(R.layout.activity__personal_challenge);

        level = getIntent().getStringExtra("level");

        dbAdapter = new TriviaDatabaseAdapter(this);
        categoriesContainer = (ViewGroup) findViewById(R.id.categoriesGrdView);
        txtscore = (TextView) findViewById(R.id.txtScore);
        progres_rly = (RelativeLayout) findViewById(R.id.progresrly_personal);
        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_personal);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.red_newchallenge);

        mPlaceholderView = findViewById(R.id.placeholder);

        mObservableScrollView = (ObservableScrollView) findViewById(R.id.scroll_view);
        mObservableScrollView.setCallbacks(this);

        SetCustomScrollListener();

        btn_accept = (Button) findViewById(R.id.btnAccept);
        // The multiply filter greys the accept button. Selecting a category clears the filter with
        // null and enables the button.
        btn_accept.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        TextView playerName = (TextView) findViewById(R.id.namePlayertxt);
        SharedPreferences settings = getSharedPreferences("UserData", Context.MODE_PRIVATE);
        appLanguage = settings.getString("LanguageCode", "en");
        try {
            // Shows the first whitespace-separated word of the stored name, so "Ana Maria" shows
            // as "Ana". A missing UserName makes getString return null, and the
            // NullPointerException from split is caught, which leaves the label unchanged.
            playerName.setText(settings.getString("UserName", null).split("\\s+")[0]);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        aQuery = new AQuery(this);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The cached categories are cleared only once the response is in (see
                        // GetApiCategories), so SyncCategories sees every fetched category as new
                        // and the screen as empty, and the whole grid is rebuilt from it.
                        progres_rly.setVisibility(View.VISIBLE);
                        apiCategories.clear();
                        GetApiCategories();
                        // The swipe spinner stops at once; progres_rly stays visible until
                        // SyncCategories, or the failure toast, hides it.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );


        // A missing UserType also throws here and is caught by the broad catch, so no picture is
        // requested. The image loads asynchronously, and the listener crops it and shows it as a
        // RoundImage.
        try {
            if (settings.getString("UserType", null).equals("anon")) {
                pictureUrl = "http://api.trivia-app.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
            } else {
                pictureUrl = "http://api.trivia-app.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
            }
            ImageLoader.getInstance().loadImage(pictureUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    Bitmap bitmap = RoundImage.GetCroppedImage(loadedImage);
                    ImageView imgPlayer1 = (ImageView) findViewById(R.id.challengeimgPlayer1);
                    imgPlayer1.setImageDrawable(new RoundImage(bitmap));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads data.scr.pts from the player item into the score label. A null response skips
        // this, and a missing key is caught, which leaves the label as inflated.
        API_Player aPlayer = new API_Player();
        JSONObject response = aPlayer.Item_GET(settings.getString("UserToken", null),
                getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM), settings.getString("UserID", null));
        if(response != null) {
            try {
                JSONObject scr = response.getJSONObject("data").getJSONObject("scr");
                txtscore.setText(scr.getString("pts"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The grid is built before the preselection below. When DisplayCategories has to fetch
        // instead, the grid is still empty at this point, so the preselection loop finds no frame
        // to mark.
        DisplayCategories();


            try{
                // A missing extra gives null, and length() then throws, which the catch absorbs.
                // An empty id skips the loop. The frame whose tag equals the id gets its check
                // icon and enables the accept button.
                preselectedcat  = getIntent().getStringExtra("categoryid");
                if(preselectedcat.length() != 0) {
                    GridLayout grid = (GridLayout) categoriesContainer;
                    for(int i = 0; i < grid.getChildCount(); i++)
                    {
                        FrameLayout categoryFrame = (FrameLayout) grid.getChildAt(i);
                        if(categoryFrame.getTag().equals(preselectedcat)){
                            categoryFrame.getChildAt(2).setVisibility(View.VISIBLE);
                            btn_accept.setEnabled(true);
                            btn_accept.getBackground().setColorFilter(null);
                        }

                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
    }

    /**
     * Draws the status-1 categories from the database, or starts a server fetch when the table is
     * empty.
     */
    private void DisplayCategories ()
    {
		/*
		 * Check if there are categories in local DB.
		 * If there are none, fetch them from the server.
		 */

        existingCategories = dbAdapter.GetChallengeCategories();
        canBeginCategoriesSync = true;

        // Clearing the grid first means a repeated call redraws the grid instead of appending a
        // second copy.
        if(!existingCategories.isEmpty()){
            categoriesContainer.removeAllViews();
            LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Counts drawn frames, not list positions, so skipped categories leave no gap. For
            // statuses [1, 0, 1] the two drawn frames become children 0 and 1, and currentIndex
            // always names the frame just added.
            Integer currentIndex = 0;
            View view;
            FrameLayout categoryItem;

            for(ChallengeCategory cat : existingCategories){
                if (cat.getStatus() != 1)
                    continue;
                view = layoutInflater.inflate(R.layout.category_item, null);
                categoryItem = (FrameLayout) view;
                categoriesContainer.addView(view);
                categoriesContainer.getChildAt(currentIndex).setTag(cat.getCategoryId());

                TextView categoryNameTxt = (TextView) categoryItem.getChildAt(1);
                categoryNameTxt.setText(cat.getCategoryName(appLanguage));

                // The blob is the cropped PNG saved during a fetch. A null blob, from a failed
                // download, falls back to the bundled drawable.
                if(cat.getBlob() != null){
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(cat.getBlob());
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);

                    ImageView categoryImage = (ImageView)categoryItem.getChildAt(0);
                    categoryImage.setImageDrawable(new RoundImage(bitmap));
                }else{
                    ImageView categoryImage = (ImageView)categoryItem.getChildAt(0);
                    categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.mozzart));
                }
                categoriesContainer.getChildAt(currentIndex++).setOnClickListener(new CategoryClick());
            }
        }else{
            GetApiCategories();
        }
    }

    /**
     * Fetches every category on a background task, then, on the UI thread, replaces the database
     * contents and the grid with the result.
     */
    private void GetApiCategories () {

        /*
         * Get categories from server
         */
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {

                API_Categories aCategories = new API_Categories();
                SharedPreferences settings = getSharedPreferences("UserData", Context.MODE_PRIVATE);

                JSONObject response = aCategories.GETCategories(settings.getString("UserToken", null),
                        getResources().getString(R.string.API_Categories));

                if (response != null) {
                    try {
                        // A JSONException anywhere stops the loop, but the categories parsed
                        // before it stay in apiCategories and the task still returns 0. For
                        // example, a bad third entry keeps the first two.
                        JSONArray data = response.getJSONArray("data");

                        for(int i = 0; i < data.length(); i++){
                            ChallengeCategory challengeCategory = new ChallengeCategory();

                            JSONObject category = data.getJSONObject(i);
                            challengeCategory.setCategoryId(category.getString("id"));
                            challengeCategory.setStatus(Integer.parseInt(category.getString("sts")));
                            challengeCategory.setDefaultName(category.getString("nm"));
                            challengeCategory.setImagePath(category.getString("img"));
                            // The update time is kept as a string; SyncCategories compares it with
                            // the stored value to find changed categories.
                            challengeCategory.setUpdateTime(category.getJSONObject("updt").getString("sec"));

                            String str_url = "http:" + challengeCategory.getImagePath();

                            try
                            {
                                // The translations are set in order, so one missing language
                                // leaves it and every later one unset. A missing "he" keeps ES and
                                // PT but leaves HE and RU empty.
                                JSONObject languages = category.getJSONObject("lng");
                                challengeCategory.setNameES(languages.getJSONObject("es").getString("nm"));
                                challengeCategory.setNamePT(languages.getJSONObject("pt").getString("nm"));
                                challengeCategory.setNameHE(languages.getJSONObject("he").getString("nm"));
                                challengeCategory.setNameRU(languages.getJSONObject("ru").getString("nm"));
                            } catch (JSONException e){
                                // translations are optional
                            }

                            // Downloads, crops and re-encodes the image as a lossless PNG. Any
                            // failure is caught, and the blob stays unset.
                            try {
                                InputStream in = new URL(str_url).openConnection().getInputStream();
                                Bitmap bitmap = RoundImage.GetCroppedImage(BitmapFactory.decodeStream(in));
                                in.close();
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

                    } return 0;

                } else {
                    // 1 is returned only when there is no response at all. Parse failures return 0
                    // and still replace the stored data.
                    return 1;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                // 1 means the API gave no response, which keeps the cached categories; any other
                // result replaces them and proceeds to sync.
                if (result != 1) {
                    // This order matters. Emptying existingCategories makes SyncCategories treat
                    // every fetched category as new and as needing to be drawn. Clearing the table
                    // stops the inserts from duplicating old rows. Emptying the grid keeps child
                    // indexes in step with existingCategories.
                    existingCategories.clear();
                    dbAdapter.ClearCategoriesTable();
                    categoriesContainer.removeAllViews();
                    SyncCategories();
                } else {
                    progres_rly.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), "No network connection or no response from API", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Runs on the UI thread from onPostExecute. It writes apiCategories into the database and
     * draws any new status-1 categories when the screen had none.
     */
    private void SyncCategories ()
    {
		/*
		 * Check if there are updated categories.
		 * If it is needed, update the list of categories that is displayed on the screen (Display new categories)
		 */

        while(!canBeginCategoriesSync){}

        // Matches each fetched category to an existing one by id. No match means an insert. A
        // match with a different update time means an update, and a match with the same time
        // changes nothing. Because the only caller empties existingCategories first, every
        // category takes the insert path here.
        List<ChallengeCategory> categoriesForInsert = new ArrayList<>();
        List<ChallengeCategory> categoriesForUpdate = new ArrayList<>();

        boolean categoryFound;
        for(ChallengeCategory apiCat : apiCategories){

            categoryFound = false;
            for(ChallengeCategory dbCat : existingCategories){

                if(!apiCat.getCategoryId().equals(dbCat.getCategoryId()))
                    continue;

                categoryFound = true;
                if(!apiCat.getUpdateTime().equals(dbCat.getUpdateTime()))
                    categoriesForUpdate.add(apiCat);
                break;
            }

            if(!categoryFound)
                categoriesForInsert.add(apiCat);
        }

        // New categories are drawn only when nothing was on screen, so the grid is never partly
        // appended.
        boolean displayOnScreen = existingCategories.isEmpty();
        for(ChallengeCategory cat : categoriesForInsert) {
            dbAdapter.InsertNewCategory(cat);

            // Like DisplayCategories, only status 1 is drawn.
            if(displayOnScreen && cat.getStatus() == 1){
                existingCategories.add(cat);
                LayoutInflater layoutInflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The index equals the child index of the frame about to be added. Only drawn
                // categories join existingCategories, and the grid starts empty when
                // displayOnScreen is true.
                Integer categoryIndex = existingCategories.size() - 1;

                View view = layoutInflater.inflate(R.layout.category_item, null);
                FrameLayout categoryItem = (FrameLayout) view;
                categoriesContainer.addView(view);
                categoriesContainer.getChildAt(categoryIndex).setTag(cat.getCategoryId());

                TextView categoryNameTxt = (TextView) categoryItem.getChildAt(1);
                categoryNameTxt.setText(cat.getCategoryName(appLanguage));

                if(cat.getBlob() != null){
                    ByteArrayInputStream imageStream = new ByteArrayInputStream(cat.getBlob());
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream);

                    ImageView categoryImage = (ImageView)categoryItem.getChildAt(0);
                    categoryImage.setImageDrawable(new RoundImage(bitmap));
                }else{
                    ImageView categoryImage = (ImageView)categoryItem.getChildAt(0);
                    categoryImage.setImageDrawable(getResources().getDrawable(R.drawable.mozzart));
                }
                categoriesContainer.getChildAt(categoryIndex).setOnClickListener(new CategoryClick());
            }
        }
        // The progress overlay hides once the inserts and drawing finish, before the updates run.
        progres_rly.setVisibility(View.GONE);
        for(ChallengeCategory cat : categoriesForUpdate)
            dbAdapter.UpdateCategory(cat);
    }

    /**
     * The scroll callbacks do nothing. SetCustomScrollListener still calls onScrollChanged with
     * the current scroll offset after every layout pass.
     */
    @Override
    public void onScrollChanged(int scrollY) {

    }
    @Override
    public void onDownMotionEvent() {

    }
    @Override
    public void onUpOrCancelMotionEvent() {

    }

    private void SetCustomScrollListener () {
        mObservableScrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        onScrollChanged(mObservableScrollView.getScrollY());
                    }
                });
    }

    /**
     * Keeps a single selection: it hides the check icon on every frame in the grid, then shows it
     * on the clicked one.
     */
    private class CategoryClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            FrameLayout category = ((FrameLayout)v);
            /*
			 * Hide the check icon on every category, show it on the clicked one
			 * and enable the accept button.
			 */

            GridLayout grid = (GridLayout) category.getParent();
            for(int i = 0; i < grid.getChildCount(); i++)
            {
                FrameLayout categoryFrame = (FrameLayout) grid.getChildAt(i);
                categoryFrame.getChildAt(2).setVisibility(View.INVISIBLE);
            }
            category.getChildAt(2).setVisibility(View.VISIBLE);
            btn_accept.setEnabled(true);
            btn_accept.getBackground().setColorFilter(null);
        }
    }

    /**
     * Takes the category whose check icon is visible. If several are visible, the last in grid
     * order wins. If none is, categoryId keeps its previous value and the tracked name is empty.
     * level must be non-null because equals is called on it: "easy" maps to "basic", "medium" maps
     * to "advance", and any other level is sent without a Level property.
     */
    public void StartQuiz (View v) {
        String categoryName="";

        GridLayout grid = (GridLayout) findViewById(R.id.categoriesGrdView);
        for(int i = 0; i < grid.getChildCount(); i++)
        {
            FrameLayout categorySelected = (FrameLayout) grid.getChildAt(i);
            if(categorySelected.getChildAt(2).getVisibility() == View.VISIBLE) {
                categoryId = categorySelected.getTag().toString();
                categoryName = ((TextView) categorySelected.getChildAt(1)).getText().toString();

            }

        }
        Intent i = new Intent(this, activity_Trivia.class);
        i.putExtra("categoryid", categoryId);
        i.putExtra("level", level);

        Map<String, Object> mixpanelProps = new HashMap<>();
        mixpanelProps.put("ChallengeMode", "justMe");
        if(level.equals("easy")){
            mixpanelProps.put("Level", "basic");
        } else if (level.equals("medium")) {
            mixpanelProps.put("Level", "advance");
        }
        mixpanelProps.put("Category", categoryName);
        MixPanel.getInstance().track(getResources().getString(R.string.eventCreateNewChallenge), mixpanelProps);
        AppsFlyerLib.trackEvent(this, getString(R.string.eventChallengeCreated), mixpanelProps);

        SharedPreferences settings;
        settings = getSharedPreferences("UserData", Context.MODE_PRIVATE);

        // The flag defaults to true, so the one-time event is sent on the first challenge only; it
        // is then stored as false.
        if(settings.getBoolean("firstTimeCreateNewChallenge", true))
        {
            SharedPreferences.Editor editor = settings.edit();

            AppsFlyerLib.trackEvent(this,"CreateNewChallenge",null );
            editor.putBoolean("firstTimeCreateNewChallenge", false);
            editor.apply();
        }

        startActivity(i);
    }

    /**
     * Takes a View so it can serve as a click handler; it just closes the screen.
     */
    public void FinishActivity (View v) {
        finish();
    }
}
