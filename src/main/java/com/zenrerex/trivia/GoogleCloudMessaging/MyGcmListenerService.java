/*
 * Receives push messages and turns each one into a system notification that opens a screen chosen
 * from the message's type, object and opponent fields. It also refreshes the locally stored news
 * feed against the server in the background. onMessageReceived first creates the database adapter
 * and loads the preferences, because the background task started by GetApiFeeds reads both. That
 * task fetches feeds; ParseResult then fills apiFeeds and time_now, and SyncFeeds reconciles them
 * with the database rows, deleting outdated copies both locally and on the server and inserting
 * new items. The notification is built on the calling thread without waiting for the sync to
 * finish.
 */
package com.zenrerex.trivia.GoogleCloudMessaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.google.android.gms.gcm.GcmListenerService;
import com.zenrerex.trivia.API.API_Challenge;
import com.zenrerex.trivia.API.API_Feed;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.Feed.FeedItem;
import com.zenrerex.trivia.MainActivity.MainActivity;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Trivia.activity_AcceptChallenges;
import com.zenrerex.trivia.Trivia.activity_ChallengeFriends;
import com.zenrerex.trivia.Utils.ChallengeObject;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Notification id and PendingIntent request code. It is overwritten with the current time for
     * every notification, so later notifications do not replace earlier ones.
     */
    Integer id = 0;
    /**
     * Recreated on every message before GetApiFeeds runs, since SyncFeeds, RemoveFeedItem and
     * CacheChallenge all use it from the background thread.
     */
    TriviaDatabaseAdapter dbAdapter;
    /**
     * The "UserData" preferences, which supply the token, user id, language and last feed id. They
     * must be loaded before GetApiFeeds starts.
     */
    SharedPreferences settings;
    AsyncTask getFeedsAsyncTask;

    /**
     * Filled by ParseResult and read by SyncFeeds. It is cleared at the start of each parse, so it
     * only ever holds the items from the latest response.
     */
    List<FeedItem> apiFeeds = new ArrayList<>();
    /**
     * Replaced by the database contents on each sync, then kept in step with the inserts and
     * deletes that SyncFeeds performs.
     */
    List<FeedItem> existingFeeds = new ArrayList<>();

    /**
     * Server time from the latest feed response, used by SyncFeeds to recompute the relative time
     * of stored items.
     */
    String time_now;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        dbAdapter = new TriviaDatabaseAdapter(this);

        settings = getSharedPreferences("UserData", MODE_PRIVATE);

        // Starts the feed refresh asynchronously, so everything below runs while the download is
        // still in progress.
        GetApiFeeds();

        String title = data.getString("title");
        String message = data.getString("message");

        // setting notifications language based on user app language
        String appLanguage = settings.getString("LanguageCode", "en");
        // Switches the service's resource configuration so that resource strings resolve in the
        // user's language. The title and message themselves come from the push data unchanged.
        setLocale(appLanguage);

        // global settings for push notifications language
        SharedPreferences.Editor editor = settings.edit();
        // Writes back the value just read. When the key was missing, this stores the default "en",
        // so the key exists after the first message.
        editor.putString("LanguageCode", appLanguage);
        editor.apply();

        try{

            // A missing "type", "object" or "opponent" field yields null, and the equals call then
            // throws. The outer catch logs it, and no notification is shown.
            String type = data.getString("type");
            if (type.equals("direct")) {

                String object = data.getString("object");

                if(object.equals("challenge")){

                    String opponent = data.getString("opponent");

                    // A random opponent leads to the friend-selection screen with only the
                    // category. Any other value is treated as a specific opponent's id.
                    if(opponent.equals("random")){
                        Intent notificationIntent = new Intent(this, activity_ChallengeFriends.class);
                        notificationIntent.putExtra("FromNotif", "notif");
                        notificationIntent.putExtra("categoryid", data.getString("category"));
                        Date d = new Date();
                        // The cast keeps the low 32 bits of the millisecond time, so the id can be
                        // negative. Two messages in the same millisecond would share an id.
                        id = (int)d.getTime();

                        // FLAG_ONE_SHOT lets the intent be sent only once. The time-based request
                        // code keeps this PendingIntent separate from those of earlier
                        // notifications.
                        PendingIntent contentIntent = PendingIntent.getActivity(this, id,
                                notificationIntent,
                                PendingIntent.FLAG_ONE_SHOT);
                        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(getNotificationIcon())
                                .setContentTitle(title)
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(contentIntent);

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        notificationManager.notify(id, notificationBuilder.build());

                    }else{

                        // Builds the opponent from the push fields: the id doubles as part of the
                        // picture URL, and the name is first name, a space, then last name.
                        Friend selectedFriend = new Friend();
                        selectedFriend.setId(data.getString("opponent"));
                        selectedFriend.setPictureUrl("http://api.quizapp.example/image/user/" + data.getString("opponent") + "/?width=100");
                        selectedFriend.setName(data.getString("opponent_fnm") + " " + data.getString("opponent_lnm"));
                        selectedFriend.setType("inner");
                        selectedFriend.setIsRandom(false);

                        Intent notificationIntent = new Intent(this, activity_AcceptChallenges.class);
                        notificationIntent.putExtra("level", "easy");
                        notificationIntent.putExtra("selectedFriend", selectedFriend);
                        notificationIntent.putExtra("UsersPool", "community");

                        // Category is optional here, unlike the random branch, which always copies
                        // it even when it is null.
                        if(data.containsKey("category")){
                            notificationIntent.putExtra("categoryid", data.getString("category"));
                        }

                        Date d = new Date();
                        id = (int)d.getTime();

                        PendingIntent contentIntent = PendingIntent.getActivity(this, id,
                                notificationIntent,
                                PendingIntent.FLAG_ONE_SHOT);
                        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                .setSmallIcon(getNotificationIcon())
                                .setContentTitle(title)
                                .setContentText(message)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(contentIntent);

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        notificationManager.notify(id, notificationBuilder.build());

                    }
                }else if(object.equals("results")){

                    // Results open the main screen, which receives the challenge id under
                    // "ChallengeIDnotif".
                    Intent notificationIntent = new Intent(this, MainActivity.class);
                    String challid = data.getString("id");
                    notificationIntent.putExtra("NotifResults", "results");
                    notificationIntent.putExtra("ChallengeIDnotif", challid);
                    Date d = new Date();
                    id = (int)d.getTime();
                    PendingIntent contentIntent = PendingIntent.getActivity(this, id,
                            notificationIntent,
                            PendingIntent.FLAG_ONE_SHOT);
                    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                            .setSmallIcon(getNotificationIcon())
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(contentIntent);

                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    notificationManager.notify(id, notificationBuilder.build());
                }

            }else if(type.equals("feed")){

                String ref = data.getString("ref");

                // Feed pushes pass the "ref" value to the main screen. Types other than "direct"
                // and "feed" show nothing.
                Intent notificationIntent = new Intent(this, MainActivity.class);
                notificationIntent.putExtra("Ref", ref);
                Date d = new Date();
                id = (int)d.getTime();
                PendingIntent contentIntent = PendingIntent.getActivity(this, id,
                        notificationIntent,
                        PendingIntent.FLAG_ONE_SHOT);
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(contentIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.notify(id, notificationBuilder.build());

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Runs the fetch, ParseResult and SyncFeeds one after another on a background thread. The task
     * reference is kept in getFeedsAsyncTask, and its integer result is 1 when a response arrived,
     * otherwise 0.
     */
    private void GetApiFeeds(){

        getFeedsAsyncTask = new AsyncTask<String, Void, Integer>(){

            @Override
            protected Integer doInBackground(String... params) {

                int result = 0;
                JSONObject feedResponse;
                API_Feed aFeed = new API_Feed();

                // Without a stored lastFeedId, the shorter GETFeeds call is used. Otherwise the id
                // is passed as an extra argument.
                if(settings.getString("lastFeedId", "").equals("")){
                    feedResponse = aFeed.GETFeeds(settings.getString("UserToken", null), MyGcmListenerService.this.getResources().getString(R.string.API_Feed), "0", "news");
                }else{
                    feedResponse = aFeed.GETFeeds(settings.getString("UserToken", null), MyGcmListenerService.this.getResources().getString(R.string.API_Feed), "0", "news", settings.getString("lastFeedId", ""));
                }

                // A null response skips both parsing and syncing, leaving the database untouched.
                if(feedResponse != null){
                    ParseResult(feedResponse.toString());
                    SyncFeeds();
                    result = 1;
                }

                return result;
            }


        }.execute();

    }

    /**
     * Converts the response into FeedItems in apiFeeds. Hidden items, items older than fourteen
     * days, items with an unparseable date and blocked code 11 items are left out. A JSONException
     * outside the inner try blocks stops the loop but keeps the items already added.
     */
    private void ParseResult(String result){

        try {

            apiFeeds.clear();

            Boolean erroFound = false;

            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.getJSONObject("data");
            time_now = data.getString("time_now");
            JSONArray results = data.getJSONArray("results");

            for (int i = 0; i < results.length(); i++){

                // Stays 0 when the item has no data.exr_d.push.ref path, because the inner catch
                // swallows that failure.
                Integer ref = 0;

                JSONObject introObject = results.optJSONObject(i);

                // check if is hidden
                if(!introObject.optString("is_hidden").equals("1")){

                    JSONObject objectData = introObject.getJSONObject("data");

                    try{
                        JSONObject exrOD = objectData.getJSONObject("exr_d");
                        JSONObject push = exrOD.getJSONObject("push");
                        ref = push.getInt("ref");
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    JSONObject actor = objectData.getJSONObject("actor");

                    // timestamp of two weeks ago, in seconds
                    Integer last2weeksvalue = Integer.parseInt(String.valueOf(new Date().getTime()/1000)) - 1209600;

                    // The 'z' pattern expects a general time zone after the seconds, for example
                    // "2015-06-01T10:00:00GMT".
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
                    Date created_on = null;

                    // current item creation date
                    try {
                        created_on = formatter.parse(objectData.getString("cdt"));
                    } catch (Exception ex) {
                        // an item whose date cannot be read cannot be dated, so it is skipped
                        ex.printStackTrace();
                        continue;
                    }

                    Integer created_on_sec = Integer.parseInt(String.valueOf(created_on.getTime()/1000));

                    if(created_on_sec >= last2weeksvalue){

                        FeedItem item = new FeedItem();

                        // skip code 11 items while the player's "istk" list is not empty
                        if(objectData.getString("ctaCode").equals("11")){
                            API_Player aPlayer = new API_Player();
                            JSONObject items = aPlayer.Item_GET(settings.getString("UserToken", null), getResources().getString(R.string.API_Player) + getResources().getString(R.string.ITEM), settings.getString("UserID", null));
                            if (items != null){
                                JSONObject pitems;
                                try {
                                    pitems = items.getJSONObject("data");
                                    if(pitems.getJSONArray("istk").length() != 0){
                                        erroFound = true;
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // The flag is reset right away, so a skip applies only to the current
                        // item.
                        if(erroFound){
                            erroFound = false;
                        }else{

                            item.setId(introObject.getString("id"));
                            item.setText(objectData.getString("txt"));
                            item.setCtaText(objectData.getString("ctaTxt"));
                            item.setCta_time(objectData.getString("cdt"));
                            item.setTime(objectData.getString("cdt"), data.getString("time_now"));
                            item.setCtaCode(objectData.getString("ctaCode"));
                            item.setActorName(actor.getString("fnm"));
                            item.setActorId(actor.getString("id"));
                            item.setFeedId(introObject.getString("feed_id"));
                            item.setActionId(introObject.getString("action_id"));
                            item.setRelevancy(introObject.getString("relevancy"));
                            item.setObjectId(introObject.getString("object_id"));
                            item.setRef(ref.toString());

                            apiFeeds.add(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reconciles apiFeeds with the stored feeds. It matches by id first, then by object id and
     * code, calls RemoveFeedItem on outdated rows (server and database), and inserts unmatched API
     * items. A stored row can be queued for deletion more than once when several API items match
     * it.
     */
    private void SyncFeeds(){

        List<FeedItem> feedsForInsert = new ArrayList<>();
        List<FeedItem> feedsForDelete = new ArrayList<>();

        existingFeeds.clear();
        existingFeeds = dbAdapter.GetFeeds();
        // The database list is reversed before matching, and new items are later added at index 0
        // of this list.
        Collections.reverse(existingFeeds);

        for(FeedItem apiFeed : apiFeeds){

            boolean feedFound = false;

            for(FeedItem dbFeed : existingFeeds){

                // Every stored row visited gets its relative time recalculated from its own time
                // and time_now and saved, which can happen once per API item.
                if(dbFeed.getCta_time() != null){
                    dbFeed.setTime(dbFeed.getCta_time(), time_now);
                    dbAdapter.UpdateFeedDate(dbFeed.getId(), dbFeed.getTime());
                }

                // Identical ids mean the item is already stored. The scan stops there, so rows
                // after it are neither refreshed nor compared for this API item.
                if(apiFeed.getId().equals(dbFeed.getId())){ // equal feeds
                    feedFound = true;
                    break;
                }else if (apiFeed.getObjectId().equals(dbFeed.getObjectId()) && apiFeed.getCtaCode() == dbFeed.getCtaCode()){ // feed found with different datetime
                    feedsForDelete.add(dbFeed);
                    RemoveFeedItem(dbFeed.getId());
                }
            }

            // Only unmatched items go on to the second pass. That pass also removes every row
            // sharing the object id when the new item's code is 63, whatever the row's code.
            if(feedFound == false){
                feedsForInsert.add(apiFeed);

                for (FeedItem feed : existingFeeds){ // feed without deleted content
                    if (apiFeed.getObjectId().equals(feed.getObjectId()) && apiFeed.getCtaCode() == feed.getCtaCode()){
                        feedsForDelete.add(feed);
                        RemoveFeedItem(feed.getId());
                    }
                    if(apiFeed.getObjectId().equals(feed.getObjectId()) && apiFeed.getCtaCode().intValue() == 63){ // feed without expired content
                        feedsForDelete.add(feed);
                        RemoveFeedItem(feed.getId());
                    }
                }
            }
        }

        if(feedsForInsert.size() > 0){
            // Iterating backwards while inserting at index 0 leaves existingFeeds in the same
            // order as feedsForInsert. For example, new items [A, B] end up as [A, B, …old rows].
            for(int i = feedsForInsert.size() - 1; i >= 0; i--){ // insert new feeds
                dbAdapter.InsertNewFeed(feedsForInsert.get(i));
                existingFeeds.add(0, feedsForInsert.get(i));

                // Code 61 items also download and store their challenge so that it is available
                // locally.
                if(feedsForInsert.get(i).getCtaCode() == 61){ // cache cc challenges
                    CacheChallenge(feedsForInsert.get(i).getObjectId());
                }
            }
        }

        if(feedsForDelete.size() > 0){
            for(FeedItem feedfordel : feedsForDelete){ // delete feeds
                dbAdapter.DeleteFeed(feedfordel.getId());
                existingFeeds.remove(feedfordel);
            }
        }
    }

    /**
     * Deletes one feed item both on the server (as a "news" item) and in the local database. It
     * runs synchronously on the caller's thread.
     */
    private void RemoveFeedItem(String id){
        API_Feed aFeed = new API_Feed();
        aFeed.Delete_Item(settings.getString("UserToken", null), this.getResources().getString(R.string.API_Feed) + this.getResources().getString(R.string.delete_item), id, "news");
        dbAdapter.DeleteFeed(id);
    }

    /**
     * Fetches a challenge by object id and stores its data JSON and "sts" status. Responses that
     * are null or contain "error" are skipped, and parsing failures are only logged.
     */
    private void CacheChallenge(String object_id){
        API_Challenge aChallenge = new API_Challenge();
        JSONObject response = aChallenge.GETOneChallenge(MyGcmListenerService.this.settings.getString("UserToken", null), MyGcmListenerService.this.getResources().getString(R.string.API_Challenge) + MyGcmListenerService.this.getResources().getString(R.string.ITEM), object_id);

        if(response != null){

            try {

                if(!response.has("error")){

                    ChallengeObject cObject = new ChallengeObject();
                    cObject.setCid(object_id);
                    cObject.setResponse(response.getJSONObject("data").toString());
                    cObject.setStatus(response.getJSONObject("data").getInt("sts"));

                    // get opponent id from challenge json response
                    JSONArray players = response.getJSONObject("data").getJSONArray("players");
                    // Picks as opponent the player whose id differs from the stored UserID. If
                    // several differ, the last one wins, and if none do, no opponent is set.
                    for(int j = 0; j < players.length(); j++){
                        if(!players.getJSONObject(j).getString("id").equals(settings.getString("UserID", null))){
                            cObject.setOppid(players.getJSONObject(j).getString("id"));
                        }
                    }
                    dbAdapter.InsertChallengeObject(cObject);
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private int getNotificationIcon() {
        // Devices on Lollipop (API 21) or later get the silhouette drawable, and older ones get
        // the other icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.intuito_silluete_icon : R.drawable.bulb_intuito;
    }

    /**
     * Changes the locale of this service's Resources, which affects later getString calls made
     * through them, such as the API URL lookups in the feed task.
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
