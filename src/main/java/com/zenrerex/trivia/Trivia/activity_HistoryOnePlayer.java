/*
 * Shows the signed-in user's game history against one friend, who is passed in as the serializable
 * "friend" extra. onCreate sets both first names and fetches both avatars asynchronously through
 * AQuery, falling back to a stock image when the friend has no picture URL. It then reads history
 * rows from the local TriviaDatabaseAdapter and reverses them. One grid cell is inflated per row,
 * showing both scores and the category image and name. The totals at the bottom come from the row
 * visited last.
 */
package com.zenrerex.trivia.Trivia;

import android.app.Service;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.HistoryCategory;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;
import com.zenrerex.trivia.Utils.TypefaceUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class activity_HistoryOnePlayer extends ActionBarActivity {

    TextView title_txt;
    TextView username1_txt;
    TextView username2_txt;
    AQuery aq;
    Friend friend;
    API_Player aPlayer;
    SharedPreferences settings;
    TriviaDatabaseAdapter dbAdapter;
    /**
     * Rows from GetHistorywithFriends, held in reversed order once onCreate has run.
     */
    List<HistoryCategory> myhistory = new ArrayList<HistoryCategory>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");
		setContentView(R.layout.activity_history_one_player);
        settings = getSharedPreferences("UserData", MODE_PRIVATE);
        aPlayer = new API_Player();

        friend = (Friend) getIntent().getSerializableExtra("friend");
        title_txt = (TextView) findViewById(R.id.history_title_txt);
        username1_txt = (TextView) findViewById(R.id.history_usernamePlayer1);
        username2_txt = (TextView) findViewById(R.id.history_usernamePlayer2);
        aq = new AQuery(this);

        // Only the first whitespace-separated word of each name is shown, so "Sam Lee" becomes
        // "Sam".
        title_txt.setText("History with " + friend.getName().split("\\s+")[0]);
        username1_txt.setText(settings.getString("UserName", null).split("\\s+")[0]);
        username2_txt.setText(friend.getName().split("\\s+")[0]);

        Integer mytotal =0;
        Integer friendtotal=0;


        try {

            String p1url = "http://api.trivia.example/image/user/" + settings.getString("UserID", null) + "/?width=150";
            // Runs when the avatar download finishes and rounds the bitmap before showing it.
            AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
                @Override
                public void callback(String url, Bitmap bm, AjaxStatus status) {
                    Bitmap bitmap = RoundImage.GetCroppedImage(bm);
                    ImageView imgPlayer1 = (ImageView) findViewById(R.id.history_imgPlayer1);
                    imgPlayer1.setImageDrawable(new RoundImage(bitmap));
                }
            };
            aq.ajax(p1url, Bitmap.class,0, cb);

            final ImageView imgPlayer2 = (ImageView) findViewById(R.id.history_imgPlayer2);
            // With no picture URL, no request is made and the stock guest image is shown at once.
            if (friend.getPictureUrl() != null) {
                AjaxCallback<Bitmap> cb2 = new AjaxCallback<Bitmap>() {
                    @Override
                    public void callback(String url, Bitmap bm, AjaxStatus status) {
                        Bitmap bitmap = RoundImage.GetCroppedImage(bm);
                        imgPlayer2.setImageDrawable(new RoundImage(bitmap));
                    }
                };
                aq.ajax(friend.getPictureUrl(), Bitmap.class,0, cb2);



            } else {
                imgPlayer2.setImageDrawable(getResources().getDrawable(R.drawable.guest_user));
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        dbAdapter=new TriviaDatabaseAdapter(this);
        myhistory=dbAdapter.GetHistorywithFriends();
        // Reversed before display, so rows appear in the opposite order from
        // GetHistorywithFriends.
        Collections.reverse(myhistory);

        LayoutInflater layoutInflater=(LayoutInflater)getApplicationContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        GridLayout historycontainer= (GridLayout)findViewById(R.id.historyGrid);

        //we have to get the total score from this list so..
        RelativeLayout currentview;
        LinearLayout currentitem;
        TextView p2points;
        // Each pass overwrites both totals, so after the loop they hold the values of the last row
        // visited, which is the first row the database returned. With no rows they stay 0.
        for(int i=0; i<myhistory.size(); i++){
            mytotal =myhistory.get(i).getMytotalpoints();
            friendtotal =myhistory.get(i).getFriendtotalpoints();
            // Inflated without a parent and then added to the grid. The lookups below rely on
            // history_item's child order: a LinearLayout whose children are my points, a category
            // RelativeLayout and the friend's points. The category RelativeLayout holds the image
            // first and then the name.
            View view =layoutInflater.inflate(R.layout.history_item, null);

            currentview=(RelativeLayout)view;



            //1. fill items
            historycontainer.addView(view);

            //2. fill the history item
            currentitem=(LinearLayout)currentview.getChildAt(0);
            TextView p1points=(TextView)currentitem.getChildAt(0);
            p1points.setText(myhistory.get(i).getmyPoints().toString());

            p2points=(TextView)currentitem.getChildAt(2);
            p2points.setText(myhistory.get(i).getFriendpoints().toString());

            RelativeLayout categoryrly=(RelativeLayout)currentitem.getChildAt(1);

            // The category image is stored as raw bytes in the row and decoded here. Rows without
            // bytes get the guest image instead.
            if(myhistory.get(i).getBlob()!=null){
                Bitmap bitmap= BitmapFactory.decodeStream(new ByteArrayInputStream(myhistory.get(i).getBlob()));
                ImageView categoryimage=(ImageView)categoryrly.getChildAt(0);
                categoryimage.setImageDrawable(new RoundImage(bitmap));
            }
            else{
                ImageView categoryimage=(ImageView)categoryrly.getChildAt(0);
                categoryimage.setImageDrawable(getResources().getDrawable(R.drawable.guest_user));
            }

            TextView categoryname=(TextView)categoryrly.getChildAt(1);
            categoryname.setText(myhistory.get(i).getCategoryName());
        }

        TextView mytotaltxt=(TextView)findViewById(R.id.history_player1ttlScore_txt);
        TextView friendtotaltxt=(TextView)findViewById(R.id.history_player2ttlScore_txt);

        mytotaltxt.setText(mytotal.toString());
        friendtotaltxt.setText(friendtotal.toString());

	}

    //*** FINISH Activity ***\\
    public void FinishActivity (View view) {
        this.finish();
    }

}
