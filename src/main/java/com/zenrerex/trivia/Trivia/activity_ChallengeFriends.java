/*
 * Lets the user pick an opponent from one of three lists (Facebook friends, community players and
 * players near them) and then start a challenge against that player. The selected tab is known
 * only by its white text colour, and every handler that depends on the tab checks that colour. The
 * Facebook list is read from the local database or refetched through FbFriendsWrapper. The
 * community and near-you lists come from API_Player, and the community list also pages in 20-row
 * steps from a background task as the grid scrolls. PlayersGridAdapter reports taps through
 * onPlayerSelected, which either opens an invite or enables the start button, and ChallengeFriends
 * then launches the next screen. The isReady, loadingCommunityFriends and catchSearchTextChanged
 * flags are shared by all of these handlers: they block tab clicks while a list loads, stop
 * duplicate page requests, and let one programmatic search reset pass unnoticed.
 */
package com.zenrerex.trivia.Trivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.zenrerex.trivia.API.API_Categories;
import com.zenrerex.trivia.API.API_Player;
import com.zenrerex.trivia.R;
import com.zenrerex.trivia.Utils.ChallengeCategory;
import com.zenrerex.trivia.Utils.FbFriend;
import com.zenrerex.trivia.Utils.FbFriendsWrapper;
import com.zenrerex.trivia.Utils.Friend;
import com.zenrerex.trivia.Utils.MixPanel;
import com.zenrerex.trivia.Utils.RoundImage;
import com.zenrerex.trivia.Utils.TriviaDatabaseAdapter;
import com.zenrerex.trivia.Utils.TypefaceUtil;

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

