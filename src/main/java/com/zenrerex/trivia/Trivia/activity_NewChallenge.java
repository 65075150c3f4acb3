/*
 * Lets the user pick a challenge mode (solo or against someone), an opponent kind (a friend or a
 * random community player) and a level (basic or advanced), then opens the matching screen. Six
 * click listeners restyle the option rows and write the three int flags, which StartChallenge
 * reads to choose the target activity and the "easy" or "medium" level extra. Each launch also
 * forwards a non-empty "categoryid" extra from the starting intent. For a random opponent, a
 * player list is requested through API_Player on the calling thread, and one entry is picked at
 * random and passed on as a Friend.
 */
package com.zenrerex.trivia.Trivia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.FbFriend;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.TypefaceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class activity_NewChallenge extends Activity{

	LinearLayout challengemode_lly,challengeopp_lly, challengelvl_lly;
	TextView challengeopp_txt,challengemode_txt,challengelvl_txt,justMe_txt,withFriends_txt,friends_txt,random_txt,basic_txt,advanced_txt;
	RelativeLayout justme_rly,withfriends_rly,friends_rly,random_rly,basic_rly,advanced_rly;
	ImageView justme_img,withFriends_img,friends_img,random_img,basic_img,advanced_img;
	/**
	 * levelflag is 1 for basic and 2 for advanced; modeflag is 1 for solo and 2 for with-friends;
	 * opponentflag is 0 when there is no opponent (solo), 1 for friends and 2 for random.
	 * StartChallenge acts only on these combinations.
	 */
	int levelflag, modeflag, opponentflag;
	Boolean isPersonal=true;
	Button letsGo;
	String category_id;
	SharedPreferences settings;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");
        setContentView(R.layout.activity_new_challenge);

        // The screen starts as basic level, with-friends mode and friends opponent, so pressing
        // the start button right away takes the friends path.
        levelflag  = 1; //For Basic Bg
        modeflag = 2; //For WithFriends Bg
        opponentflag = 1; //For Friends bg
        isPersonal = true;

		// Holds "UserToken", which the random-opponent request reads later.
		settings = getSharedPreferences("UserData", MODE_PRIVATE);

		challengeopp_txt = (TextView)findViewById(R.id.selectopponenttxt);
		challengemode_txt = (TextView)findViewById(R.id.challengemodetxt);
		challengelvl_txt = (TextView)findViewById(R.id.challengelvltxt);
		justMe_txt = (TextView)findViewById(R.id.justme_txt);
		withFriends_txt = (TextView)findViewById(R.id.withfriends_txt);
		friends_txt = (TextView)findViewById(R.id.friends_txt);
		random_txt = (TextView)findViewById(R.id.random_txt);
		basic_txt = (TextView)findViewById(R.id.basic_txt);
		advanced_txt = (TextView)findViewById(R.id.advanced_txt);
		challengemode_lly = (LinearLayout)findViewById(R.id.challegemode_lly);
		challengeopp_lly = (LinearLayout)findViewById(R.id.selectopponent_lly);
		challengelvl_lly = (LinearLayout)findViewById(R.id.challengelvl_lly);
		justme_rly = (RelativeLayout)findViewById(R.id.justme_rly);
		withfriends_rly = (RelativeLayout)findViewById(R.id.withfriends_rly);
		friends_rly = (RelativeLayout)findViewById(R.id.friends_rly);
		random_rly = (RelativeLayout)findViewById(R.id.random_rly);
		basic_rly = (RelativeLayout)findViewById(R.id.basic_rly);
		advanced_rly = (RelativeLayout)findViewById(R.id.advanced_rly);
		justme_img = (ImageView)findViewById(R.id.justme_img);
		withFriends_img = (ImageView)findViewById(R.id.withfriends_img);
		friends_img = (ImageView)findViewById(R.id.friends_img);
		random_img = (ImageView)findViewById(R.id.random_img);
		basic_img = (ImageView)findViewById(R.id.basic_img);
		advanced_img = (ImageView)findViewById(R.id.advanced_img);
		letsGo = (Button)findViewById(R.id.btnStartChallenge);
	
		
		
		justme_rly.setOnClickListener(new Justmelistener());
		withfriends_rly.setOnClickListener(new WithFriendslistener());
		friends_rly.setOnClickListener(new FriendsListener());
		random_rly.setOnClickListener(new Randomlistener());		
		basic_rly.setOnClickListener(new Basiclistner());
		advanced_rly.setOnClickListener(new AdvancedListener());


		// When there is no "FromLearn" extra, getStringExtra returns null and equals throws a
		// NullPointerException, which the catch below absorbs, so the defaults stay as set.
		try{
		if(getIntent().getStringExtra("FromLearn").equals("true")){
			// Shows with-friends as chosen and greys out solo, then keeps both opponent rows
			// clickable.
			challengemode_lly.setBackgroundResource(R.drawable.open_left);
			withFriends_img.setImageDrawable(getResources().getDrawable(R.drawable.with_friends));
			withFriends_txt.setTextColor(getResources().getColor(R.color.orange_newchallenge));
			
			justme_img.setImageDrawable(getResources().getDrawable(R.drawable.sad_face));
			justMe_txt.setTextColor(getResources().getColor(R.color.disabled_newchallenge));
			if(opponentflag == 0){
				friends_img.setImageDrawable(getResources().getDrawable(R.drawable.friends));
				friends_txt.setTextColor(getResources().getColor(R.color.purple_newchallenge));
				challengeopp_lly.setBackgroundResource(R.drawable.open_right);
				modeflag = 2;
				opponentflag = 1;
			}
			isPersonal = false;
			challengeopp_txt.setTextColor(getResources().getColor(R.color.black));
			friends_rly.setClickable(true);
			random_rly.setClickable(true);
		}

	}catch(Exception e){
		e.printStackTrace();
	}
		

	}

	/**
	 * Takes a View so it can serve as a click handler. It branches on modeflag, then opponentflag,
	 * then levelflag; a flag combination not handled here starts nothing and shows no message.
	 */
	public void StartChallenge(View v){
		
		
		if(modeflag == 1){
			if(levelflag == 1){
			Intent intent = new Intent(activity_NewChallenge.this,activity_PersonalChallenge.class);
			intent.putExtra("level", "easy");
			try{
				// A missing extra gives null, and length() throws a NullPointerException that is
				// caught, so the activity still starts without a category; an empty string is
				// skipped as well.
				category_id = getIntent().getStringExtra("categoryid");
				if(category_id.length()!=0)
					intent.putExtra("categoryid", category_id);
			}catch(Exception e){
				e.printStackTrace();
			}
			startActivity(intent);
			}
			else if(levelflag == 2){
				Intent intent = new Intent(activity_NewChallenge.this,activity_PersonalChallenge.class);
				intent.putExtra("level", "medium");
				try{
					category_id = getIntent().getStringExtra("categoryid");
					if(category_id.length()!=0)
						intent.putExtra("categoryid", category_id);
				}catch(Exception e){
					e.printStackTrace();
				}
				startActivity(intent);
			}
		}
		else if(modeflag == 2 && opponentflag == 1){
			// Challenging friends waits until the friends data is reported complete; until then
			// only a toast is shown and the user stays on this screen.
			if(FbFriendsWrapper.haveCompleteFriendsData(activity_NewChallenge.this)){
			if(levelflag == 1){
				Intent intent = new Intent(activity_NewChallenge.this, activity_ChallengeFriends.class);
				intent.putExtra("level", "easy");
				try{
					category_id = getIntent().getStringExtra("categoryid");
					if(category_id.length()!=0)
						intent.putExtra("categoryid", category_id);
				}catch(Exception e){
					e.printStackTrace();
				}
				startActivity(intent);
				
			}
			else if(levelflag == 2){
				Intent intent = new Intent(activity_NewChallenge.this, activity_ChallengeFriends.class);
				intent.putExtra("level", "medium");
				try{
					category_id = getIntent().getStringExtra("categoryid");
					if(category_id.length()!=0)
						intent.putExtra("categoryid", category_id);
				}catch(Exception e){
					e.printStackTrace();
				}
				startActivity(intent);
			}
		}
			else{
				Toast.makeText(getApplicationContext(), "Please wait for facebook friends list fetching to complete", Toast.LENGTH_SHORT).show();
			}
		}
		else if(modeflag == 2 && opponentflag == 2){

			//FIND INNER USERS HERE
            AQuery aq = new AQuery(getApplicationContext());
            // Filled from the response, one entry per player, and then sampled for the opponent.
            final List<FbFriend> communityFriends = new ArrayList<FbFriend>();
            API_Player aPlayer = new API_Player();
            Friend selectedFriend;
                  
            // The URL joins two string resources. The token is null if "UserToken" was never
            // stored. When the response is null, nothing happens and no message is shown.
            JSONObject response = aPlayer.GetSliderFriends(settings.getString("UserToken", null), getResources().getString(R.string.API_Player)+getResources().getString(R.string.FIND), "random", 0);
            if(response!=null){

            try {
                  // Each entry must have "id", "fnm" and "lnm"; a missing key throws a
                  // JSONException, caught at the end, which drops the whole launch and not just
                  // that player.
                  JSONArray datarray = response.getJSONArray("data");
                  for (int i =0; i < datarray.length(); i++) {
                        JSONObject friend = datarray.getJSONObject(i);

                        FbFriend communityfriend = new FbFriend();
                        communityfriend.setId(friend.getString("id"));
                        // trim removes the joining space when one part is empty, e.g. "Ann" and ""
                        // give "Ann".
                        communityfriend.setName((friend.getString("fnm") + " " + friend.getString("lnm")).trim());
                        communityfriend.setPictureUrl("https://api.quizapp.example/image/user/" + communityfriend.getId() + "/?width=100");

                        // Starts a bitmap request for each player's picture URL; the callback does
                        // nothing with the result.
                        AjaxCallback<Bitmap> cb2 = new AjaxCallback<Bitmap>() {
                        	@Override
							public void callback(String url, Bitmap bm, AjaxStatus status) {
								
							}
                   
						};
						aq.ajax(communityfriend.getPictureUrl(), Bitmap.class, 0, cb2);
                        communityFriends.add(communityfriend);
                  }
                   selectedFriend = new Friend();

                  Random r = new Random();
    			  // nextInt needs a positive bound: with 5 players the index is 0 to 4, but an
    			  // empty "data" array throws an IllegalArgumentException, caught below, so no
    			  // screen opens.
    			  Integer randindex = r.nextInt(communityFriends.size());
    			  selectedFriend.setId(communityFriends.get(randindex).getId());
    			  selectedFriend.setName(communityFriends.get(randindex).getName());
    			  selectedFriend.setPictureUrl(communityFriends.get(randindex).getPictureUrl());
    			  // The "inner" type and the random flag mark the opponent as a community player
    			  // chosen at random, not a friend. Because the Friend travels as an intent extra,
    			  // it has to be Serializable or Parcelable.
    			  selectedFriend.setType("inner");
    			  selectedFriend.setIsRandom(true);
    			  if(levelflag == 1){
                      Intent intent = new Intent(activity_NewChallenge.this, activity_AcceptChallenges.class);
                      intent.putExtra("level", "easy");
                      intent.putExtra("selectedFriend", selectedFriend);
      				try{
    					category_id = getIntent().getStringExtra("categoryid");
    					if(category_id.length()!=0)
    						intent.putExtra("categoryid", category_id);
    				}catch(Exception e){
    					e.printStackTrace();
    				}
                      startActivity(intent);
                      
                  }
                  else if(levelflag == 2){
                      Intent intent = new Intent(activity_NewChallenge.this, activity_AcceptChallenges.class);
                      intent.putExtra("level", "medium");
                      intent.putExtra("selectedFriend", selectedFriend);
      				try{
    					category_id = getIntent().getStringExtra("categoryid");
    					if(category_id.length()!=0)
    						intent.putExtra("categoryid", category_id);
    				}catch(Exception e){
    					e.printStackTrace();
    				}
                      startActivity(intent);
                      
                  }
            }
            catch (Exception e) {
                  e.printStackTrace();
            }
	}
		}

	
	}

	/**
	 * Closes this screen without starting a challenge, so the user returns to the previous
	 * activity on the back stack.
	 */
	public void FinishActivity(View v){

		finish();
	}


	/**
	 * Selects solo mode: modeflag 1 sends StartChallenge to the personal challenge. The opponent
	 * rows are greyed out and made unclickable, so their listeners cannot change opponentflag
	 * while it stays 0.
	 */
	private class Justmelistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.justme_bg);
			withFriends_img.setImageDrawable(getResources().getDrawable(R.drawable.oneonone_off));
			withFriends_txt.setTextColor(getResources().getColor(R.color.newchallenge_orange_disabled));

			justme_img.setImageDrawable(getResources().getDrawable(R.drawable.justme_white));
			justMe_txt.setTextColor(getResources().getColor(R.color.white));
			challengeopp_lly.setBackgroundResource(R.drawable.egal);

			random_img.setImageDrawable(getResources().getDrawable(R.drawable.random_grey));
			random_txt.setTextColor(getResources().getColor(R.color.disabled_newchallenge));
			
			friends_img.setImageDrawable(getResources().getDrawable(R.drawable.friends_grey));
			friends_txt.setTextColor(getResources().getColor(R.color.disabled_newchallenge));
			
			modeflag = 1;
			opponentflag = 0;
			isPersonal = true;
			challengeopp_txt.setTextColor(getResources().getColor(R.color.disabled_newchallenge));
			friends_rly.setClickable(false);
			random_rly.setClickable(false);
			
		}



	}

	/**
	 * Selects with-friends mode and makes the opponent rows clickable again; the choice of friends
	 * or random is kept unless coming from solo.
	 */
	private class WithFriendslistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.oneonone_bg);
			withFriends_img.setImageDrawable(getResources().getDrawable(R.drawable.oneonone_white));
			withFriends_txt.setTextColor(getResources().getColor(R.color.white));
			// A random opponent already picked stays shown as picked.
			if(opponentflag != 2){
				random_txt.setTextColor(getResources().getColor(R.color.newchallenge_purple_disabled));
				random_img.setImageDrawable(getResources().getDrawable(R.drawable.random_off));
			}
			
			justme_img.setImageDrawable(getResources().getDrawable(R.drawable.justme_off));
			justMe_txt.setTextColor(getResources().getColor(R.color.newchallenge_orange_disabled));

			//if no opponent is selected yet then select friends as default
			if(opponentflag == 0){
				friends_img.setImageDrawable(getResources().getDrawable(R.drawable.friends_white));
				friends_txt.setTextColor(getResources().getColor(R.color.white));
				challengeopp_lly.setBackgroundResource(R.drawable.friends_bg);
				modeflag = 2;
				opponentflag = 1;

			}
			// The black title marks the opponent row as active again after solo greyed it out.
			isPersonal = false;
			challengeopp_txt.setTextColor(getResources().getColor(R.color.black));
			friends_rly.setClickable(true);
			random_rly.setClickable(true);
		}



	}




	/**
	 * Picks friends as the opponent; with modeflag 2, StartChallenge then needs the friends data
	 * to be complete. Clicks reach it only while the row is clickable, that is, outside solo mode.
	 */
	private class FriendsListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.friends_bg);
			random_img.setImageDrawable(getResources().getDrawable(R.drawable.random_off));
			random_txt.setTextColor(getResources().getColor(R.color.newchallenge_purple_disabled));
			friends_img.setImageDrawable(getResources().getDrawable(R.drawable.friends_white));
			friends_txt.setTextColor(getResources().getColor(R.color.white));
			// Only opponentflag changes; modeflag is already 2 whenever this row can be clicked.
			opponentflag = 1;
		}

	}


	/**
	 * Picks a random community player; opponentflag 2 makes StartChallenge fetch the player list
	 * and pick one.
	 */
	private class Randomlistener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.random_bg);
			random_img.setImageDrawable(getResources().getDrawable(R.drawable.random_white));
			random_txt.setTextColor(getResources().getColor(R.color.white));
			friends_img.setImageDrawable(getResources().getDrawable(R.drawable.friends_off));
			friends_txt.setTextColor(getResources().getColor(R.color.newchallenge_purple_disabled));
			opponentflag = 2;

		}

	}

	/**
	 * Picks basic level, which StartChallenge sends as "easy" on every path.
	 */
	private class Basiclistner implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.basic_bg);
			basic_img.setImageDrawable(getResources().getDrawable(R.drawable.basic_white));
			basic_txt.setTextColor(getResources().getColor(R.color.white));
			advanced_img.setImageDrawable(getResources().getDrawable(R.drawable.advanced_off));
			advanced_txt.setTextColor(getResources().getColor(R.color.newchallenge_red_disabled));


			levelflag = 1;


		}

	}

	/**
	 * Picks advanced level, which StartChallenge sends as "medium" on every path.
	 */
	private class AdvancedListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			((LinearLayout)v.getParent()).setBackgroundResource(R.drawable.advanced_bg);
			basic_img.setImageDrawable(getResources().getDrawable(R.drawable.basic_off));
			basic_txt.setTextColor(getResources().getColor(R.color.newchallenge_red_disabled));
			advanced_img.setImageDrawable(getResources().getDrawable(R.drawable.advanced_white));
			advanced_txt.setTextColor(getResources().getColor(R.color.white));
			levelflag = 2;

		}

	}
}
