/*
 * Shows the signed-in account's name, email and avatar, and lets the user log out, edit the
 * profile, link Twitter, link Facebook and open circles. onCreateView binds the views.
 * onActivityCreated wires them, restores the Facebook session and registers this fragment for
 * Facebook auth and logout events until onDestroy. Twitter linking is an OAuth round trip:
 * connectTwitter asks for a request token, gotOAuthRequestToken opens TwitterActivity for a
 * result, onActivityResult trades the returned verifier for an access token, and
 * gotOAuthAccessToken stores it in the "twitter_oauth" preferences. The isTwitterConnected flag
 * mirrors that store's "connected" key and drives the Twitter check item.
 */
package com.zalribex.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zalribex.android.Constants;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.AccountsActivity;
import com.zalribex.android.activities.CirclesActivity;
import com.zalribex.android.activities.SubscribeActivity;
import com.zalribex.android.activities.TwitterActivity;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.entities.Account;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.api.tasks.ApiTask;
import com.zalribex.android.api.tasks.BaseTask;
import com.zalribex.android.events.CirclesRetrievedEvent;
import com.zalribex.android.facebook.LoginButton;
import com.zalribex.android.facebook.SessionEvents;
import com.zalribex.android.facebook.SessionStore;
import com.zalribex.android.view.ItemCheck;
import com.zalribex.android.view.ItemClick;
import com.squareup.otto.Subscribe;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.TwitterAdapter;
import twitter4j.TwitterException;
import twitter4j.TwitterMethod;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class ProfileFragment extends BaseFragment implements SessionEvents.AuthListener, SessionEvents.LogoutListener {	
	
	/**
	 * Request codes that onActivityResult uses to tell the edit screen's result from the Twitter
	 * sign-in's; they must stay distinct, because any code matching neither branch falls through
	 * to Facebook.
	 */
	private static final int RESULT_PROFILE_EDITION = 1337;
	private static final int RESULT_TWITTER = 140;
	
	/**
	 * Builds the fragment with the given bundle as its arguments.
	 */
	public static ProfileFragment newInstance(Bundle bundle) {
		ProfileFragment f = new ProfileFragment();
		f.setArguments(bundle);
		return f;
	}
	
	private Button btnLogout, btnEditProfile;
	private LoginButton btnFacebook;
	private TextView tvUsername, tvEmail;
	private ImageView ivAvatar;
	private ItemClick itemCircles;
	private ItemCheck itemTwitter;
	/**
	 * Created in onActivityCreated and also used by onActivityResult and onAuthSucceed, so neither
	 * may run before it.
	 */
	private Facebook mFacebook;
	
	//--------   TWITTER    --------		
	private AsyncTwitter twitter = null;
	/**
	 * Set when Twitter returns a request token and cleared before each new connect.
	 * onSaveInstanceState keeps it so a recreated fragment can still finish the exchange.
	 */
	private RequestToken twitterRequestToken = null;
	/**
	 * Mirrors the "connected" key of "twitter_oauth"; every path that changes it also updates the
	 * check item.
	 */
	private boolean isTwitterConnected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called, which adds the refresh action.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
				
		//--------   FACEBOOK    --------		
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// The stored session is loaded into mFacebook before the login button is initialised with
		// that object.
		SessionStore.restore(mFacebook, getActivity());
		// Both registrations are undone in onDestroy, so events stop reaching a destroyed
		// fragment.
		SessionEvents.addAuthListener(this);
		SessionEvents.addLogoutListener(this);
		btnFacebook.init(getActivity(), mFacebook, Constants.FACEBOOK_PERMISIONS, false);
		
		// Runs after onCreateView, so the text and image views it fills are already bound.
		updateView();
		
		//--------   LISTENERS    --------		
		btnLogout.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				// Logging out clears the API account, the Facebook session store and the Twitter
				// keys, then closes this screen and opens the accounts screen.
				ApiSession.removeAccount(getActivity());
				
		        SessionStore.clear(getActivity());
		        disconnectTwitter();
		        
		        Utils.showCustomToast(getActivity(), R.string.login_LoggedOutMessage, Toast.LENGTH_SHORT);
		        getActivity().finish();
		        startActivity(new Intent(getActivity(), AccountsActivity.class));
			}
		});
		
		btnEditProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit screen opens only through the listener Utils.isOnline runs.
				Utils.isOnline(getActivity(), R.string.common_Warning, R.string.account_UpdatAccountInternetWarning, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(getActivity(), SubscribeActivity.class);
						i.putExtra(Constants.BUNDLE_EDITION, true);
						startActivityForResult(i, RESULT_PROFILE_EDITION);
					}
				});
			}
		});
		
		//--------   TWITTER    --------		
		// A fragment recreated while the Twitter sign-in is open gets its request token back.
		String[] token = savedInstanceState == null ? null : savedInstanceState.getStringArray("twitter_request_token");
		// Index 0 is the token and index 1 its secret, in the order onSaveInstanceState writes
		// them.
		if (token != null)
			twitterRequestToken = new RequestToken(token[0], token[1]);
		// Reads false when Twitter was never linked or after disconnectTwitter removed the key.
		isTwitterConnected = getActivity().getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE).getBoolean("connected", false);
		itemTwitter.setChecked(isTwitterConnected);
		itemTwitter.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Offline, nothing changes. A connect is asynchronous and leaves the flag false,
				// so the check on the last line shows the stored state until gotOAuthAccessToken
				// updates it.
				if(Utils.isOnline(getActivity(), true)) {
					if(isTwitterConnected) {
						disconnectTwitter();
					} else {
						// Each connect asks for a new request token.
						twitterRequestToken = null;
						connectTwitter();
					}
				}
				itemTwitter.setChecked(isTwitterConnected);
			}
		});
		
		//--------   CIRCLES    --------
		itemCircles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getSherlockActivity(), CirclesActivity.class));
			}
		});
		// The count comes from the local database and is refreshed again by onCirclesRetrieved.
		itemCircles.setText(String.valueOf(getDBHelper().getNbCircles()));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile, null);
		btnFacebook = (LoginButton) v.findViewById(R.id.buttonFacebook);
		btnLogout = (Button) v.findViewById(R.id.buttonLogOut);
		btnEditProfile = (Button) v.findViewById(R.id.buttonEditProfile);
		tvUsername = (TextView) v.findViewById(R.id.textViewUsername);
		tvEmail = (TextView) v.findViewById(R.id.textViewEmail);
		ivAvatar = (ImageView) v.findViewById(R.id.imageViewAvatar);
		itemTwitter = (ItemCheck) v.findViewById(R.id.itemTwitter);
		itemCircles = (ItemClick) v.findViewById(R.id.itemCircles);
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	    // This id must match the case in onOptionsItemSelected that performs the refresh.
	    MenuItem item = menu.add(0, R.id.action_bar_refresh, 0, null).setIcon(R.drawable.ab_icon_refresh);                      
	    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {		
		boolean result;
		switch(item.getItemId()) {
		case R.id.action_bar_refresh:
			// Fetches the account info. On success, updateView re-reads the account from
			// ApiSession. On failure, the shown values stay as they were.
			new ApiTask(getActivity(), ApiTask.ACTION_ACCOUNT_INFO, ApiSession.getAccount(getActivity()), new BaseTask.ApiTaskListener() {				
				@Override
				public void onCompleteApiTask(boolean success, ApiResult response) {
					if(success) {
						updateView();
					}
				}
			}).execute();	
			result = true;
			break;
		
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a successful profile edit, the same account refresh runs as for the menu action.
		if (requestCode == RESULT_PROFILE_EDITION && resultCode == Activity.RESULT_OK) {
			new ApiTask(getActivity(), ApiTask.ACTION_ACCOUNT_INFO, ApiSession.getAccount(getActivity()), new BaseTask.ApiTaskListener() {				
				@Override
				public void onCompleteApiTask(boolean success, ApiResult response) {
					if(success) {
						updateView();
					}
				}
			}).execute();
		} else if (requestCode == RESULT_TWITTER && resultCode == Activity.RESULT_OK) {			
			// TwitterActivity is expected to return the verifier under "oauth_verifier" in the
			// result extras.
			Bundle extras = data.getExtras();			
		    String oauth_verifier = extras.getString("oauth_verifier");	    
		    
		    // Trade the request token and verifier for an access token. The result arrives in
		    // gotOAuthAccessToken. This uses the request token stored by connectTwitter in this
		    // instance or, when the fragment was recreated meanwhile, the one saved with its state,
		    // for which connectTwitter builds the client again.
		    if (twitter == null)
				connectTwitter();
		    twitter.getOAuthAccessTokenAsync(twitterRequestToken, oauth_verifier);
		} else if (requestCode == RESULT_TWITTER) {
			Utils.showCustomToast(getActivity(), "something goes wrong", Toast.LENGTH_SHORT);
			isTwitterConnected = false;
			itemTwitter.setChecked(isTwitterConnected);
		} else {
			// Every other result, including a non-OK result from the edit screen, goes to the
			// Facebook authorize callback.
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The token is saved only while an exchange is pending; otherwise nothing is written and
		// none is restored.
		if (twitterRequestToken != null)
			outState.putStringArray("twitter_request_token", new String[] { twitterRequestToken.getToken(), twitterRequestToken.getTokenSecret() });
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SessionEvents.removeAuthListener(this);
		SessionEvents.removeLogoutListener(this);
	}
	
	//---------------------------------------------------------------------
	//-----------              START EVENT BUS             ----------------
	//---------------------------------------------------------------------
	@Subscribe
	public void onCirclesRetrieved(CirclesRetrievedEvent event) {
		// Circles were fetched, so the count is re-read from the database.
		itemCircles.setText(String.valueOf(getDBHelper().getNbCircles()));
	}
	//---------------------------------------------------------------------
	//-----------              FINISH EVENT BUS             ---------------
	//---------------------------------------------------------------------
	
	//---------------------------------------------------------------------
	//-----------                  START  FACEBOOK         ----------------
	//---------------------------------------------------------------------
	private class MeRequestListener implements AsyncFacebookRunner.RequestListener {
        @Override
        public void onComplete(String response, Object state) {
            // The JSON "id" of the "me" response is stored as "user_id" in the "facebook-session"
            // preferences. A parse error is only printed, and the other callbacks below ignore
            // failures entirely.
            try {
                JSONObject json = new JSONObject(response);
                SharedPreferences prefs = getActivity().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
                prefs.edit().putString("user_id", json.getString("id")).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onIOException(IOException e, Object state) { }

        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) { }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) { }

        @Override
        public void onFacebookError(FacebookError e, Object state) { }
    }
	/**
	 * After a Facebook login, asks for the "me" object so that MeRequestListener can record the
	 * user id.
	 */
	@Override
	public void onAuthSucceed() {
		Utils.showCustomToast(getActivity(), "You have logged in! ", Toast.LENGTH_SHORT);
        new AsyncFacebookRunner(mFacebook).request("me", new MeRequestListener());
	}
	
	@Override
	public void onAuthFail(String error) {
		Utils.showCustomToast(getActivity(), "Login Failed: " + error, Toast.LENGTH_SHORT);
	}
	
	@Override
	public void onLogoutBegin() {
		Utils.showCustomToast(getActivity(), "Logging out...", Toast.LENGTH_SHORT);
	}
	
	@Override
	public void onLogoutFinish() {
		Utils.showCustomToast(getActivity(), "You have logged out! ", Toast.LENGTH_SHORT);
	}
	
	//---------------------------------------------------------------------
	//-----------                  FINISH FACEBOOK         ----------------
	//---------------------------------------------------------------------
	
	private void updateView() {
		Account account = ApiSession.getAccount(getActivity());
		// Underscores in the name are shown as spaces, e.g. "first_last" becomes "first last".
		tvUsername.setText(account.getName().replace("_", " "));
		tvEmail.setText(account.getEmail());
		
		final AQuery aq = new AQuery(getActivity());
		// The downloaded bitmap is cropped before it is shown with a fade-in. fileCache(true)
		// keeps the download in AQuery's file cache for later loads.
		BitmapAjaxCallback cb = new BitmapAjaxCallback() {
			@Override
			public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				aq.id(ivAvatar).image(PhotoUtils.cropImage(bm)).animate(android.R.anim.fade_in);
			}
		};
		cb.url(account.getImage()).fileCache(true);
		aq.id(ivAvatar).image(cb);
		
		// The Facebook button shows the linked state only when the account's auth is exactly
		// "facebook".
		btnFacebook.setAccountLinkToFacebbok(account.getAuth().equals("facebook"));
	}
	
	//-------------------------------------------        TWITTER   -----------------------------------------------------
	private void connectTwitter() {
		// Builds a new asynchronous client on each call, replacing any earlier one, with the app's
		// consumer credentials.
		Configuration conf = new ConfigurationBuilder()
								.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
								.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
								.build();
		
		twitter = new AsyncTwitterFactory(conf).getInstance();
		// The client starts with no access token, so it can only ask for a request token or
		// exchange one.
		twitter.setOAuthAccessToken(null);
		twitter.addListener(new TwitterAdapter() {
			@Override
			public void gotOAuthRequestToken(RequestToken token) {
				// Stored so that onActivityResult can exchange it and onSaveInstanceState can keep
				// it.
				twitterRequestToken = token;				
		        Intent intent = new Intent(getActivity(), TwitterActivity.class);
				intent.putExtra("auth_url", twitterRequestToken.getAuthorizationURL());
				startActivityForResult(intent, RESULT_TWITTER);
			}
			
			@Override
			public void gotOAuthAccessToken(AccessToken accessToken) {
				SharedPreferences pref = getActivity().getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE);
				
				String token = accessToken.getToken();
				String secret = accessToken.getTokenSecret();
				String userId = String.valueOf(accessToken.getUserId());
			
				// All three values must be present to save the link; otherwise the flag is set
				// false and nothing is written.
				if(token != null && secret!= null && userId != null) {
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("oauth_token", token);
					editor.putString("oauth_token_secret", secret);
					editor.putString("twitter_user_id", userId);
					editor.putBoolean("connected", true);
					editor.commit();
					isTwitterConnected = true;
				} else {
					isTwitterConnected = false;
				}
				
				// Listener callbacks arrive on the async client's thread, so the view update is
				// posted to the UI thread.
				itemTwitter.post(new Runnable() {
					@Override
					public void run() {
						itemTwitter.setChecked(isTwitterConnected);
					}
				});
			}
			
			@Override
			public void onException(TwitterException ex, TwitterMethod method) {
				// Also off the UI thread: the failure is told there, and the box stays unchecked.
				itemTwitter.post(new Runnable() {
					@Override
					public void run() {
						Utils.showCustomToast(getActivity(), "something goes wrong", Toast.LENGTH_SHORT);
					}
				});
			}
		});
		
		// The callback URL is sent with the request token. The token comes back in
		// gotOAuthRequestToken. A recreated fragment that holds its saved token only needs the client.
		if (twitterRequestToken == null)
			twitter.getOAuthRequestTokenAsync("myapp://oauth");
	}
	
	/**
	 * Removes every stored Twitter key, so "connected" reads back false, then unchecks the item.
	 * Only local state changes.
	 */
	public void disconnectTwitter() {
	    SharedPreferences pref = getActivity().getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.remove("oauth_token");
	    editor.remove("oauth_token_secret");	  
	    editor.remove("twitter_user_id");
	    editor.remove("connected");
	    editor.commit();
		isTwitterConnected = false;
		itemTwitter.setChecked(isTwitterConnected);
	}

	//-------------------------------------------        TWITTER   -----------------------------------------------------
}
