/*
 * Shows the player's profile screen and lets a guest or anonymous player connect Facebook.
 * onCreate binds the views, reads the "UserData" preferences, and picks the logged-in or
 * logged-out layout from whether a UserToken is stored. A successful Facebook login stores the
 * ids, posts them to the player API for a token, rewrites the stored profile, rebuilds and resyncs
 * the local category tables, and then refreshes the stats. GetDataForUser fills the counters and
 * the two progress percentages from the player item response. bonusAnimation then moves the points
 * balloon along the horizontal bar once the bar's width is known from onWindowFocusChanged.
 */
package com.zenrerex.trivia.Trivia;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenrerex.trivia.API.API_Categories;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.ChallengeCategory;
import com.zenrerex.trivia.Utils.FbFriend;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;
import com.zenrerex.trivia.Utils.TypefaceUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are shared between onCreate, the Facebook callbacks and onResume, and the "UserData"
 * preferences are the lasting copy of the player's identity; the UserToken field is only a cached
 * copy of that store.
 */
public class activity_UserProfile extends Activity {

    AQuery aq;
    Bitmap bitmap;
    SharedPreferences settings;
    SharedPreferences.Editor editor;

    CallbackManager callbackManager;
    String fbToken;
    String UserName;
    String pictureUrl;
    String UserToken;
    String UserID;
    String fbID;
    URL url;

    LoginButton fbConnectBtn;

    TextView username_txt, userPts_txt, baloon_txt;
    ImageView userImage;
    LinearLayout userPts_lly;
    TextView leftMargin_txt,rightMargin_txt, profileIntro_txt, oneononePts_txt, personalPts_txt, progress_circular_txt;
    TextView editProfile_txtbtn, banner_txt;

    ProgressBar circularProgress;
    ProgressBar horizontalProgress;

    RelativeLayout isProgress_rly, isNotProgress_rly;

    /**
     * These are boxed Integers that stay null until GetDataForUser sets them, except
     * progressPercent, which onCreate starts at 0 so the bar and balloon code can read it before
     * any stats arrive.
     */
    Integer progresswidth, progressPercent, personalChallenges, oneononeChallenges, progressPercent_circular,
            totalChallenges,winChallenges;

    private TriviaDatabaseAdapter dbAdapter;
    String intuitionPts, totalPts;


    List<FbFriend> invitablefriends;
    JSONObject getinvitableResponse;

    private boolean isSynched ;



    /**
     * The single player API client used for login, device registration and the stats request.
     */
    API_Player aPlayer = new API_Player();

    /**
     * Runs bonusAnimation after a 100 ms delay so the bar and balloon have been laid out and have
     * real widths and screen positions.
     */
    Handler bonusAnimHandler;
    /**
     * A reused two-slot buffer for getLocationOnScreen: index 0 is x and index 1 is y, and
     * bonusAnimation turns it into the balloon's target translation.
     */
    int[] startPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");
        // The SDK is initialised, and the callback manager created, before setContentView inflates
        // the LoginButton, and onActivityResult later passes login results to that manager.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();


        setContentView(R.layout.activity__user_profile);
        aq = new AQuery(this);

        userImage = (ImageView) findViewById(R.id.userProfile_img);
        username_txt = (TextView) findViewById(R.id.userProfilename_txt);
        circularProgress=(ProgressBar)findViewById(R.id.circular_progress);
        horizontalProgress =(ProgressBar)findViewById(R.id.progressBar_horizontal);
        userPts_txt = (TextView)findViewById(R.id.userprofile_pts_txt);
        baloon_txt = (TextView)findViewById(R.id.baloonPts_txt);
        leftMargin_txt = (TextView)findViewById(R.id.profile_leftmargin_txt);
        rightMargin_txt = (TextView)findViewById(R.id.profile_rightmargin_txt);
        oneononePts_txt = (TextView)findViewById(R.id.profile_oneononepts_txt);
        personalPts_txt = (TextView)findViewById(R.id.profile_personalpts_txt);
        profileIntro_txt = (TextView)findViewById(R.id.userProfileloginIntro_txt);
        editProfile_txtbtn = (TextView)findViewById(R.id.UserProfile_Editbtn);
        userPts_lly = (LinearLayout)findViewById(R.id.profilepts_lly);
        isProgress_rly = (RelativeLayout)findViewById(R.id.isprogresscirc_rly);
        isNotProgress_rly = (RelativeLayout)findViewById(R.id.isnotprogresscirc_rly);
        progress_circular_txt = (TextView)findViewById(R.id.progressvalue_txt);
        banner_txt = (TextView)findViewById(R.id.banner_profile);