public class activity_ChallengeFriends extends Activity implements
		FbFriendsWrapper.FbFriendsInterface, PlayersGridAdapter.PlayersGridInterface
{
	GridView playersGrid;
	LoginButton fbConnectBtn;
	RelativeLayout loginfb_rly, noone_rly;
	EditText searchEdt;
	LinearLayout llInviteFriends;
	TextView communityTab, facebookTab, invite_txt, nearYouTab;
	Button btnChallengeFriends;
	ProgressBar progressLoader;
	String level, category_id, appLanguage, isFromNotif;
	/**
	 * isReady gates every tab click except part of the near-you handler, and is false while a
	 * refresh or a community page is in flight. loadingCommunityFriends is true only while a page
	 * task runs. catchSearchTextChanged is set false just before a programmatic setText so the
	 * next change event is swallowed.
	 */
	Boolean isReady, loadingCommunityFriends, catchSearchTextChanged;
	CallbackManager callbackManager;
	/**
	 * One list per tab. Each Populate method builds a new gridAdapter over one of them, so
	 * gridAdapter always points at the list of the tab last populated.
	 */
	List<FbFriend> friends, communityFriends, nearYouFriends;
	/**
	 * A copy of the tapped player, not the grid item itself. Every Populate method resets it to
	 * null, so ChallengeFriends does nothing until a player is picked again.
	 */
	FbFriend selectedFriend;
	GameRequestDialog requestDialog;
	AlertDialog inviteDialog;
	AsyncTask loadNextCommunityFriendsAsyncTask;
	SwipeRefreshLayout mSwipeRefreshLayout;
	API_Player aPlayer;
	String fbID, UserID, UserName, fbToken, userToken;
	/**
	 * First row of the last community page requested; always a multiple of 20, reset to 0 by a new
	 * search or a refresh.
	 */
	Integer communityOffset;
	PlayersGridAdapter gridAdapter;
	AccessToken tokenObj;
	URL url;
	TriviaDatabaseAdapter dbAdapter;
	Animation myFadeInAnimation;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	Runnable searchCommunityRunnable = new Runnable()
	{
		public void run()
		{
			String searchedTerm = searchEdt.getText().toString();
			// Two or more characters run a name search. Shorter text, including empty text,
			// reloads the default community list. Both start from offset 0, and paging goes on
			// from there.
			communityOffset = 0;
			GetCommunityFriends((searchedTerm.length() >= 2) ? true : false);
			PopulateCommunityFriends();
		}
	};
	/**
	 * Runs searchCommunityRunnable on the UI thread, which is needed because the runnable touches
	 * views and adapters.
	 */
	Handler searchCommunityHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TypefaceUtil.overrideFont(this, "SERIF", "fonts/Ubuntu-R.ttf");
		// The Facebook SDK is initialised before setContentView because the inflated layout
		// contains a LoginButton.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity__challenge_friends);
		friends = new ArrayList<FbFriend>();
		communityFriends = new ArrayList<FbFriend>();
		nearYouFriends = new ArrayList<FbFriend>();
		playersGrid = (GridView) findViewById(R.id.friendsGridView);
		searchEdt = (EditText) findViewById(R.id.searchControl);
		btnChallengeFriends = (Button) findViewById(R.id.btnChallengeFriends);
		communityTab = (TextView) findViewById(R.id.tabSlider);
		facebookTab = (TextView) findViewById(R.id.tabFacebook);
		nearYouTab = (TextView) findViewById(R.id.tabNear);
		loginfb_rly = (RelativeLayout) findViewById(R.id.logintofb_rly);
		noone_rly = (RelativeLayout) findViewById(R.id.noonenear_rly);
		progressLoader = (ProgressBar) findViewById(R.id.loadingProgressBar);
		llInviteFriends = (LinearLayout) findViewById(R.id.llInviteFriends);
		progressLoader.setVisibility(View.VISIBLE);
		fbConnectBtn = (LoginButton) findViewById(R.id.fblogin_button_friends);
		fbConnectBtn.setReadPermissions("public_profile");
		fbConnectBtn.setReadPermissions("user_friends");
		fbConnectBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		settings = getSharedPreferences("UserData", MODE_PRIVATE);
		userToken = settings.getString("UserToken", null);
		dbAdapter = new TriviaDatabaseAdapter(activity_ChallengeFriends.this);
		aPlayer = new API_Player();
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_friends);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.red_newchallenge);
		// The stored language, "en" by default, is applied to the resources and written back, so
		// the key is present after the first launch.
		appLanguage = settings.getString("LanguageCode", "en");
		setLocale(appLanguage);
		editor = settings.edit();
		editor.putString("LanguageCode", appLanguage);
		editor.apply();
		myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		callbackManager = CallbackManager.Factory.create();
		requestDialog = new GameRequestDialog(this);
		AlertDialog.Builder invite_dialog_builder = new AlertDialog.Builder(
				this);
		// Missing extras fall back to "easy" and "". An empty FromNotif marks a normal entry, and
		// any other value marks an entry from a notification.
		if (getIntent().hasExtra("level"))
			level = getIntent().getStringExtra("level");
		else
			level = "easy";
		if (getIntent().hasExtra("FromNotif"))
			isFromNotif = getIntent().getStringExtra("FromNotif");
		else
			isFromNotif = "";
		communityOffset = 0;
		isReady = false;
		loadingCommunityFriends = false;
		catchSearchTextChanged = true;
		// A normal entry picks the start tab from the stored user type: Facebook users see their
		// friends, and others see the login panel. An entry from a notification goes straight to
		// the community list.
		if (isFromNotif.equals(""))
		{
			String userType = settings.getString("UserType", null);
			if (userType.equals("fb"))
			{
				System.gc();
				loginfb_rly.setVisibility(View.GONE);
				noone_rly.setVisibility(View.GONE);
				tokenObj = AccessToken.getCurrentAccessToken();
				PopulateFBFriends();
				// Disabled until onPlayerSelected picks a player who is not invitable.
				btnChallengeFriends.setEnabled(false);
			}
			else
			{
				mSwipeRefreshLayout.setVisibility(View.GONE);
				loginfb_rly.setVisibility(View.VISIBLE);
				noone_rly.setVisibility(View.GONE);
				btnChallengeFriends.setVisibility(View.GONE);
				tokenObj = AccessToken.getCurrentAccessToken();

			}
		}
		else
		{
			PopulateCommunityFriends();
		}
		// Set only after the first list is in place, so tab clicks during the initial load are
		// ignored.
		isReady = true;
		// The invite dialog is built once here and reused by onPlayerSelected, which only swaps
		// its text before showing it.
		View dialogView = getLayoutInflater().inflate(R.layout.invite_dialog, null);
		invite_dialog_builder.setView(dialogView);
		inviteDialog = invite_dialog_builder.create();
		Window dialogWindow = inviteDialog.getWindow();
		WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
		// verticalMargin is a fraction of the container height, so -0.2 offsets the dialog by a
		// fifth of it.
		layoutParams.verticalMargin = -0.2f;
		invite_txt = (TextView) dialogView.findViewById(R.id.txt_invite_dia);
		AddFbButtonLogic();
		AddTabClicksListeners();
		AddOnSearchTextChangedListener();
		AddFriendInviteCallback();
		AddOnRefreshListener();
		AddOnGridViewScrollListener();
		progressLoader.setVisibility(View.GONE);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Drops a search still waiting out its 500 ms delay, so it does not run while the activity
		// is stopped.
		searchCommunityHandler.removeCallbacks(searchCommunityRunnable);
		if (loadNextCommunityFriendsAsyncTask != null
				&& !loadNextCommunityFriendsAsyncTask.isCancelled())
			loadNextCommunityFriendsAsyncTask.cancel(true);
		// A page cut off here never arrives: its offset step is taken back and the loading state
		// cleared, so paging and tab switches work again when the user returns.
		if (loadingCommunityFriends)
		{
			communityOffset -= 20;
			loadingCommunityFriends = false;
			isReady = true;
			progressLoader.setVisibility(View.GONE);
		}
	}

	private void AddOnGridViewScrollListener()
	{
		playersGrid.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				// The selected tab is the one whose text is white
				if (communityTab.getTextColors().getDefaultColor() == Color.WHITE)
				{
					// Load the next page once the end of the grid is reached
					if (firstVisibleItem + visibleItemCount >= totalItemCount)
						if (!loadingCommunityFriends && totalItemCount >= communityOffset + 20)
						{
							// Pages are 20 rows, so the offset moves in steps of 20. After a first
							// page of 20 rows it becomes 20 and asks for rows 20 to 39. A page
							// shorter than 20 leaves fewer rows than the offset plus a page, which
							// ends paging at the last row the server has, and the loading flag stops
							// repeated scroll callbacks at the end of the grid from moving the
							// offset again before the page arrives.
							communityOffset += 20;
							GetNextOffsetCommunityFriends(searchEdt.getText()
									.toString());
						}
				}
			}
		});
	}

	/**
	 * Sets the busy flags before starting the task, so tab clicks (isReady) and further scroll
	 * callbacks (loadingCommunityFriends) are held off until onPostExecute or onStop clears them.
	 */
	private void GetNextOffsetCommunityFriends(final String searchTerm)
	{
		loadingCommunityFriends = true;
		progressLoader.setVisibility(View.VISIBLE);
		isReady = false;
		// A cancelled AsyncTask gets onCancelled rather than onPostExecute, so only the newest
		// task can append rows.
		if (loadNextCommunityFriendsAsyncTask != null
				&& !loadNextCommunityFriendsAsyncTask.isCancelled())
			loadNextCommunityFriendsAsyncTask.cancel(true);
		loadNextCommunityFriendsAsyncTask = new AsyncTask<String, Void, Integer>()
		{
			// The page is gathered off the UI thread and appended in onPostExecute to the list
			// that was shown when it was asked for, so a search or refresh that replaces the list
			// meanwhile gets none of its rows.
			final List<FbFriend> pageFriends = new ArrayList<FbFriend>(), shownFriends = communityFriends;

			protected Integer doInBackground(String... params)
			{
				JSONObject response;
				// A term shorter than two characters pages the default community list, as the
				// search runnable shows it. Any other term pages the name search from the current
				// offset.
				if (searchTerm.length() < 2)
					response = aPlayer
							.GetSliderFriends(
									userToken,
									getResources().getString(
											R.string.API_Player)
											+ getResources().getString(
													R.string.FIND),
									"community", communityOffset);
				else
					response = aPlayer.GetSliderFriendsByName(userToken,
							getResources().getString(R.string.API_Player)
									+ getResources().getString(R.string.FIND),
							communityOffset, searchTerm);
				// A null response or a parse error still returns 0, so the flags are cleared with
				// an empty or short page. For example, with the offset at 20 and 20 rows shown, an
				// empty page leaves 20 rows, below 20 + 20, so scrolling requests no further
				// pages.
				if (response != null)
					try
					{
						JSONArray dataArray = response.getJSONArray("data");
						for (int i = 0; i < dataArray.length(); i++)
						{
							JSONObject friend = dataArray.getJSONObject(i);
							FbFriend sliderFriend = new FbFriend();
							sliderFriend.setId(friend.getString("id"));
							// A missing fnm or lnm key makes getString throw; the rows parsed
							// before that one stay in the page.
							sliderFriend.setName((friend.getString("fnm") + " " + friend
									.getString("lnm")).trim());
							sliderFriend
									.setPictureUrl("http://api.quizapp.example/image/user/"
											+ sliderFriend.getId()
											+ "/?width=100");
							// Community players are never invitable, so tapping one enables the
							// start button instead of opening the invite dialog.
							sliderFriend.setIsInvitable(0);
							pageFriends.add(sliderFriend);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				return 0;
			}

			protected void onPostExecute(Integer result)
			{
				// A cancelled task leaves the flags alone here. The task that replaced it, or
				// onStop, is the one that clears them. The new rows join the list they were asked
				// for, which still backs the current adapter unless it was replaced, so a notify is
				// enough.
				if (result == 0 && !this.isCancelled())
				{
					shownFriends.addAll(pageFriends);
					gridAdapter.notifyDataSetChanged();
					isReady = true;
					progressLoader.setVisibility(View.GONE);
					loadingCommunityFriends = false;
					System.gc();
				}
			}
		}.execute();
	}

	/**
	 * Runs on the calling thread and replaces communityFriends with a new list, so a page task
	 * still in flight appends to the old list and never to this one. It does not touch the grid;
	 * callers follow it with PopulateCommunityFriends. If the result is empty, from no matches or
	 * a failed request, PopulateCommunityFriends sees an empty list and loads the default list
	 * again.
	 */
	private void GetCommunityFriends(boolean searchMode)
	{
		communityFriends = new ArrayList<FbFriend>();
		progressLoader.setVisibility(View.VISIBLE);
		JSONObject response;
		if (!searchMode)
			response = aPlayer.GetSliderFriends(userToken,
					getResources().getString(R.string.API_Player)
							+ getResources().getString(R.string.FIND),
					"community", 0);
		else
			response = aPlayer.GetSliderFriendsByName(userToken,
					getResources().getString(R.string.API_Player)
							+ getResources().getString(R.string.FIND), 0,
					searchEdt.getText().toString());
		// Parsing matches the page task: full name trimmed, picture URL built from the id, not
		// invitable, and rows before a failing one kept.
		if (response != null)
			try
			{
				JSONArray dataArray = response.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++)
				{
					JSONObject friend = dataArray.getJSONObject(i);
					FbFriend sliderFriend = new FbFriend();
					sliderFriend.setId(friend.getString("id"));
					sliderFriend.setName((friend.getString("fnm") + " " + friend
							.getString("lnm")).trim());
					sliderFriend
							.setPictureUrl("http://api.quizapp.example/image/user/"
									+ sliderFriend.getId() + "/?width=100");
					sliderFriend.setIsInvitable(0);
					communityFriends.add(sliderFriend);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		progressLoader.setVisibility(View.GONE);
	}

	/**
	 * Same flow as GetCommunityFriends, in "geo" mode and without paging. An empty result is what
	 * makes PopulateNearYouFriends show the "no one near" panel.
	 */
	private void GetNearYouFriends()
	{
		nearYouFriends = new ArrayList<FbFriend>();
		progressLoader.setVisibility(View.VISIBLE);
		JSONObject response = aPlayer.GetNearYouFriends(userToken,
				getResources().getString(R.string.API_Player)
						+ getResources().getString(R.string.FIND), "geo",
				null, null, null);
		if (response != null)
			try
			{
				JSONArray dataArray = response.getJSONArray("data");
				for (int i = 0; i < dataArray.length(); i++)
				{
					JSONObject friend = dataArray.getJSONObject(i);
					FbFriend nearYouFriend = new FbFriend();
					nearYouFriend.setId(friend.getString("id"));
					nearYouFriend.setName((friend.getString("fnm") + " " + friend
							.getString("lnm")).trim());
					nearYouFriend
							.setPictureUrl("http://api.quizapp.example/image/user/"
									+ nearYouFriend.getId() + "/?width=100");
					nearYouFriend.setIsInvitable(0);
					nearYouFriends.add(nearYouFriend);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		progressLoader.setVisibility(View.GONE);
	}

	private void AddFbButtonLogic()
	{
		fbConnectBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				MixPanel.getInstance().track(getResources().getString(R.string.eventLoginClicked));
			}
		});
		// Login results reach this callback only because onActivityResult forwards them to
		// callbackManager.
		fbConnectBtn.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>()
				{
					public void onSuccess(LoginResult loginResult)
					{
						Map<String, Object> props = new HashMap<>();
						props.put("LoginFinished", "success");
						MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
						// The local tables are dropped and recreated, so no cached friends or
						// categories carry over from a previous account.
						dbAdapter.DeleteTables();
						dbAdapter.CreateTables();
						mSwipeRefreshLayout.setVisibility(View.VISIBLE);
						AccessToken tokenObj = loginResult.getAccessToken();
						fbToken = tokenObj.getToken();
						fbID = loginResult.getAccessToken().getUserId();
						editor = settings.edit();
						editor.putString("UserFbID", fbID);
						editor.apply();
						fbConnectBtn.setVisibility(View.GONE);
						// The profile request runs asynchronously and stores the Facebook name and
						// id whenever it completes. The server login below does not wait for it
						// and uses the id from the access token.
						GraphRequest request = GraphRequest
								.newMeRequest(
										tokenObj,
										new GraphRequest.GraphJSONObjectCallback()
										{
											public void onCompleted(
													JSONObject object,
													GraphResponse response)
											{
												JSONObject fbobject = response
														.getJSONObject();
												if (fbobject != null)
													try
													{
														UserName = fbobject
																.getString("name");
														fbID = fbobject
																.getString("id");
														editor = settings
																.edit();
														editor.putString(
																"UserName",
																UserName);
														editor.putString(
																"UserFbID", fbID);
														editor.apply();
													}
													catch (Exception e)
													{
														e.printStackTrace();
													}
											}
										});
						request.executeAsync();
						String localCode = settings.getString("LanguageCode",
								"en");
						// Passes the token held before login, which is null when none was stored;
						// the token in the response replaces it.
						JSONObject response = aPlayer.Login_POST(fbID, fbToken,
								getResources().getString(R.string.API_Player)
										+ getResources().getString(
												R.string.ITEM), "", localCode,
								userToken);
						if (response != null)
						{
							JSONObject data;
							try
							{
								userToken = response.getString("token");
								data = response.getJSONObject("data");
								JSONObject stng = data.getJSONObject("stng");
								JSONObject lng = stng.getJSONObject("lng");
								// The server's language choice is applied to the resources and
								// stored, overriding the language set in onCreate.
								setLocale(lng.getString("code"));
								UserID = data.getString("id");
								JSONObject dtls = data.getJSONObject("dtls");
								String fnm = dtls.getString("fnm");
								String lnm = dtls.getString("lnm");
								editor = settings.edit();
								editor.putString("UserToken", userToken);
								editor.putString("UserID", UserID);
								editor.putString("UserName", fnm + " " + lnm);
								editor.putString("UserType", "fb");
								// An absent or null invite code is stored as "", which makes
								// inviteToApplication ask the server for one later.
								if (data.has("inv_code") && !data.isNull("inv_code"))
									editor.putString("inviteCode", data.getString("inv_code"));
								else
									editor.putString("inviteCode", "");
								editor.putString("LanguageCode", lng.getString("code"));
								editor.putInt("istk", 0);
								editor.apply();
								// Reached only when every field above parsed, and storing UserType
								// "fb" here makes the Facebook tab show friends from now on.
								SyncDB();
								if (response.has("was_invited")
										&& response.getBoolean("was_invited"))
									{
									AppsFlyerLib.trackEvent(activity_ChallengeFriends.this, "FriendJoindViaFbInvite", null);
									Map<String, Object> mixpanelProps = new HashMap<>();
									mixpanelProps.put("friendName", fnm + " " + lnm);
									mixpanelProps.put("friendId", UserID);
									MixPanel.getInstance().track(getResources().getString(R.string.eventFriendJoindViaFbInvitation), mixpanelProps);
									}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							// Runs even if parsing failed partway, using whichever token userToken
							// holds at that point.
							aPlayer.Device_PUT(
									userToken,
									getResources().getString(
											R.string.API_Player)
											+ getResources().getString(
													R.string.DEVICE),
									settings.getString("GoogleToken", null));
							loginfb_rly.setVisibility(View.GONE);
							btnChallengeFriends.setVisibility(View.VISIBLE);
						}
						else
						{
							Toast.makeText(activity_ChallengeFriends.this,
									"Cannot retrieve UserToken from server",
									Toast.LENGTH_LONG).show();
						}
					}

					public void onCancel()
					{
						Map<String, Object> props = new HashMap<>();
						props.put("LoginFinished", "cancel");
						MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
					}

					public void onError(FacebookException e)
					{
						Map<String, Object> props = new HashMap<>();
						props.put("LoginFinished", "failure");
						MixPanel.getInstance().track(getResources().getString(R.string.eventLoginFinished), props);
					}
				});
	}

	private void AddOnRefreshListener()
	{
		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
				{

					// The spinner is dismissed at once, and progressLoader shows the reload
					// instead. Clearing the search with catchSearchTextChanged false keeps that
					// reset from starting a search or filter. isReady stays false until the
					// refreshed tab is populated; for the Facebook tab that is when onDataReady
					// runs.
					public void onRefresh()
					{
						System.gc();
						isReady = false;
						catchSearchTextChanged = false;
						searchEdt.setText("");
						mSwipeRefreshLayout.setRefreshing(false);
						if (facebookTab.getTextColors().getDefaultColor() == Color.WHITE)
						{
							progressLoader.setVisibility(View.VISIBLE);
							// Emptying the list makes PopulateFBFriends read the database again
							// once the fetch reports back.
							friends = new ArrayList<>();
							FbFriendsWrapper
									.FetchFriends(activity_ChallengeFriends.this);

						}
						else if (communityTab.getTextColors()
								.getDefaultColor() == Color.WHITE)
						{
							// A refresh always reloads the default community list from offset 0,
							// because the search text was just cleared.
							communityOffset = 0;
							GetCommunityFriends(false);
							PopulateCommunityFriends();
						}
						else if (nearYouTab.getTextColors()
								.getDefaultColor() == Color.WHITE)
						{
							GetNearYouFriends();
							PopulateNearYouFriends();
						}
					}

				});
	}

	private void AddOnSearchTextChangedListener()
	{
		searchEdt.addTextChangedListener(new TextWatcher()
		{
			public void afterTextChanged(Editable s)
			{
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			// On the community tab each keystroke cancels the pending search and reposts it, so
			// typing "ann" quickly runs one server search 500 ms after the last key. Other tabs
			// filter the loaded rows through the adapter at once.
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// A programmatic text reset skips one change event
				if (catchSearchTextChanged)
				{
					if (communityTab.getTextColors().getDefaultColor() == Color.WHITE)
					{
						searchCommunityHandler
								.removeCallbacks(searchCommunityRunnable);
						searchCommunityHandler.postDelayed(
								searchCommunityRunnable, 500);
					}
					else if (gridAdapter != null)
						gridAdapter.getFilter().filter(s);
				}
				else
					catchSearchTextChanged = true;
			}
		});
	}

	private void AddTabClicksListeners()
	{
		communityTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clicks while a list is loading are ignored.
				if (isReady)
				{
					llInviteFriends.setVisibility(View.GONE);
					searchCommunityHandler
							.removeCallbacks(searchCommunityRunnable);
					mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					loginfb_rly.setVisibility(View.GONE);
					noone_rly.setVisibility(View.GONE);
					communityTab.setBackgroundResource(R.drawable.challenge_friends_tab_selected);
					communityTab.setTextColor(Color.WHITE);
					facebookTab
							.setBackgroundResource(R.drawable.challenge_friends_tab_unselected);
					facebookTab.setTextColor(ContextCompat.getColor(activity_ChallengeFriends.this, R.color.answertxtcolor));
					nearYouTab.setBackgroundResource(R.drawable.challenge_friends_tab_unselected);
					nearYouTab.setTextColor(ContextCompat.getColor(activity_ChallengeFriends.this, R.color.answertxtcolor));
					// Reuses the cached community list when it has rows, and fetches only when it
					// is empty.
					PopulateCommunityFriends();
					btnChallengeFriends.setText("LET'S START");
					btnChallengeFriends
							.setBackgroundResource(R.drawable.disabled_blue_btn);
					btnChallengeFriends.setEnabled(false);
					btnChallengeFriends.setVisibility(View.VISIBLE);
					// The flag is cleared just before setText so only this reset's change event is
					// skipped.
					catchSearchTextChanged = false;
					searchEdt.setText("");
				}
			}
		});
		facebookTab.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				if (isReady)
				{
					llInviteFriends.setVisibility(View.GONE);
					searchCommunityHandler
							.removeCallbacks(searchCommunityRunnable);
					// Users who did not log in with Facebook get the login panel and no start
					// button.
					String userType = settings.getString("UserType", null);
					if (userType.equals("fb"))
					{
						loginfb_rly.setVisibility(View.GONE);
						noone_rly.setVisibility(View.GONE);
						PopulateFBFriends();
						btnChallengeFriends.setVisibility(View.VISIBLE);
					}
					else
					{
						mSwipeRefreshLayout.setVisibility(View.GONE);
						tokenObj = AccessToken.getCurrentAccessToken();
						loginfb_rly.setVisibility(View.VISIBLE);
						noone_rly.setVisibility(View.GONE);
						btnChallengeFriends.setVisibility(View.GONE);
					}
					facebookTab.setBackgroundResource(R.drawable.challenge_friends_tab_selected);
					facebookTab.setTextColor(Color.WHITE);
					// The community tab uses its own unselected background.
					communityTab
							.setBackgroundResource(R.drawable.challenge_friends_middletab_bg);
					communityTab.setTextColor(ContextCompat.getColor(activity_ChallengeFriends.this, R.color.answertxtcolor));
					nearYouTab.setBackgroundResource(R.drawable.challenge_friends_tab_unselected);
					nearYouTab.setTextColor(ContextCompat.getColor(activity_ChallengeFriends.this, R.color.answertxtcolor));
					btnChallengeFriends.setText("LET'S START");
					btnChallengeFriends
							.setBackgroundResource(R.drawable.disabled_blue_btn);
					btnChallengeFriends.setEnabled(false);
					catchSearchTextChanged = false;
					searchEdt.setText("");
				}
			}
		});
		nearYouTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Unlike the other tabs, the pending search is dropped even when the click itself
				// is ignored.
				searchCommunityHandler
						.removeCallbacks(searchCommunityRunnable);
				if (isReady)
				{
					llInviteFriends.setVisibility(View.GONE);
					mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					loginfb_rly.setVisibility(View.GONE);
					noone_rly.setVisibility(View.GONE);
					nearYouTab.setBackgroundResource(R.drawable.challenge_friends_tab_selected);
					nearYouTab.setTextColor(Color.WHITE);
					facebookTab.setBackgroundResource(R.drawable.challenge_friends_tab_unselected);
					facebookTab.setTextColor(getResources().getColor(R.color.answertxtcolor));
					communityTab.setBackgroundResource(R.drawable.challenge_friends_middletab_bg);
					communityTab.setTextColor(getResources().getColor(R.color.answertxtcolor));
					btnChallengeFriends.setText("LET'S START");
					btnChallengeFriends.setBackgroundResource(R.drawable.disabled_blue_btn);
					btnChallengeFriends.setEnabled(false);
					// PopulateNearYouFriends below may hide the button again when no players are
					// found.
					btnChallengeFriends.setVisibility(View.VISIBLE);
					PopulateNearYouFriends();
					catchSearchTextChanged = false;
					searchEdt.setText("");
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding here is what delivers login and game request results to the callbacks
		// registered on callbackManager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		AppsFlyerLib.onActivityResume(this);
	}

	/**
	 * Changes the locale for later resource lookups; views already inflated keep their text.
	 */
	public void setLocale(String lang)
	{
		Locale myLocale = new Locale(lang);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Both take a View so they can serve as click handlers.
	 */
	public void CloseDialog(View v)
	{
		inviteDialog.dismiss();
	}

	public void FinishActivity(View v)
	{
		finish();
	}

	/**
	 * Repopulates only when the Facebook tab is still selected, and the flags are cleared only in
	 * that case.
	 */
	public void onDataReady()
	{
		if (facebookTab.getTextColors().getDefaultColor() == Color.WHITE)
		{
			isReady = true;
			progressLoader.setVisibility(View.GONE);
			PopulateFBFriends();
		}
	}

	/**
	 * An empty list is first filled from the database. A non-empty list gets a leading INVITE
	 * entry, and checking the first id keeps repeated calls from adding a second one: three
	 * friends become four rows with INVITE first. Only when the database is empty as well does the
	 * separate invite panel appear instead of any grid rows.
	 */
	public void PopulateFBFriends()
	{
		selectedFriend = null;
		if (friends.size() == 0)
			friends = dbAdapter.GetFacebookFriends();
		if (friends.size() > 0 && !friends.get(0).getId().equals("INVITE"))
			friends.add(0, new FbFriend("INVITE", "Invite friends", null, 0, 1));
		if (friends.size() == 0)
		{
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.invite_red);
			RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
					.create(getResources(), icon);
			circularBitmapDrawable.setCircular(true);
			ImageView playerImage = (ImageView) llInviteFriends.findViewById(R.id.playerImage);
			playerImage.setImageDrawable(circularBitmapDrawable);
			llInviteFriends.getChildAt(0).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							inviteToApplication();
						}
					});
			llInviteFriends.setVisibility(View.VISIBLE);
		}
		else
			llInviteFriends.setVisibility(View.GONE);
		gridAdapter = new PlayersGridAdapter(this, friends);
		playersGrid.setAdapter(gridAdapter);
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaves communityOffset alone; callers that start a new list reset it first.
	 */
	public void PopulateCommunityFriends()
	{
		selectedFriend = null;
		if (communityFriends.size() == 0)
			GetCommunityFriends(false);
		gridAdapter = new PlayersGridAdapter(this, communityFriends);
		playersGrid.setAdapter(gridAdapter);
		isReady = true;
	}

	/**
	 * Fetches only when the cached list is empty, so an empty area is queried again on each visit.
	 */
	public void PopulateNearYouFriends()
	{
		selectedFriend = null;
		if (nearYouFriends.size() == 0)
			GetNearYouFriends();
		gridAdapter = new PlayersGridAdapter(this, nearYouFriends);
		playersGrid.setAdapter(gridAdapter);
		// INVISIBLE hides the button but keeps its layout space. The "no one near" panel is shown
		// in its place, and gives way again once players are found.
		if (nearYouFriends.size() == 0)
		{
			btnChallengeFriends.setVisibility(View.INVISIBLE);
			noone_rly.setVisibility(View.VISIBLE);
		}
		else
		{
			btnChallengeFriends.setVisibility(View.VISIBLE);
			noone_rly.setVisibility(View.GONE);
		}
		isReady = true;
	}

	/**
	 * Completion of the request sent by onClickRequestButton. selectedFriend still holds the
	 * friend chosen when the dialog opened.
	 */
	private void AddFriendInviteCallback()
	{
		requestDialog.registerCallback(
				callbackManager,
				new FacebookCallback<GameRequestDialog.Result>()
				{
					public void onSuccess(GameRequestDialog.Result result)
					{
						// The invited state is saved locally and reported to the server.
						dbAdapter.UpdateFbFriendInvitedStatus(selectedFriend
								.getId());
						aPlayer.Invite_FriendFB(
								userToken,
								getResources().getString(R.string.API_Player)
										+ getResources().getString(
												R.string.INVITE),
								selectedFriend.getName(),
								selectedFriend.getId());
						Map<String, Object> mixpanelProps = new HashMap<>();
						mixpanelProps.put("friendName", selectedFriend.getName());
						mixpanelProps.put("friendId", selectedFriend.getId());
						MixPanel.getInstance().track(getResources().getString(R.string.eventFbFriendInvited), mixpanelProps);
						AppsFlyerLib.trackEvent(activity_ChallengeFriends.this, getString(R.string.eventInviteFriend), mixpanelProps);
					}

					public void onCancel()
					{
						Log.i("fbv4", "MainActivity, InviteCallback - CANCEL!");
					}

					public void onError(FacebookException e)
					{
						Log.e("fbv4",
								"MainActivity, InviteCallback - ERROR!"
										+ e.getMessage());
					}
				});
	}

	/**
	 * Refetches the Facebook friends and, on a background thread, rebuilds the category table from
	 * the server.
	 */
	private void SyncDB()
	{
		friends = new ArrayList<>();
		FbFriendsWrapper.FetchFriends(activity_ChallengeFriends.this);
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... voids)
			{
				API_Categories aCategories = new API_Categories();
				SharedPreferences settings = getSharedPreferences("UserData", MODE_PRIVATE);
				JSONObject response = aCategories.GETCategories(
						settings.getString("UserToken", null), getResources().getString(R.string.API_Categories));
				if (response != null)
				{
					JSONObject category;
					JSONArray data;
					JSONObject category_name_json;
					try
					{
						data = response.getJSONArray("data");
						for (int i = 0; i < data.length(); i++)
						{
							ChallengeCategory challengeCategory = new ChallengeCategory();
							category = data.getJSONObject(i);
							challengeCategory.setCategoryId(category.getString("id"));
							// A non-numeric sts throws a JSONException, which ends the loop;
							// categories inserted before it stay.
							challengeCategory.setStatus(Integer.parseInt(category.getString("sts")));
							challengeCategory.setDefaultName(category.getString("nm"));
							challengeCategory.setImagePath(category.getString("img"));
							challengeCategory.setUpdateTime(category.getJSONObject("updt").getString("sec"));
							// The stored image path is given an http: scheme before download.
							String str_url = "http:" + challengeCategory.getImagePath();
							try
							{
								// Translations are read in order, so a missing one stops the rest.
								// If "ru" is missing, only the Spanish name is set, and the
								// category is still inserted.
								category_name_json = category.getJSONObject("lng");
								challengeCategory.setNameES(category_name_json.getJSONObject("es").getString("nm"));
								challengeCategory.setNameRU(category_name_json.getJSONObject("ru").getString("nm"));
								challengeCategory.setNamePT(category_name_json.getJSONObject("pt").getString("nm"));
								challengeCategory.setNameHE(category_name_json.getJSONObject("he").getString("nm"));
							}
							catch (JSONException ex)
							{
								Log.e("Error", ex.toString());
								ex.printStackTrace();
							}
							try
							{
								// A failed download or decode leaves the blob unset, and the
								// category is inserted without an image.
								InputStream is = new URL(str_url).openConnection().getInputStream();
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								bitmap = RoundImage.GetCroppedImage(bitmap);
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
								byte[] bArray = bos.toByteArray();
								challengeCategory.setBlob(bArray);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							dbAdapter.InsertNewCategory(challengeCategory);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				return null;
			}
		}.execute();
	}

	/**
	 * The Facebook tab with an invitable player opens an invite: the INVITE row opens the app
	 * invite, and any other row opens the confirmation dialog with the name in bold. Every other
	 * tap enables the start button. The first else binds to the inner if.
	 */
	public void onPlayerSelected(int position)
	{
		FbFriend gridSelected = gridAdapter.getItem(position);
		selectedFriend = new FbFriend();
		selectedFriend.setId(gridSelected.getId());
		selectedFriend.setName(gridSelected.getName());
		selectedFriend.setPictureUrl(gridSelected.getPictureUrl());
		selectedFriend.setIsInvited(gridSelected.getIsInvited());
		selectedFriend.setIsInvitable(gridSelected.getIsInvitable());
		if (facebookTab.getTextColors().getDefaultColor() == Color.WHITE
				&& selectedFriend.getIsInvitable() == 1)
			if (gridSelected.getId().equals("INVITE"))
				inviteToApplication();

			else
			{
				String inviteText = getResources().getString(R.string.INVITEFRIEND_MSG);
				inviteText = inviteText.replace("[#FRIENDNAME#]", "<b>" + selectedFriend.getName() + "</b>");
				invite_txt.setText(Html.fromHtml(inviteText));
				inviteDialog.show();
			}
		else
		{
			btnChallengeFriends.setText("LET'S START");
			btnChallengeFriends.setBackgroundResource(R.drawable.blue_button);
			btnChallengeFriends.setEnabled(true);
		}
	}

	public void onClickRequestButton(View v)
	{
		// Sends a game request to the selected friend; the result arrives in the callback from
		// AddFriendInviteCallback.
		GameRequestContent content = new GameRequestContent.Builder()
				.setMessage(
						settings.getString("UserName", "Your friend")
								+ " invited your to play Quizzer. Play now!")
				.setTo(selectedFriend.getId()).build();
		requestDialog.show(content);
		inviteDialog.dismiss();
	}

	/**
	 * Nothing happens until a player is selected. The pool and friend type come from the tab whose
	 * text is white: Facebook friends get "fb", and community and near-you players get "inner".
	 */
	public void ChallengeFriends(View v)
	{
		if (selectedFriend != null)
		{
			Friend friend = new Friend();
			friend.setId(selectedFriend.getId());
			friend.setName(selectedFriend.getName());
			friend.setPictureUrl(selectedFriend.getPictureUrl());
			String usersPool;
			if (facebookTab.getTextColors().getDefaultColor() == Color.WHITE)
			{
				usersPool = "facebook";
				friend.setType("fb");
			}
			else if (communityTab.getTextColors().getDefaultColor() == Color.WHITE)
			{
				usersPool = "community";
				friend.setType("inner");
			}
			else
			{
				usersPool = "nearYou";
				friend.setType("inner");
			}
			try
			{
				category_id = getIntent().getStringExtra("categoryid");
				// With a category from a normal entry, this screen closes after starting the
				// challenge. From a notification it opens the game directly at "easy" and stays in
				// the back stack. Without a category it opens the challenge screen and stays as
				// well.
				if (category_id != null)
				{
					if (isFromNotif.equals(""))
					{
						Intent intent = new Intent(
								activity_ChallengeFriends.this,
								activity_AcceptChallenges.class);
						intent.putExtra("level", level);
						intent.putExtra("selectedFriend", friend);
						intent.putExtra("categoryid", category_id);
						intent.putExtra("UsersPool", usersPool);
						startActivity(intent);
						finish();
					}
					else
					{
						Intent i = new Intent(activity_ChallengeFriends.this,
								activity_Trivia.class);
						i.putExtra("categoryid", category_id);
						i.putExtra("level", "easy");
						i.putExtra("friend", friend);
						i.putExtra("UsersPool", usersPool);
						startActivity(i);
					}
				}
				else
				{
					Intent intent = new Intent(activity_ChallengeFriends.this,
							activity_AcceptChallenges.class);
					intent.putExtra("level", level);
					intent.putExtra("selectedFriend", friend);
					intent.putExtra("UsersPool", usersPool);
					startActivity(intent);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	/**
	 * The invite code is cached in preferences. When it is empty it is fetched and stored, and an
	 * empty result is stored too, so the next call asks again.
	 */
	private void inviteToApplication() {
		String inviteCode = settings.getString("inviteCode", "");
		if (inviteCode.equals("")) {
			API_Player api_player = new API_Player();
			JSONObject response = api_player.GetInviteCode(userToken, getString(R.string.API_GetInviteCode));
			if (response != null) {
				try {
					inviteCode = response.getJSONObject("data").getString("code");
				}
				catch (Exception ex) {
					Log.e("InviteCode", ex.toString());
					ex.printStackTrace();
				}
			}
			editor.putString("inviteCode", inviteCode).apply();
		}
		String appLinkUrl = "https://fb.me/APP_LINK_ID";
		String previewImageUrl = "https://static.quizapp.example/static/share_image.jpg";
		// When the invite dialog cannot be shown, nothing opens and no invite event is tracked.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setPromotionDetails(getString(R.string.APP_INVITE_TEXT), inviteCode)
					.setApplinkUrl(appLinkUrl)
					.setPreviewImageUrl(previewImageUrl)
					.build();
			AppInviteDialog.show(this, content);
			AppsFlyerLib.trackEvent(activity_ChallengeFriends.this, getString(R.string.eventInviteFriend), null);
			Map<String, Object> props = new HashMap<>();
			props.put("code", inviteCode);
			MixPanel.getInstance().track(getResources().getString(R.string.eventInviteFriend), props);
		}
	}
}
