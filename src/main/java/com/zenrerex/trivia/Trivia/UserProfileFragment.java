/*
 * Shows the player's profile screen (avatar, name, points, challenge counts and two progress bars)
 * and offers a Facebook login button to guests and anonymous players. onCreateView reads the
 * "UserData" preferences. With a stored UserToken it loads the picture, switches to the logged-in
 * layout, fetches counters through GetDataForUser and schedules bonusAnimation; otherwise it shows
 * a guest layout. A successful Facebook login sends the token to the player API, stores the
 * returned token, id, name, type and language, rebuilds the local tables and resyncs categories
 * through SyncDB, then refreshes the layout the same way. Login results reach the callback only
 * because onActivityResult forwards them to callbackManager.
 */
package com.zenrerex.trivia.Trivia;

import android.animation.Animator;
import android.app.Fragment;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class UserProfileFragment extends Fragment {

    View view;
    API_Player aPlayer = new API_Player();
    TextView profileIntro_txt,editProfile_txtbtn,oneononePts_txt,personalPts_txt;
    LinearLayout userPts_lly;
    ImageView userImage;
    /**
     * UserToken starts as the stored token (null for a guest), is replaced by the token from a
     * successful login, and is sent with Item_GET and as the last argument of Login_POST.
     */
    String UserToken,UserID,UserName,totalPts;

    private TriviaDatabaseAdapter dbAdapter;
    CallbackManager callbackManager;
    LoginButton fbConnectBtn;
    String pictureUrl;
    URL url;
    Bitmap bitmap;
    TextView username_txt,userPts_txt;
    List <FbFriend> invitablefriends;
    JSONObject getinvitableResponse;
    AQuery aq;
    String fbToken,fbID;
    /**
     * Preferences shared by every method here; the keys read include UserToken, UserID, UserName,
     * UserType ("fb" or "anon"), LanguageCode, RemoveAds and GoogleToken.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    RelativeLayout isNotProgress_rly,isProgress_rly;

    ProgressBar circularProgress,horizontalProgress;
    TextView progress_circular_txt,baloon_txt,leftMargin_txt,rightMargin_txt,banner_txt;
    String intuitionPts;
    /**
     * progressPercent is intuition points as a percentage of 150, clamped to 100. It starts at 0,
     * is set by GetDataForUser, and is read afterwards by the horizontal bar and bonusAnimation.
     */
    Integer progresswidth,progressPercent_circular,progressPercent,totalChallenges,personalChallenges,oneononeChallenges,winChallenges;
    Handler bonusAnimHandler;
    /**
     * Two-element buffer filled by getLocationOnScreen (x at index 0, y at index 1) and then
     * shifted in place into the balloon's target position.
     */
    int [] startPosition;
    private boolean isSynched;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // إضافة خط مخصص للتطبيق
        TypefaceUtil.overrideFont(getActivity(), "SERIF", "fonts/Ubuntu-R.ttf");

        // The SDK is initialized before the layout is inflated, because that layout contains a
        // Facebook LoginButton. The callbackManager created next collects the login results that
        // onActivityResult hands over.
        FacebookSdk.sdkInitialize(getActivity());
        callbackManager = CallbackManager.Factory.create();

        view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        aq=new AQuery(getActivity());

        userImage= (ImageView) view.findViewById(R.id.userProfile_img);

        username_txt = (TextView) view.findViewById(R.id.userProfilename_txt);
        circularProgress = (ProgressBar) view.findViewById(R.id.circular_progress);
        horizontalProgress = (ProgressBar) view.findViewById(R.id.progressBar_horizontal);
        userPts_txt = (TextView) view.findViewById(R.id.userprofile_pts_txt);
        baloon_txt = (TextView) view.findViewById(R.id.baloonPts_txt);
        leftMargin_txt = (TextView) view.findViewById(R.id.profile_leftmargin_txt);
        rightMargin_txt = (TextView) view.findViewById(R.id.profile_rightmargin_txt);
        oneononePts_txt = (TextView) view.findViewById(R.id.profile_oneononepts_txt);
        personalPts_txt = (TextView) view.findViewById(R.id.profile_personalpts_txt);
        profileIntro_txt = (TextView) view.findViewById(R.id.userProfileloginIntro_txt);
        editProfile_txtbtn = (TextView) view.findViewById(R.id.UserProfile_Editbtn);
        userPts_lly = (LinearLayout) view.findViewById(R.id.profilepts_lly);

        isProgress_rly = (RelativeLayout) view.findViewById(R.id.isprogresscirc_rly);
        isNotProgress_rly = (RelativeLayout) view.findViewById(R.id.isnotprogresscirc_rly);
        progress_circular_txt = (TextView) view.findViewById(R.id.progressvalue_txt);
        banner_txt = (TextView) view.findViewById(R.id.banner_profile);

        invitablefriends=new ArrayList<FbFriend>();

        startPosition=new int[2];
        // A zero start leaves the horizontal bar empty when no user data has been loaded.
        progressPercent=0;

        fbConnectBtn = (LoginButton) view.findViewById(R.id.fblogin_button_userprofile);
        fbConnectBtn.setReadPermissions("public_profile");
        fbConnectBtn.setReadPermissions("user_friends");
        // Clears the login button's built-in compound drawables, so only its text shows.
        fbConnectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        dbAdapter = new TriviaDatabaseAdapter(getActivity());

        bonusAnimHandler = new Handler();
        settings =getActivity().getSharedPreferences("UserData",Context.MODE_PRIVATE);
        UserToken = settings.getString("UserToken",null);
        circularProgress.setRotation(270);

        // اذا كان المستخدم قد ألغى الاعلانات
        if(settings.getString("RemoveAds","no").equals("yes")) {
            banner_txt.setVisibility(View.GONE);
        }else {
            banner_txt.setVisibility(View.VISIBLE);
        }

        //Intuito info click handler
        view.findViewById(R.id.intuitodesc_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(getActivity(), activity_Intuito.class);
                startActivity(myIntent);
            }
        });

        //Edit profile click handler
        editProfile_txtbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent myIntent = new Intent(getActivity(), activity_EditProfile.class);
                startActivity(myIntent);
            }
        });

        // Any stored token counts as logged in, whether the account type is "anon" or "fb".
        if(UserToken!=null)
        {
            try {

                // The picture URL is built from the stored UserID at width 150. The image arrives
                // asynchronously, and its listener also refreshes the name from preferences. If
                // UserType is missing, equals throws, the catch absorbs it, and no picture load
                // starts.
                if (settings.getString("UserType", null).equals("anon"))
                    pictureUrl = "http://api.quizapp.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
                else
                    pictureUrl = "http://api.quizapp.example/image/user/" + settings.getString("UserID", null) + "/?width=150";

                ImageLoader.getInstance().loadImage(pictureUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Bitmap bitmap = RoundImage.GetCroppedImage(loadedImage);
                        username_txt.setText(settings.getString("UserName", null));
                        userImage.setImageDrawable(new RoundImage(bitmap));
                    }
                });
            }
            catch(Exception e){
                e.printStackTrace();
            }

            // Facebook accounts have no use for the connect button; every other account type keeps
            // it so the player can link Facebook.
            if(settings.getString("UserType",null).equals("fb") )

                fbConnectBtn.setVisibility(View.GONE);
            else
                fbConnectBtn.setVisibility(View.VISIBLE);

            //Set relevant layout for loggedin user
            SetlayoutUserLoggedIn();
            // GetDataForUser must run before the next line, because it computes progressPercent.
            // bonusAnimation is posted 100 ms later and reads the bar's width and screen position
            // when it runs.
            GetDataForUser();
            horizontalProgress.setProgress(progressPercent);
            horizontalProgress.setVisibility(View.VISIBLE);
            bonusAnimHandler.postDelayed(bonusAnimation,100);

        }
        else {
            //Set relevant layout for logged out user

            fbConnectBtn.setVisibility(View.VISIBLE);

            // A guest gets a fixed name and the bundled guest drawable instead of a server
            // picture.
            username_txt.setText("Guest");
            userImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guest_user));

            SetlayoutUserLoggedOut();
        }

        fbConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This click listener only records the event; the login flow itself is driven by
                // the LoginButton and the callback registered below.
                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginClicked));

            }

        });

        fbConnectBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                Map<String, Object> props = new HashMap<>();
                props.put("LoginFinished", "success");

                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);

                final AccessToken tokenObj = loginResult.getAccessToken();
                // fbToken and fbID come from the access token, and these are the values Login_POST
                // sends further down.
                fbToken = tokenObj.getToken();

                fbID = loginResult.getAccessToken().getUserId();

                // The Facebook id is saved at once, before the server login has finished.
                editor = settings.edit();
                editor.putString("UserFbID", fbID);
                editor.apply();

                //Make fb connect button visibility GONE
                fbConnectBtn.setVisibility(View.GONE);

                //Display user's profile pic
                try {
                    // The URL uses the UserID stored before this login; the server response saved
                    // further down has not yet been written when the URL is built.
                    url = new URL("http://api.quizapp.example/image/user/" + settings.getString("UserID", null) + "/?width=150");

                    ImageLoader.getInstance().loadImage(url.toString(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The result is stored in the field bitmap, not a local, so the Graph
                            // callback below can reuse it.
                            bitmap = RoundImage.GetCroppedImage(loadedImage);

                            username_txt.setText(settings.getString("UserName", null));
                            userImage.setImageDrawable(new RoundImage(bitmap));
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

                //Get user's details
                GraphRequest request = GraphRequest.newMeRequest(
                        tokenObj,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                // The response's own JSON object is used. When the request fails
                                // it is null and the block is skipped, leaving the name unchanged.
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
                                        // Uses the bitmap field set when the picture load above
                                        // completes. Until then, or if it failed, the field holds an
                                        // earlier bitmap or null.
                                        userImage.setImageDrawable(new RoundImage(bitmap));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });

                // The request runs asynchronously. Its UserName write can land before or after the
                // one from the server login below, and whichever is applied last wins.
                request.executeAsync();

                //Get user's id and token and set (logged in) status

                String localcode = settings.getString("LanguageCode","en");

                // login
                JSONObject response=aPlayer.Login_POST(fbID,fbToken,getResources().getString(R.string.API_Player)+getResources().getString(R.string.ITEM),"",localcode,UserToken);



                if (response != null) {

                    try {

                        // Each getJSONObject or getString throws on a missing key. That skips
                        // every later step in this try, including the preference writes and the
                        // table rebuild, but Device_PUT below still runs with whatever UserToken
                        // holds by then.
                        UserToken = response.getString("token");

                        JSONObject data = response.getJSONObject("data");
                        JSONObject stng = data.getJSONObject("stng");
                        JSONObject lng = stng.getJSONObject("lng");

                        // The server's language code is applied to the resources before it is
                        // saved under LanguageCode.
                        setLocale(lng.getString("code"));

                        UserID = data.getString("id");

                        JSONObject dtls = data.getJSONObject("dtls");
                        String  fnm = dtls.getString("fnm");
                        String  lnm = dtls.getString("lnm");

                        editor=settings.edit();
                        editor.putString("UserToken",UserToken);
                        editor.putString("UserID",UserID);
                        // The stored name is fnm and lnm joined by one space. Once this is
                        // applied, UserType becomes "fb", which SetlayoutUserLoggedIn and the
                        // cancel and error handlers test for.
                        editor.putString("UserName",fnm+" "+lnm);
                        editor.putString("UserType","fb");
                        // Both an absent key and a JSON null store an empty invite code.
                        if(data.has("inv_code") && (!data.isNull("inv_code"))) {
                            editor.putString("inviteCode", data.getString("inv_code"));
                        }else {
                            editor.putString("inviteCode", "");
                        }
                        editor.putString("LanguageCode", lng.getString("code"));
                        editor.putInt("istk", 0);
                        editor.apply();
                        //delete and create sql-lite tables for the new account
                        dbAdapter.DeleteTables();
                        dbAdapter.CreateTables();
                        isSynched = settings.getBoolean("isFirstSync",false);
                        FbFriendsWrapper.FetchFriends(getActivity());
                        SyncDB();

                        //Track friend joined

                        if(response.has("was_invited") && (response.getBoolean("was_invited"))) {
                            AppsFlyerLib.trackEvent(getActivity(), "FriendJoindViaFbInvite", null);

                            //Mix panel tracking

                            Map<String, Object> mixpanelProps = new HashMap<>();
                            mixpanelProps.put("friendName", fnm+" "+lnm);
                            mixpanelProps.put("friendId", UserID);

                            MixPanel.getInstance().track(getResources().getString(R.string.eventFriendJoindViaFbInvitation), mixpanelProps);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //Send google token
                    aPlayer.Device_PUT(UserToken, getResources().getString(R.string.API_Player) + getResources().getString(R.string.DEVICE), settings.getString("GoogleToken", null));

                }

                else{
                    // Even after this toast the logged-in layout and data fetch below still run,
                    // using the old UserToken.
                    Toast.makeText(getActivity(),"Cannot retrieve UserToken from server",Toast.LENGTH_LONG).show();
                }

                //Set relevant layout for loggedin user
                SetlayoutUserLoggedIn();
                //Get data for user
                GetDataForUser();


                // Set only after GetDataForUser has recomputed progressPercent; bonusAnimation
                // reads it 100 ms later.
                horizontalProgress.setProgress(progressPercent);
                bonusAnimHandler.postDelayed(bonusAnimation, 100);



            }

            @Override
            public void onCancel() {

                Map<String, Object> props = new HashMap<>();
                props.put("LoginFinished", "cancel");

                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);

                fbConnectBtn.setVisibility(View.VISIBLE);

                // Only a stored "fb" account falls back to the guest view. An "anon" player keeps
                // the logged-in layout, and a guest already shows it. The "fb".equals form
                // tolerates a missing UserType.
                if ("fb".equals(settings.getString("UserType", null))) {

                    username_txt.setText("Guest");
                    userImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guest_user));

                    SetlayoutUserLoggedOut();
                }

            }

            @Override
            public void onError(FacebookException exception) {

                Map<String, Object> props = new HashMap<>();
                props.put("LoginFinished", "failure");

                MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);

                fbConnectBtn.setVisibility(View.VISIBLE);

                if ("fb".equals(settings.getString("UserType", null))) {

                    username_txt.setText("Guest");
                    userImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.guest_user));

                    SetlayoutUserLoggedOut();
                }

            }

        });


        //Track
        MixPanel.getInstance().track(getResources().getString(R.string.eventViewProfileScreen));

        return view;
    }

    /**
     * Downloads all categories in the background and inserts each into the local database. It is
     * called right after the tables are recreated, so the inserts fill empty tables.
     */
    private void SyncDB() {

        new AsyncTask<Void,Void,Integer>(){
            @Override
            protected Integer doInBackground(Void... Params) {

                // status ends as 0 when the server answered and 1 when it returned null, even if
                // parsing later fails.
                Integer status=1;

                API_Categories aCategories=new API_Categories();
                JSONObject catsresponse = aCategories.GETCategories(
                        getActivity().getSharedPreferences("UserData", Context.MODE_PRIVATE).getString("UserToken",null),
                        getResources().getString(R.string.API_Categories));

                status=0;

                if (catsresponse!= null) {
                    try {

                        JSONArray dataarray = catsresponse.getJSONArray("data");
                        JSONObject category;
                        for (int i = 0; i < dataarray.length(); i++) {
                            ChallengeCategory newCategory=new ChallengeCategory();
                            category = dataarray.getJSONObject(i);
                            newCategory.setCategoryId(category.getString("id"));
                            // sts arrives as a string and is parsed to an int; "updt.sec" below is
                            // kept as a string.
                            newCategory.setStatus(Integer.parseInt(category.getString("sts")));
                            newCategory.setDefaultName(category.getString("nm"));
                            newCategory.setImagePath(category.getString("img"));

                            JSONObject updt= category.getJSONObject("updt");

                            newCategory.setUpdateTime(updt.getString("sec"));

                            // Translated names are optional. A missing language object stops the
                            // setters at that point, the ones before it stay set, and the category
                            // is still inserted.
                            try{
                                JSONObject languages= category.getJSONObject("lng");
                                newCategory.setNameES(languages.getJSONObject("es").getString("nm"));
                                newCategory.setNameRU(languages.getJSONObject("ru").getString("nm"));
                                newCategory.setNamePT(languages.getJSONObject("pt").getString("nm"));
                                newCategory.setNameHE(languages.getJSONObject("he").getString("nm"));
                            }catch (JSONException e){

                            }
                            // One insert per array element, so a category that appears twice in
                            // the response is inserted twice.
                            dbAdapter.InsertNewCategory(newCategory);

                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    status=1;
                }

                return status;
            }
            // This runs on the main thread after doInBackground and sets isFirstSync to true; the
            // status value is not consulted.
            protected void onPostExecute(Integer status){

                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("isFirstSync", true);
                editor.apply();
            }

        }.execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Without this forwarding, the LoginButton's onSuccess, onCancel and onError callbacks
        // would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Shows the points row and the circular progress block and hides the login intro. The edit
     * button becomes INVISIBLE, keeping its space, for any type other than "fb".
     */
    public void SetlayoutUserLoggedIn(){

        userPts_lly.setVisibility(View.VISIBLE);
        profileIntro_txt.setVisibility(View.GONE);
        isNotProgress_rly.setVisibility(View.GONE);
        isProgress_rly.setVisibility(View.VISIBLE);

        if("fb".equals(settings.getString("UserType",null)) )
            editProfile_txtbtn.setVisibility(View.VISIBLE);
        else
            editProfile_txtbtn.setVisibility(View.INVISIBLE);

    }

    /**
     * Reverses the logged-in layout and resets the counters to "0" and the bar to 0. The edit
     * button is left visible.
     */
    public void SetlayoutUserLoggedOut(){

        userPts_lly.setVisibility(View.GONE);
        profileIntro_txt.setVisibility(View.VISIBLE);
        isNotProgress_rly.setVisibility(View.VISIBLE);
        isProgress_rly.setVisibility(View.GONE);

        oneononePts_txt.setText("0");
        personalPts_txt.setText("0");
        horizontalProgress.setProgress(0);

        editProfile_txtbtn.setVisibility(View.VISIBLE);

    }

    /**
     * Fetches the player's item through Item_GET and fills the counters, circular win rate, points
     * and progressPercent. The request runs synchronously on the caller's thread.
     */
    public void GetDataForUser(){

    //Get item data for user
    JSONObject response = aPlayer.Item_GET(UserToken,getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM), settings.getString("UserID", null));

    if (response != null) {

        try {

            //data
            JSONObject data = response.getJSONObject("data");

            //scr
            JSONObject scr = data.getJSONObject("scr");

            //cntr
            JSONObject cntr = data.getJSONObject("cntr");

            totalChallenges = cntr.getInt("clng");
            personalChallenges = cntr.getInt("clngp");
            oneononeChallenges = cntr.getInt("clngo");
            winChallenges = cntr.getInt("clngw");

            // The win rate is integer percent, for example 7 wins of 20 gives 700 / 20 = 35. With
            // zero challenges the division is skipped and the circular bar keeps its previous
            // value.
            if (totalChallenges != 0) {
                progressPercent_circular = (winChallenges * 100) / totalChallenges;
                circularProgress.setProgress(progressPercent_circular);
                progress_circular_txt.setText(progressPercent_circular.toString());
            }


            personalPts_txt.setText(personalChallenges.toString());
            oneononePts_txt.setText(oneononeChallenges.toString());

            totalPts = scr.getString("pts");

            intuitionPts = scr.getString("ipts");
            // Integer arithmetic; for example ipts "90" gives 9000 / 150 = 60. A non-numeric ipts
            // throws, the catch below absorbs it, and the balloon and total points text stay
            // unchanged.
            progressPercent = (Integer.valueOf(intuitionPts) * 100) / 150;

            // Values past 150 points, such as 200 giving 133, are capped at a full bar.
            if (progressPercent > 100)
                progressPercent = 100;

            baloon_txt.setText(intuitionPts);
            userPts_txt.setText(totalPts);

        }

        catch (Exception e) {
            e.printStackTrace();
        }

    }
}

    /**
     * Every time the fragment resumes, the name and picture are refreshed from preferences, so
     * edits made in other screens show up. A guest with no UserType throws on equals, and the
     * catch keeps the guest image.
     */
    @Override
    public void onResume() {


        super.onResume();

        username_txt.setText(settings.getString("UserName","Guest"));

        try {

            //GET User's image from api
            if (settings.getString("UserType", null).equals("anon"))
                pictureUrl = "http://api.quizapp.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
            else
                pictureUrl = "http://api.quizapp.example/image/user/" + settings.getString("UserID", null) + "/?width=150";

            ImageLoader.getInstance().loadImage(pictureUrl, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Bitmap bitmap = RoundImage.GetCroppedImage(loadedImage);
                    username_txt.setText(settings.getString("UserName", null));
                    userImage.setImageDrawable(new RoundImage(bitmap));

                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }




    }

    // Moves the points balloon above the current position of the horizontal progress bar
    Runnable bonusAnimation = new Runnable() {
        public void run() {

            // progresswidth * progressPercent is integer multiplication and division before it
            // becomes a float. For example, width 599 at 33% gives 19767 / 100 = 197.
            progresswidth=horizontalProgress.getWidth();
            horizontalProgress.getLocationOnScreen(startPosition);
            float exactvalue=(progresswidth*progressPercent)/100;
            startPosition[0] = startPosition[0] + Math.round(exactvalue);
            // Shifting left by a third of the balloon's width means a 90-pixel balloon moves 30
            // pixels left of the progress point.
            startPosition[0]=startPosition[0]-baloon_txt.getWidth()/3;

            // The y value is the bar's top on screen plus 10 pixels.
            startPosition[1]=startPosition[1]+10;
            // The 10 ms animation hides the balloon when it starts and shows it when it ends, so
            // the balloon effectively jumps to the computed translation.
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

    // Set Language

    public void setLocale(String lang) {
        // The new locale changes later resource lookups through this Resources object; views that
        // are already inflated keep their current text.
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }



}
