package com.zenrerex.trivia.Trivia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import com.facebook.CallbackManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenrerex.trivia.API.API_Categories;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.ChallengeCategory;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.Questions;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_Trivia extends AppCompatActivity {
    Integer nmb_of_quest;
    Integer currentQuestion;
    String challengeID;
    Bitmap bitmap;
    Friend friend;

    boolean isMultiplayer;
    String roundsString;
    SharedPreferences settings;

    JSONObject response;
    URL url;
    Bitmap[] answersImages2;

    ImageView playerImage;
    ImageView player1img;
    ImageView player2img;

    AlertDialog pause_dialog;
    Dialog login_dialog;
    API_Challenge aChallenge = new API_Challenge();
    Boolean isOnResultScreenover = false;

    TriviaDatabaseAdapter dbAdapter;
    List<Questions> questions;
    CallbackManager callbackManager;

    /**
     * Scans every entry for a key equal to the lowercased country code and takes its "nm" value
     * when it is non-empty; a later match overrides an earlier one. mylang is returned unchanged
     * when the array is empty, nothing matches, or any lookup throws, including a throw after a
     * match.
     */
    public String getQuestionLang(String mycountrycode,String mylang,JSONArray lngObject){
        String correctlang ="";
        try {
            if (lngObject.length() != 0) {
                for (int i = 0; lngObject.length() > i; i++) {
                    JSONObject current_lang = lngObject.getJSONObject(i);
                    if(current_lang.has(mycountrycode.toLowerCase())){
                        JSONObject thislang =  current_lang.getJSONObject(mycountrycode.toLowerCase());
                        if (thislang.getString("nm").length() != 0){
                            correctlang= thislang.getString("nm");
                        }

                    }
                }
                if(!correctlang.isEmpty()){
                    mylang = correctlang;
                }

            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }


        return mylang;
    }


    public String getCountryCode(){
        String CountryID="";
        // Falls back to "en" when no LanguageCode has been stored.
        CountryID= settings.getString("LanguageCode", "en");
        return CountryID;
    }

    @Override
    public void onBackPressed() {
        // The unboxed currentQuestion is compared with 4. Start_PUT is sent before Pause_PUT, and
        // both are sent only while isOnResultScreenover is true.
        if (isOnResultScreenover  && currentQuestion != 4){
            aChallenge.Start_PUT(settings.getString("UserToken",null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.START), challengeID);
            aChallenge.Pause_PUT(settings.getString("UserToken",null), getResources().getString(R.string.API_Challenge) + getResources().getString(R.string.PAUSE), challengeID);
        }
        // Runs on every back press, so pause_dialog must already be created. Finishing after
        // starting MainActivity removes this screen from the back stack.
        pause_dialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void CloseDialog (View v){
        login_dialog.dismiss();
    }

    private void SyncDB(){
        FbFriendsWrapper.FetchFriends(this);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                //Updates local db with the categories from the server
                API_Categories aCategories = new API_Categories();
                // This local settings shadows the field, so the task reads preferences itself.
                SharedPreferences settings = getSharedPreferences("UserData", Context.MODE_PRIVATE);
                JSONObject response = aCategories.GETCategories(settings.getString("UserToken",null), getResources().getString(R.string.API_Categories));

                // A null response inserts nothing and leaves the local categories as they are.
                if (response != null) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            ChallengeCategory challengeCategory = new ChallengeCategory();
                            JSONObject category = data.getJSONObject(i);

                            challengeCategory.setCategoryId(category.getString("id"));
                            challengeCategory.setStatus(Integer.parseInt(category.getString("sts")));
                            challengeCategory.setDefaultName(category.getString("nm"));
                            challengeCategory.setImagePath(category.getString("img"));
                            challengeCategory.setUpdateTime(category.getJSONObject("updt").getString("sec"));


                            // img is treated as a path without a scheme, and "http:" is prefixed
                            // to it.
                            String str_url = "http:" + challengeCategory.getImagePath();

                            //saving names in langs
                            try {
                                JSONObject languages = category.getJSONObject("lng");
                                challengeCategory.setNameES(languages.getJSONObject("es").getString("nm"));
                                challengeCategory.setNameRU(languages.getJSONObject("ru").getString("nm"));
                                challengeCategory.setNamePT(languages.getJSONObject("pt").getString("nm"));
                                challengeCategory.setNameHE(languages.getJSONObject("he").getString("nm"));
                            }
                            catch (JSONException e) {
                            }
                            // If the download or decode fails, no blob is set, but the category is
                            // still inserted below.
                            try {
                                Bitmap bitmap = RoundImage.GetCroppedImage(BitmapFactory.decodeStream(new URL(str_url).openConnection().getInputStream()));
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                // PNG is lossless, so the quality argument of 100 has no effect.
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                byte[] bArray = bos.toByteArray();
                                challengeCategory.setBlob(bArray);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            dbAdapter.InsertNewCategory(challengeCategory);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        }.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to the Facebook CallbackManager so its login callbacks fire.
        // callbackManager must be created before any result arrives.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Changes the resource configuration only. Views that are already inflated keep their old
     * strings until they are rebuilt.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    //******************************************************************* AsyncTasks
    public class AsyncGetPlayersPics extends AsyncTask<String, Void, JSONObject> {
        Bitmap bitmap1;
        Bitmap bitmap2;
        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                ImageLoader.getInstance().loadImage("http://api.quizapp.example/image/user/" + settings.getString("UserID",null) + "/?width=150", new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        bitmap1 = RoundImage.GetCroppedImage(loadedImage);
                        player1img.setImageDrawable(new RoundImage(bitmap1));
                        playerImage.setImageDrawable(new RoundImage(bitmap1));
                    }
                });
                if (isMultiplayer) {
                    ImageLoader.getInstance().loadImage(friend.getPictureUrl(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            bitmap2 = RoundImage.GetCroppedImage(loadedImage);
                            player2img.setImageDrawable(new RoundImage(bitmap2));
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }
    }

    /**
     * Loads answer images for currentQuestion, but only if the first one is still missing, and
     * then draws them. Rounds come from roundsString when it is set, otherwise from response's
     * "rounds".
     */
    public class AsyncGetPicsForRoundASAP extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                JSONArray rounds;
                if(roundsString==null) {
                    rounds = response.getJSONArray("rounds");
                }
                else {
                    rounds = new JSONArray(roundsString);
                }

                JSONObject questionobj = rounds.getJSONObject(currentQuestion);
                Bitmap[] firstimages = new Bitmap[nmb_of_quest];
                Questions q = questions.get(currentQuestion);
                if(q.getAnswerImage(0)==null) {
                    // nmb_of_quest images are read from the round's "n" array, so that array needs
                    // at least that many entries.
                    for (int n = 0; n < nmb_of_quest; n++) {
                        URL url2;
                        // A value containing "http" anywhere is used as-is. Otherwise "http:" is
                        // prefixed.
                        if (questionobj.getJSONArray("n").getJSONObject(n).getString("img").contains("http"))
                            url2 = new URL(questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        else
                            url2 = new URL("http:" + questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at half width and half height, a quarter of the pixels. For
                        // example, 800x600 becomes 400x300.
                        options.inSampleSize = 2;


                        // decodeStream gives null for data it cannot decode, which leaves a null
                        // entry in the array.
                        firstimages[n] = BitmapFactory.decodeStream(url2.openConnection().getInputStream(), null, options);
                    }
                    q.setAnswerImages(firstimages);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            DrawQuestionImages(currentQuestion);
        }
    }

    /**
     * Prefetches the next question's images without drawing them. On the last round the index is
     * out of range, so the exception is caught and nothing is loaded.
     */
    public class AsyncGetPicsForRound extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                JSONArray rounds;
                if(roundsString==null) {
                    rounds = response.getJSONArray("rounds");
                }
                else {
                    rounds = new JSONArray(roundsString);
                }

                JSONObject questionobj = rounds.getJSONObject(currentQuestion+1);
                Bitmap[] firstimages = new Bitmap[nmb_of_quest];
                Questions q = questions.get(currentQuestion+1);
                if(q.getAnswerImage(0)==null) {
                    for (int n = 0; n < nmb_of_quest; n++) {
                        URL url2;
                        if (questionobj.getJSONArray("n").getJSONObject(n).getString("img").contains("http"))
                            url2 = new URL(questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        else
                            url2 = new URL("http:" + questionobj.getJSONArray("n").getJSONObject(n).getString("img"));

                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;

                        firstimages[n] = BitmapFactory.decodeStream(url2.openConnection().getInputStream(), null, options);
                    }
                    q.setAnswerImages(firstimages);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Loads images for every round and overwrites any that are already set. p advances with i, so
     * question p pairs with round i.
     */
    public class AsyncGetPics extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                JSONArray rounds;
                int p = 0;
                if(roundsString==null) {
                    rounds = response.getJSONArray("rounds");
                }
                else {
                    rounds = new JSONArray(roundsString);
                }
                for (int i = 0; i < rounds.length(); i++){
                    // A new array is made for each round so that every question keeps its own
                    // images.
                    answersImages2 = new Bitmap[nmb_of_quest];
                    Questions q = questions.get(p);
                    JSONObject questionobj= rounds.getJSONObject(i);
                    for (int n = 0;n<nmb_of_quest;n++){
                        if(questionobj.getJSONArray("n").getJSONObject(n).getString("img").contains("http"))
                            url = new URL(questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        else
                            url = new URL("http:"+questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        answersImages2[n] = BitmapFactory.decodeStream(url.openConnection().getInputStream(), null, options);
                    }
                    q.setAnswerImages( answersImages2);

                    p++;

                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            DrawQuestionImages(currentQuestion);

        }
    }

    /**
     * Unlike the ASAP task, this always reloads the current question's images, even if they are
     * already set.
     */
    public class AsyncGetFirstPics extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {

            try {

                JSONArray rounds;
                if(roundsString==null) {
                    rounds = response.getJSONArray("rounds");
                }
                else {
                    rounds = new JSONArray(roundsString);
                }

                JSONObject questionobj= rounds.getJSONObject(currentQuestion);
                Bitmap[] firstimages = new Bitmap[nmb_of_quest];
                Questions q = questions.get(currentQuestion);

                for (int n = 0;n<nmb_of_quest;n++){
                    URL url2;
                    if(questionobj.getJSONArray("n").getJSONObject(n).getString("img").contains("http"))
                        url2= new URL(questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                    else
                        url2= new URL("http:"+questionobj.getJSONArray("n").getJSONObject(n).getString("img"));
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    firstimages[n] = BitmapFactory.decodeStream(url2.openConnection().getInputStream(), null, options);
                }
                q.setAnswerImages( firstimages);

            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            DrawQuestionImages(currentQuestion);
        }
    }


}