        invitablefriends = new ArrayList<FbFriend>();
        startPosition = new int[2];
        // Starts at 0 so the setProgress calls below show an empty bar when the stats request
        // fails or returns no score.
        progressPercent = 0;


        fbConnectBtn = (LoginButton) findViewById(R.id.fblogin_button_userprofile);

        fbConnectBtn.setReadPermissions("public_profile");
        fbConnectBtn.setReadPermissions("user_friends");

        fbConnectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dbAdapter = new TriviaDatabaseAdapter(this);

        bonusAnimHandler = new Handler();

        // Mode 0 is MODE_PRIVATE, the same store SyncDB opens by name.
        settings = getSharedPreferences("UserData", 0);
        UserToken = settings.getString("UserToken", null);
        // Turning the circular bar by 270 degrees moves its starting point from the default angle
        // to the top.
        circularProgress.setRotation(270);

        // The banner stays hidden only when RemoveAds is exactly "yes"; a missing key falls back
        // to "no" and shows it.
        if (settings.getString("RemoveAds", "no").equals("yes")) {
            banner_txt.setVisibility(View.GONE);
        } else {
            banner_txt.setVisibility(View.VISIBLE);
        }


        // A stored token is taken to mean the player is logged in, either anonymously or through
        // Facebook. Without one, the guest picture and the logged-out layout are shown.
        if (UserToken != null) {


            try {

                //user is already logged in - check what type of account
                if (settings.getString("UserType", null).equals("anon")) {
                    pictureUrl = "http://api.quizhost.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
                } else {
                    pictureUrl = "http://api.quizhost.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
                }



                // The load is asynchronous: the listener fills in the round avatar and the stored
                // name later. Any exception in building the request is only printed.
                ImageLoader.getInstance().loadImage(pictureUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Bitmap bitmap = RoundImage.GetCroppedImage(loadedImage);
                        username_txt.setText(settings.getString("UserName", null));
                        userImage.setImageDrawable(new RoundImage(bitmap));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A player who already logged in through Facebook gets no connect button; anonymous
            // players keep it so they can link an account.
            if (settings.getString("UserType", null).equals("fb")) {
                fbConnectBtn.setVisibility(View.GONE);
            } else {
                fbConnectBtn.setVisibility(View.VISIBLE);
            }
            // The layout is switched before GetDataForUser so the points row and circular progress
            // are visible when the values are written into them.
            SetlayoutUserLoggedIn();
            GetDataForUser();
            // This must come after GetDataForUser, which is what computes progressPercent from the
            // intuition points.
            horizontalProgress.setProgress(progressPercent);
            horizontalProgress.setVisibility(View.VISIBLE);
        } else {

            fbConnectBtn.setVisibility(View.VISIBLE);
            username_txt.setText("Guest");
            userImage.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.guest_user));
            SetlayoutUserLoggedOut();
        }
        // This listener only records the click in analytics. The login itself is started by the
        // LoginButton and reported to the callback registered below.
        fbConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginClicked));
            }
        });
        // onSuccess, onCancel and onError are called through callbackManager, which
        // onActivityResult feeds, so they depend on that forwarding.
        fbConnectBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Map<String, Object> props = new HashMap<String, Object>();
                props.put("LoginFinished", "success");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
                // The Facebook user id is stored right away, before the Graph request and the
                // server login run.
                AccessToken tokenObj = loginResult.getAccessToken();
                fbToken = tokenObj.getToken();
                fbID = loginResult.getAccessToken().getUserId();
                editor = settings.edit();
                editor.putString("UserFbID", fbID);
                editor.apply();
                fbConnectBtn.setVisibility(View.GONE);

                try {
                    // The picture URL is keyed on the stored UserID, which at this point is still
                    // the value from before the new login is saved further down.
                    url = new URL("http://api.quizhost.example/image/user/" + settings.getString("UserID", null) + "/?width=150");
                    ImageLoader.getInstance().loadImage(url.toString(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            bitmap = RoundImage.GetCroppedImage(loadedImage);
                            username_txt.setText(settings.getString("UserName", null));
                            userImage.setImageDrawable(new RoundImage(bitmap));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }




                // The /me request completes asynchronously, so its writes of UserName and UserFbID
                // can land either before or after the server login below stores fnm + " " + lnm.
                // Whichever write comes last decides the stored name.
                GraphRequest request = GraphRequest.newMeRequest(
                        tokenObj,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                // The callback reads the response's own JSON rather than the
                                // object parameter, and does nothing when that JSON is null.
                                JSONObject fbobject = response.getJSONObject();

                                if (fbobject != null) {
                                    try {
                                        UserName = fbobject.getString("name");
                                        fbID = fbobject.getString("id");
                                        editor = settings.edit();
                                        editor.putString("UserName", UserName);
                                        editor.putString("UserFbID", fbID);
                                        editor.apply();


                                        username_txt.setText(settings.getString("UserName", null));
                                        // This uses the bitmap field, which holds whatever the
                                        // image loader listener has stored by this time.
                                        userImage.setImageDrawable(new RoundImage(bitmap));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                request.executeAsync();
                String localcode;
                localcode = settings.getString("LanguageCode", "en");


                // The login call receives the Facebook id and token, the player item endpoint
                // built from two string resources, an empty string, the stored language code ("en"
                // when none is saved), and the current UserToken. It is called here on the
                // callback thread, and its result is used straight away.
                JSONObject response = aPlayer.Login_POST(fbID, fbToken, getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM), "", localcode,UserToken);
                if (response != null) {


                    try {
                        // Each getString and getJSONObject below throws JSONException when its key
                        // is missing. The catch then skips every later step in this block,
                        // including the preference writes, the table rebuild and the sync.
                        UserToken = response.getString("token");
                        JSONObject data = response.getJSONObject("data");
                        JSONObject stng = data.getJSONObject("stng");
                        JSONObject lng = stng.getJSONObject("lng");
                        // The language returned by the server is applied to this activity's
                        // resources, so later getString lookups in this callback resolve in that
                        // language.
                        setLocale(lng.getString("code"));
                        UserID = data.getString("id");
                        JSONObject dtls = data.getJSONObject("dtls");
                        String fnm = dtls.getString("fnm");
                        String lnm = dtls.getString("lnm");


                        // These writes replace the stored identity with the server's, and UserType
                        // becomes "fb", which hides the connect button on later visits.
                        editor = settings.edit();
                        editor.putString("UserToken", UserToken);
                        editor.putString("UserID", UserID);
                        editor.putString("UserName", fnm + " " + lnm);
                        editor.putString("UserType", "fb");

                        // An absent or JSON-null inv_code is stored as an empty string, so readers
                        // of inviteCode never see the key missing after a login.
                        if (data.has("inv_code") && !data.isNull("inv_code")) {
                            editor.putString("inviteCode", data.getString("inv_code"));
                        } else {
                            editor.putString("inviteCode", "");
                        }

                        editor.putString("LanguageCode", lng.getString("code"));

                        // Resets the istk counter to 0 for the newly logged-in account.
                        editor.putInt("istk", 0);
                        editor.apply();

                        // The category tables are dropped and recreated before SyncDB, so the
                        // categories inserted next start from empty tables rather than mixing with
                        // the previous account's rows.
                        dbAdapter.DeleteTables();
                        dbAdapter.CreateTables();

                        isSynched = settings.getBoolean("isFirstSync", false);
                        FbFriendsWrapper.FetchFriends(activity_UserProfile.this);
                        // SyncDB works on its own background thread and opens the preferences
                        // fresh, so it sees the UserToken that apply() has just written to memory.
                        SyncDB();
                        // The invite event is sent only when was_invited is present and true. A
                        // missing key is checked first, so getBoolean cannot throw here.
                        if (response.has("was_invited") && response.getBoolean("was_invited")) {
                            AppsFlyerLib.trackEvent(activity_UserProfile.this, "FriendJoindViaFbInvite", null);
                            Map<String, Object> mixpanelProps = new HashMap<String, Object>();
                            mixpanelProps.put("friendName", fnm + " " + lnm);
                            mixpanelProps.put("friendId", UserID);

                            MixPanel.getInstance().track(getResources().getString(R.string.eventFriendJoindViaFbInvitation), mixpanelProps);
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // The device registration runs even when parsing the login response failed. It
                    // then sends whatever UserToken holds, which could still be the earlier value.
                    aPlayer.Device_PUT(UserToken, getResources().getString(R.string.API_Player)
                            + getResources().getString(R.string.DEVICE), settings.getString("GoogleToken", null));

                } else {

                    Toast.makeText(activity_UserProfile.this, "Cannot retrieve UserToken from server", Toast.LENGTH_LONG).show();
                }
                // The layout and stats refresh run whether or not the server login worked, so a
                // failed login still shows the logged-in layout.
                SetlayoutUserLoggedIn();

                GetDataForUser();

                horizontalProgress.setProgress(progressPercent);
                // The balloon is moved again after progressPercent has been recomputed, since
                // onWindowFocusChanged only posts it when a token existed.
                bonusAnimHandler.postDelayed(bonusAnimation,100);
            }

            @Override
            public void onCancel() {
                // Cancel and error are both logged under the same analytics event, and only the
                // LoginFinished value tells them apart.
                Map<String, Object> props = new HashMap<String, Object>();
                props.put("LoginFinished", "cancel");
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
                fbConnectBtn.setVisibility(View.VISIBLE);

                // The screen goes back to the guest state only when the stored type is "fb". An
                // anonymous player's profile stays shown, and the null-safe equals also covers
                // players who have no stored type.
                if ("fb".equals(settings.getString("UserType", null))) {
                    //Facebook account was previously used, show the guest state
                    username_txt.setText("Guest");
                    userImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guest_user));
                    SetlayoutUserLoggedOut();
                }

            }

            @Override
            public void onError(FacebookException e) {
                Map<String, Object> props = new HashMap<String, Object>();
                props.put("LoginFinished", "failure");

                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
                fbConnectBtn.setVisibility(View.VISIBLE);

                if ("fb".equals(settings.getString("UserType", null))) {
                    //Facebook account was previously used, show the guest state
                    username_txt.setText("Guest");
                    userImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guest_user));
                    SetlayoutUserLoggedOut();
                }
            }
        });
    }


    /**
     * Downloads every category and stores it in the local database off the main thread. Its result
     * code is 1 when the categories request returned nothing and 0 otherwise.
     */
    private void SyncDB() {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                API_Categories aCategories = new API_Categories();

                SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
                String UserToken = settings.getString("UserToken", null);
                // This reads the token from preferences rather than from the field, so it uses the
                // value saved by the login just before.
                JSONObject response = aCategories.GETCategories(UserToken, getResources().getString(R.string.API_Categories));
                if (response != null) {
                    try {
                        JSONArray categories = response.getJSONArray("data");
                        // Any JSONException in a category's required fields (id, sts, nm, img,
                        // updt.sec) ends the whole loop. Categories already inserted are kept, and
                        // the later ones are skipped.
                        for (int i = 0; i < categories.length(); i++) {
                            ChallengeCategory cat = new ChallengeCategory();
                            JSONObject cate = categories.getJSONObject(i);
                            cat.setCategoryId(cate.getString("id"));
                            // sts comes as a string and is parsed here. A non-numeric value throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            cat.setStatus(Integer.parseInt(cate.getString("sts")));
                            cat.setDefaultName(cate.getString("nm"));
                            cat.setImagePath(cate.getString("img"));
                            JSONObject updt = cate.getJSONObject("updt");
                            cat.setUpdateTime(updt.getString("sec"));
                            // All four language objects are fetched before any name is set, so if
                            // any of es, ru, pt or he is missing, no localized name is set. The
                            // category is still inserted with its default name.
                            try {
                                JSONObject languages = cate.getJSONObject("lng");
                                JSONObject es = languages.getJSONObject("es");
                                JSONObject ru = languages.getJSONObject("ru");
                                JSONObject pt = languages.getJSONObject("pt");
                                JSONObject he = languages.getJSONObject("he");


                                cat.setNameES(es.getString("nm"));
                                cat.setNameRU(ru.getString("nm"));
                                cat.setNamePT(pt.getString("nm"));
                                cat.setNameHE(he.getString("nm"));
                            } catch (JSONException e) {

                            }
                            dbAdapter.InsertNewCategory(cat);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The category request returned null, so there is nothing to insert.
                    return 1;
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer s) {
                // isFirstSync becomes true whatever result doInBackground returned, including 1.
                // This runs on the main thread and uses the activity's settings field.
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isFirstSync", true);
                editor.apply();

            }
        }.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

            // Without this forwarding the LoginButton's result never reaches the FacebookCallback
            // registered in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data);



    }


    public void FinishActivity(View v) {
        finish();
    }

    public void EditProfile(View v) {
        Intent intent = new Intent(this, activity_EditProfile.class);
        startActivity(intent);
    }


    /**
     * Shows the points row, the circular progress and the edit button, and hides the login intro.
     * Values are filled in separately by GetDataForUser.
     */
    public void SetlayoutUserLoggedIn() {
        userPts_lly.setVisibility(View.VISIBLE);
        profileIntro_txt.setVisibility(View.GONE);
        isNotProgress_rly.setVisibility(View.GONE);
        isProgress_rly.setVisibility(View.VISIBLE);
        editProfile_txtbtn.setVisibility(View.VISIBLE);
    }

    /**
     * Besides switching visibility, it resets the shown challenge counts and the horizontal bar to
     * zero, so stats from an earlier account are not left on screen.
     */
    public void SetlayoutUserLoggedOut() {
        userPts_lly.setVisibility(View.GONE);
        profileIntro_txt.setVisibility(View.VISIBLE);
        isNotProgress_rly.setVisibility(View.VISIBLE);
        isProgress_rly.setVisibility(View.GONE);
        oneononePts_txt.setText("0");
        personalPts_txt.setText("0");
        horizontalProgress.setProgress(0);
        editProfile_txtbtn.setVisibility(View.GONE);
    }

    /**
     * Requests the stored UserID's player item with the current UserToken and fills the counters,
     * the win percentage and the intuition percentage. It makes the request on the calling thread.
     * A null response leaves every view and field as it was.
     */
    public void GetDataForUser(){
        JSONObject response = aPlayer.Item_GET(UserToken, getResources().getString(R.string.API_Player) +getResources().getString(R.string.ITEM) ,settings.getString("UserID", null));
        if(response!=null){
            try {
                JSONObject data = response.getJSONObject("data");
                JSONObject scr = data.getJSONObject("scr");
                JSONObject cntr = data.getJSONObject("cntr");
                totalChallenges = cntr.getInt("clng");
                personalChallenges = cntr.getInt("clngp");
                oneononeChallenges = cntr.getInt("clngo");
                winChallenges = cntr.getInt("clngw");

                // With zero challenges the circular bar and its label are left untouched, which
                // also avoids dividing by zero.
                if (totalChallenges != 0) {

                    // Integer division rounds down: 7 wins out of 20 challenges gives 700 / 20 =
                    // 35.
                    progressPercent_circular = (winChallenges * 100) / totalChallenges;
                    circularProgress.setProgress(progressPercent_circular);
                    progress_circular_txt.setText(progressPercent_circular.toString());
                }
                personalPts_txt.setText(personalChallenges.toString());
                oneononePts_txt.setText(oneononeChallenges.toString());

                totalPts = scr.getString("pts");
                intuitionPts = scr.getString("ipts");
                // Intuition points are scaled against 150: 90 points give 9000 / 150 = 60 percent.
                // A non-numeric ipts throws NumberFormatException, and the broad catch then skips
                // the balloon and total points text.
                progressPercent = (Integer.valueOf(intuitionPts) * 100 / 150);

                // The cap keeps the balloon on the bar: 200 points would give 133 percent, which
                // is clamped to 100.
                if(progressPercent > 100)
                    progressPercent = 100;

                baloon_txt.setText(intuitionPts);
                userPts_txt.setText(totalPts);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name is refreshed on every return to the screen, which picks up changes saved by the
        // edit profile screen. "Guest" is shown when no name is stored.
        username_txt.setText(settings.getString("UserName","Guest"));

        try {

            // When no UserType is stored, the equals call throws, the catch swallows it, and no
            // picture is requested, so a guest keeps the drawable set in onCreate.
            if (settings.getString("UserType", null).equals("anon")) {
                pictureUrl = "http://api.quizhost.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
            } else {
                pictureUrl = "http://api.quizhost.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
            }

            ImageLoader.getInstance().loadImage(pictureUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Bitmap bitmap = RoundImage.GetCroppedImage(loadedImage);
                    username_txt.setText(settings.getString("UserName", null));
                    userImage.setImageDrawable(new RoundImage(bitmap));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OpenIntuitoDescription(View v) {
        Intent intent = new Intent(this, activity_Intuito.class);
        startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bar's width is only known after layout, which is why it is read here and not in
        // onCreate. bonusAnimation needs this value.
        progresswidth = horizontalProgress.getWidth();
        horizontalProgress.getLocationOnScreen(startPosition);
        // Only logged-in players have a meaningful progressPercent, so guests never get the
        // balloon moved.
        if(UserToken!=null){
            bonusAnimHandler.postDelayed(bonusAnimation,100);
        }

    }


    // moves the points balloon over the reached position of the horizontal progress bar
    Runnable bonusAnimation = new Runnable() {
        @Override
        public void run() {
            // progresswidth * progressPercent / 100 is computed in integer arithmetic and only
            // then widened to float. For example, a 600 px bar at 60 percent gives 360.
            float exactvalue = progresswidth * progressPercent / 100;
            // The offset is added to the bar's screen location, read afresh on each run.
            horizontalProgress.getLocationOnScreen(startPosition);
            startPosition[0] = startPosition[0] + Math.round(exactvalue);

            // Pulling back a third of the balloon's width lines its pointer up with the bar's
            // filled end. With the bar at x = 40 and a 90 px balloon, the target is 40 + 360 - 30
            // = 370.
            startPosition[0] = startPosition[0] - baloon_txt.getWidth() / 3;
            // The balloon is placed 10 px below the bar's top edge. These screen coordinates are
            // used as translation values, which treats the balloon's untranslated position as the
            // screen origin.
            startPosition[1] = startPosition[1]+10;
            // The 10 ms animation hides the balloon while it moves and shows it again at the end,
            // so it appears directly at the new spot. The canceled and repeat callbacks do
            // nothing.
            baloon_txt.animate().setDuration(10).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    baloon_txt.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    baloon_txt.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

            }).translationX(startPosition[0]).translationY(startPosition[1]);
        }
    };
    /**
     * Builds a Locale from the bare language code and writes it into this activity's resource
     * configuration. It does not recreate the activity, so views that are already showing keep
     * their text.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

}
