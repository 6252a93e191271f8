/*
 * Builds the screen that previews a journal's upload and then starts it. onCreateView binds the
 * widgets, and onActivityCreated loads the journal from the arguments, fills in photo counts and
 * sizes and the permission and notification summaries, and wires the click handlers. The send
 * button runs a chain: online and account checks, an optional Facebook login, then
 * checkTwitterAccount with an optional Twitter OAuth flow, and the branches that complete end in
 * startUpload. Facebook results come back through SessionEvents to onAuthSucceed and Twitter
 * results through onActivityResult. The journal field is shared by all these steps, and a
 * notifications event can replace it.
 */
package com.zalribex.android.journal.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zalribex.android.Constants;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.TwitterActivity;
import com.zalribex.android.activities.WebViewActivity;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.UploadManager;
import com.zalribex.android.api.entities.Account;
import com.zalribex.android.events.NotificationsChangedEvent;
import com.zalribex.android.events.PermissionsChangedEvent;
import com.zalribex.android.facebook.SessionEvents;
import com.zalribex.android.facebook.SessionStore;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.activities.NotificationsActivity;
import com.zalribex.android.journal.activities.PermissionsActivity;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.JournalNotification;
import com.zalribex.android.journal.model.JournalPermission;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.view.ItemCheck;
import com.zalribex.android.view.ItemClick;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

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

public class SynchronizationFragment extends BaseFragment implements SessionEvents.AuthListener {

	/**
	 * Request code for TwitterActivity; onActivityResult matches it to tell a Twitter result from
	 * a Facebook callback.
	 */
	private static final int RESULT_TWITTER = 140;

	/**
	 * The arguments must carry a Journal under Constants.BUNDLE_JOURNAL, because onActivityCreated
	 * reads it without a null check.
	 */
	public static SynchronizationFragment newInstance(Bundle args) {
		SynchronizationFragment f = new SynchronizationFragment();
		f.setArguments(args);
		return f;
	}

	private ItemCheck icSendOriginals;
	private ItemClick icNewPhotos;
	private ItemClick icUpgradablePhotos;
	private ItemClick icPermissions;
	private ItemClick icNotifications;
	private ImageView ivHelp;
	private Button btnSendToZalriBex;

	private Facebook mFacebook;
	/**
	 * Created only by connectTwitter, together with the request token below. A RESULT_TWITTER
	 * result in onActivityResult uses both, so that flow must have been started first.
	 */
	private AsyncTwitter twitter = null;
	private RequestToken twitterRequestToken = null;
	/**
	 * Set in onActivityCreated and replaced whenever onNotificationsChanged receives an event that
	 * carries a journal.
	 */
	private Journal journal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Runs after onCreateView, so every widget field is already bound here. The auth listener
	 * added below is removed in onDestroy.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		SessionEvents.addAuthListener(this);
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");

		// Must come before the handlers called below, because both read journal.getId().
		journal = (Journal) getArguments().getSerializable(Constants.BUNDLE_JOURNAL);
		
		// Read once; the send-originals listener reuses these lists, so later clicks recompute
		// sizes from the same photos.
		final List<Photo> newPhotos = getDBHelper().getNewPhotos(journal); 
		final List<Photo> lowPhotos = getDBHelper().getUpgradablePhotos(journal); 
		
		icUpgradablePhotos.hideArrow(true);
		
		icNewPhotos.setText(getPhotosSizeText(newPhotos, false));
		// Upgradable photos are always measured by their high-res files, since this row only shows
		// when originals are sent.
		icUpgradablePhotos.setText(getPhotosSizeText(lowPhotos, true));
		
		// Calls the same handlers that @Subscribe runs on later changes, so both summaries are
		// filled once at startup.
		onPermissionsChanged(new PermissionsChangedEvent());
		onNotificationsChanged(new NotificationsChangedEvent());
		
		// Ticking shows the upgradable row and measures new photos by their high-res files.
		// Unticking hides the row and measures the low-res files instead.
		View.OnClickListener sendOriginalsListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = icSendOriginals.isChecked();
				
				icUpgradablePhotos.setVisibility(checked ? View.VISIBLE : View.GONE);
				icNewPhotos.setText(getPhotosSizeText(newPhotos, checked));
			}
		};
		icSendOriginals.setOnClickListener(sendOriginalsListener);
		// Originals start ticked when the settings' "Resize images before sending" is off.
		icSendOriginals.setChecked(!getActivity().getSharedPreferences("zalribex", Context.MODE_PRIVATE).getBoolean("resize_images", true));
		// Called directly so the row visibility and size text match the preset checked state
		// before any click.
		sendOriginalsListener.onClick(icSendOriginals);
		
		icNewPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		icPermissions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getSherlockActivity(), PermissionsActivity.class);
				i.putExtra(Constants.BUNDLE_JOURNAL, journal.getId());
				startActivity(i);
			}
		});
		
		icNotifications.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getSherlockActivity(), NotificationsActivity.class);
				i.putExtra(Constants.BUNDLE_JOURNAL, journal.getId());
				startActivity(i);
			}
		});
		
		ivHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), WebViewActivity.class);
				i.putExtra(Constants.BUNDLE_PATH, "help_trip_upload.html");
				i.putExtra(Constants.BUNDLE_TITLE, getResources().getString(R.string.help_titles_trip_upload));
				startActivity(i);
			}
		});
		
		btnSendToZalriBex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Check facebook / twitter
				if (Utils.isOnline(getActivity(), true)) {
					// When offline or without an account, nothing further happens.
					if (ApiSession.accountExists(getActivity())) {
						// If the journal shares to Facebook and no Facebook session exists, the
						// user is asked. Yes starts authorize, whose outcome goes through
						// LoginDialogListener, SessionEvents, onAuthSucceed and MeRequestListener
						// before checkTwitterAccount. No skips Facebook and goes straight to the
						// Twitter step.
						if (journal.getShareFacebook()){
							if (ApiSession.facebookExists(getActivity())) {
								checkTwitterAccount();
							}
							else {
								Utils.createDialog(getActivity(), R.string.upload_facebookConfirmation_Title, R.string.upload_facebookConfirmation_Message)
								.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										mFacebook.authorize(getActivity(), Constants.FACEBOOK_PERMISIONS, new LoginDialogListener());
									}
								})
								.setNegativeButton(R.string.common_No, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										checkTwitterAccount();
									}
								})
								.create().show();
							}
	
						}
						else {
							checkTwitterAccount();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Same pattern for Twitter. Yes opens the OAuth flow in connectTwitter, which calls
	 * startUpload only after storing an access token. No, or a journal that doesn't share to
	 * Twitter, uploads at once.
	 */
	private void checkTwitterAccount(){
		if (journal.getShareTwitter()){
			if (ApiSession.twitterExists(getActivity())) {
				startUpload();
			}
			else {
				Utils.createDialog(getActivity(), R.string.upload_twitterConfirmation_Title, R.string.upload_twitterConfirmation_Message)
				.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						connectTwitter();
					}
				})
				.setNegativeButton(R.string.common_No, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startUpload();
					}
				})
				.create().show();
			}
		}
		else {
			startUpload();
		}
	}

	private void startUpload() {
		Account account = ApiSession.getAccount(getActivity());
		UploadManager uploadManager = UploadManager.getInstance();
		// The send-originals flag decides the quality uploaded. A true result from executeTask
		// closes the host activity; a false one keeps the screen open with a toast.
		boolean taskStarted = uploadManager.initTask(this, journal, account, icSendOriginals.isChecked()).executeTask();
		if (taskStarted) {
			getSherlockActivity().finish();
		}
		else {
			Utils.showCustomToast(getActivity(), "a task is already active, please wait...", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Counts every photo but adds the size only of files that exist, in megabytes. An empty list
	 * gives just "0" with no parentheses; otherwise the count is followed by the size formatted to
	 * 2 places by Utils.formatDecimal.
	 */
	private String getPhotosSizeText(List<Photo> photos, boolean highDef) {
		double size = 0.0;
		for (Photo p : photos) {
			File photoFile;
			if(highDef) {
				photoFile = PhotoUtils.getHighResFile(p.getPath());
			} else {
				photoFile = PhotoUtils.getLowResFile(p.getPath());
			}
			
			if(photoFile.exists())
				size += photoFile.length() / (1024.0F * 1024.0F);
		}
		return photos.size() + (photos.size() > 0 ? " (" + Utils.formatDecimal(size, 2) + "Mo)" : "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_synchronization, null);
		icSendOriginals = (ItemCheck) v.findViewById(R.id.itemSendOriginals);
		icNewPhotos = (ItemClick) v.findViewById(R.id.itemNewPhotos);
		icUpgradablePhotos = (ItemClick) v.findViewById(R.id.itemUpgradablePhotos);
		icPermissions = (ItemClick)  v.findViewById(R.id.itemPermissions);
		icNotifications = (ItemClick) v.findViewById(R.id.itemNotifications);
		ivHelp = (ImageView) v.findViewById(R.id.imageViewHelp);
		btnSendToZalriBex = (Button) v.findViewById(R.id.buttonSendToZalriBex);
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// An OK Twitter result exchanges the verifier returned by TwitterActivity for an access
		// token, which arrives in gotOAuthAccessToken. Every other result, including a cancelled
		// Twitter one, goes to Facebook's authorizeCallback.
		if (requestCode == RESULT_TWITTER && resultCode == Activity.RESULT_OK) {
			twitter.getOAuthAccessTokenAsync(twitterRequestToken, data.getExtras().getString("oauth_verifier"));
		}
		else {
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SessionEvents.removeAuthListener(this);
	}

	@Subscribe
	public void onPermissionsChanged(PermissionsChangedEvent event) {
		// Any permission that isn't a contact group switches to the "my circles" label with the
		// total contact count and stops the loop. Otherwise group names are joined and their item
		// counts summed: groups A with 3 items and B with 2 give "(5) A, B", and no permissions
		// give "(0) ".
		List<JournalPermission> permissions = getDBHelper().getJournalPermissions(journal.getId());
	
		String s = "";
		int count = 0;
		
		for (JournalPermission jp : permissions) {
			if(jp.getPermissionType() != JournalPermission.PermissionType.PERMISSION_TYPE_CONTACT_GROUP) {
				s = getString(R.string.trip_permissions_MyCircles);
				count = getDBHelper().getNbContacts();
				break;
			}
			
			ContactGroup cg = jp.getContactGroup();
			s += (s.length() > 0 ? ", " : "") + cg.getName();
			count += getDBHelper().getContactGroupItems(cg).size();
		}
		
		icPermissions.setText("(" + count + ") " + s);
	}
	
	@Subscribe
	public void onNotificationsChanged(NotificationsChangedEvent event) {
		Journal eventJournal = event.getJournal();
		// A null journal keeps the current one, as in the startup call from onActivityCreated.
		if(eventJournal != null) {
			journal = eventJournal;
		}
		
		List<JournalNotification> notifications = getDBHelper().getJournalNotifications(journal.getId());
		
		boolean notifEnabled = false;
		for (JournalNotification jn : notifications) {
			if(jn.getNotificationEnabled()) {
				notifEnabled = true;
				break;
			}
		}
		
		String s = "";
		// All three channels show Yes. Otherwise the enabled channels are joined with commas, for
		// example Facebook plus email gives the Facebook and Email strings separated by ", ", and
		// none shows No.
		if(journal.getShareFacebook() && journal.getShareTwitter() && notifEnabled) {
			s = getString(R.string.common_Yes); 
		} else {
			if(journal.getShareFacebook()) {
				s += getString(R.string.syncpreview_section_notifications_Facebook);
			}
			
			if(journal.getShareTwitter()) {
				s += (s.length() > 0 ? ", " : "" ) + getString(R.string.syncpreview_section_notifications_Twitter);
			}
			
			if(notifEnabled) {
				s += (s.length() > 0 ? ", " : "" ) + getString(R.string.syncpreview_section_notifications_Email);
			}
			
			if(s.length() == 0) {
				s = getString(R.string.common_No);
			}
		}
		
		icNotifications.setText(s);
	}
	
	@Override
	public void onAuthSucceed() {
		// Reached through SessionEvents after LoginDialogListener reports success. The "me"
		// request fetches the user id, and its listener continues the send chain.
		AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		mAsyncRunner.request("me", new MeRequestListener());
	}

	@Override
	public void onAuthFail(String error) {
		// The chain stops here: no Twitter check and no upload.
		Utils.showCustomToast(getActivity(), "Login Failed: " + error, Toast.LENGTH_SHORT);
	}

	/**
	 * Turns the Facebook dialog outcomes into SessionEvents calls, which reach onAuthSucceed or
	 * onAuthFail. A cancel is reported as a login error.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class MeRequestListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(String response, Object state) {

			try {
				// Stores the user id under "facebook-session", saves the session, then posts
				// checkTwitterAccount to the UI thread, because that step may show a dialog.
				final JSONObject json = new JSONObject(response);

				final SharedPreferences prefs = getActivity().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
				prefs.edit().putString("user_id", json.getString("id")).commit();

				SessionStore.save(mFacebook, getActivity());
				// The fragment may have been detached while the request was running, so the next
				// step is posted only while an activity is attached.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							checkTwitterAccount();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
		}
	}

	private void connectTwitter() {
		Configuration conf = new ConfigurationBuilder().setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
		.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET").build();
		twitter = new AsyncTwitterFactory(conf).getInstance();
		// Clears any access token so the instance starts the request-token step of OAuth.
		twitter.setOAuthAccessToken(null);

		// Registered before the async request below so its callbacks are in place when the request
		// token arrives.
		twitter.addListener(new TwitterAdapter() {
			@Override
			public void gotOAuthRequestToken(RequestToken token) {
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

				// Writes the credentials under "twitter_oauth" and starts the upload only when
				// token, secret and user id are all present.
				if (token != null && secret != null && userId != null) {
					SharedPreferences.Editor edit = pref.edit();
					edit.putString("oauth_token", token);
					edit.putString("oauth_token_secret", secret);
					edit.putString("twitter_user_id", userId);
					edit.putBoolean("connected", true);
					edit.commit();

					startUpload();
				}
			}

			@Override
			public void onException(TwitterException ex, TwitterMethod method) {
			}
		});

		// Starts the flow; the request token comes back in gotOAuthRequestToken above.
		twitter.getOAuthRequestTokenAsync("myapp://oauth");
	}
}
