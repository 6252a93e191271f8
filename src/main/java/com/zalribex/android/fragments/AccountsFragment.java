/*
 * Login screen fragment offering email and password sign-in, a Facebook login button, a sign-up
 * link and a help dialog for login trouble. onCreateView must run first, because it binds the view
 * fields that onActivityCreated then wires with listeners and fills with the stored account email.
 * Email login and Facebook login both end in an ApiTask; on success the hosting activity is
 * finished and ProfileActivity started. The Facebook path runs through SessionEvents listeners
 * registered in onActivityCreated and removed in onDestroy: onAuthSucceed fetches the user's
 * profile, stores its id in the facebook-session preferences, then authenticates with the id,
 * token and expiry read back from them.
 */
package com.zalribex.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.ProfileActivity;
import com.zalribex.android.activities.SubscribeActivity;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.entities.Account;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.api.tasks.ApiTask;
import com.zalribex.android.api.tasks.BaseTask;
import com.zalribex.android.facebook.LoginButton;
import com.zalribex.android.facebook.SessionEvents;
import com.zalribex.android.facebook.SessionStore;
import com.zalribex.android.view.ItemEditText;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountsFragment extends BaseFragment implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

	/**
	 * Facebook session object, created in onActivityCreated and shared by the login button, the
	 * authorization callback and the profile request.
	 */
	private Facebook mFacebook;
	private LoginButton btnFacebook;
	private ItemEditText itemEmail;
	private ItemEditText itemPassword;
	private Button btnLogIn;
	private Button btnSubscribe;
	private Button btnHavingTrouble;
	
	/**
	 * Factory that hands the caller's bundle to the fragment as its arguments, so they survive
	 * fragment re-creation.
	 */
	public static AccountsFragment newInstance(Bundle args) {
		AccountsFragment f = new AccountsFragment();
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
		// Restore is called before the button is initialised so whatever session it loads is
		// already in mFacebook when init runs.
		SessionStore.restore(mFacebook, getActivity());
		// Registers this fragment for auth and logout callbacks; onDestroy removes both, so the
		// add and remove calls must stay paired.
		SessionEvents.addAuthListener(this);
		SessionEvents.addLogoutListener(this);
		btnFacebook.init(getActivity(), mFacebook, Constants.FACEBOOK_PERMISIONS, true);
		
		// Prefills the email field from the account held by ApiSession.
		itemEmail.setText(ApiSession.getAccount(getActivity()).getEmail());
		
		btnSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each network action is guarded by Utils.isOnline; when it returns false the
				// click does nothing further.
				if(Utils.isOnline(getActivity(),true)) {
					startActivity(new Intent(getActivity(),SubscribeActivity.class));
				}
			}
		});
		
		btnHavingTrouble.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.isOnline(getActivity(),true)) {
					// Order matters: index 0 is the forgotten-password entry and index 1 the
					// email-not-received entry, matched by the item == 0 test below.
					CharSequence[] items = {
							getResources().getString(R.string.loginTrouble_passwordForgotten_Title),
							getResources().getString(R.string.loginTrouble_emailNotReceived_Title)
							};

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(final DialogInterface dialog, final int item) {	    
							// Builds a second dialog with its own email field; this local
							// itemEmail shadows the fragment field, so the request uses what the
							// user types here.
							View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_email, null);
							final ItemEditText itemEmail = (ItemEditText)v.findViewById(R.id.itemEmail);
							TextView tvInfo = (TextView)v.findViewById(R.id.textViewInfo);
							itemEmail.setText(ApiSession.getAccount(getActivity()).getEmail());
							
							// Only the info text differs between the two choices; both send the
							// same ACTION_LOGIN_TROUBLE request.
							if(item == 0) {
								tvInfo.setText(R.string.loginTrouble_passwordForgotten_Message);
							}
							else {
								tvInfo.setText(R.string.loginTrouble_emailNotReceived_Message);
							}
							
							
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setView(v);
							builder.setPositiveButton(getResources().getText(R.string.common_Ok), new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									Account a = new Account();
									a.setEmail(itemEmail.getText());
									// The listener does nothing with the result, so no feedback is
									// shown after the request.
									new ApiTask(getActivity(), ApiTask.ACTION_LOGIN_TROUBLE, a, new BaseTask.ApiTaskListener() {
										
										@Override
										public void onCompleteApiTask(boolean success, ApiResult result) {
										}
									}).execute();
								}
							});
							// Cancel has an empty handler; pressing it just closes the dialog.
							builder.setNeutralButton(getResources().getText(R.string.common_Cancel), new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();
					    }
					});
					AlertDialog dialog = builder.create();
					// Makes the choice dialog's window resize when the soft keyboard appears.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					dialog.show();
				}
			}
		});
		
		btnLogIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isOnline(getActivity(),true)) {
					// Email is checked first, then the password; only the first failure is marked
					// with an error, and no request is sent until both pass.
					String email = Utils.getTextFromEditText(itemEmail.getEditText());
					String pwd = Utils.getTextFromEditText(itemPassword.getEditText());
					
					if(!Utils.isEmailValid(email)) {
						itemEmail.getEditText().setError(getResources().getString(R.string.subscription_validationError_EmptyEmailMessage));
					}
					else if(pwd.equals("") || pwd.length() < 6) {
						itemPassword.getEditText().setError(getResources().getString(R.string.subscription_validationError_EmptyPasswordMessage));
					}
					else {
						Account a = new Account();
						a.setEmail(itemEmail.getText());
						a.setPassword(itemPassword.getText());
						
						new ApiTask(getActivity(), ApiTask.ACTION_AUTHENTICATE, a, new BaseTask.ApiTaskListener() {
							
							@Override
							public void onCompleteApiTask(boolean success, ApiResult result) {
								// On success the login activity is finished and ProfileActivity
								// started; on failure nothing happens here.
								if(success) {
									getActivity().finish();
									startActivity(new Intent(getActivity(),ProfileActivity.class));
								}
							}
						}).execute();
					}
					
				}
			}
		});
		
		// The Done key on the password field hides the keyboard and triggers the login button's
		// click, so validation runs exactly as for a tap.
		itemPassword.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
		itemPassword.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					btnLogIn.performClick();
					return true;
				}
				// Other editor actions return false so default handling applies.
				return false;
			}
		});
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view field here; onActivityCreated relies on them being non-null.
        View v = inflater.inflate(R.layout.fragment_accounts, null);
        
        btnSubscribe = (Button)v.findViewById(R.id.buttonSignUp);
        btnLogIn = (Button)v.findViewById(R.id.buttonLogIn);
        itemEmail = (ItemEditText)v.findViewById(R.id.itemEmail);
        itemPassword = (ItemEditText)v.findViewById(R.id.itemPassword);
        btnHavingTrouble = (Button)v.findViewById(R.id.buttonHavingTrouble);
        btnFacebook = (LoginButton)v.findViewById(R.id.buttonFacebook);
        

        return v;
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards activity results to the Facebook SDK so an authorization started by the login
		// button can complete.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listeners added in onActivityCreated.
		SessionEvents.removeAuthListener(this);
		SessionEvents.removeLogoutListener(this);
	}

	/**
	 * Called after Facebook authentication; starts an asynchronous "me" request whose reply
	 * MeRequestListener handles.
	 */
	public void onAuthSucceed() {
		
		com.facebook.android.AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		mAsyncRunner.request("me", new MeRequestListener());
		
	}

	public void onAuthFail(String error) {

		// Shows the error text passed in by the auth callback in a short toast.
		Utils.showCustomToast(getActivity(), "Login Failed: " + error, Toast.LENGTH_SHORT);
	
	}
	
	public void onLogoutBegin() {

		Utils.showCustomToast(getActivity(), "Logging out...",Toast.LENGTH_SHORT);
		
	}
	
	public void onLogoutFinish() {

		Utils.showCustomToast(getActivity(), "You have logged out! ",Toast.LENGTH_SHORT);
		
	}
	
	private class MeRequestListener implements com.facebook.android.AsyncFacebookRunner.RequestListener {

		/**
		 * Parses the profile reply, stores its id, then moves to the UI thread to start the API
		 * authentication task.
		 */
		public void onComplete(String response, final Object state) {
			
			try {
				JSONObject json = new JSONObject(response);
							
				// The fragment may be detached when the reply arrives; without an activity the
				// response is dropped.
				if(getActivity() != null) {
					final SharedPreferences fbPrefs = getActivity().getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
					// commit writes synchronously, so the stored id is readable from fbPrefs when
					// the task arguments are built below.
					fbPrefs.edit().putString("user_id", json.getString("id")).commit();

					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Execute arguments are the user id, access token and expires_in as a
							// string, which becomes "0" when no expiry is stored; this class
							// writes only user_id into these preferences.
							new ApiTask(getActivity(), ApiTask.ACTION_AUTHENTICATE_FACEBOOK, ApiSession.getAccount(getActivity()), new BaseTask.ApiTaskListener() {
								
								public void onCompleteApiTask(boolean success, com.zalribex.android.api.entities.ApiResult result) {
									if(success) {
										getActivity().finish();
										startActivity(new Intent(getActivity(),ProfileActivity.class));
									}
								}
							}).execute(fbPrefs.getString("user_id", null), fbPrefs.getString("access_token", null), String.valueOf(fbPrefs.getLong("expires_in", 0)));	
						}
					});
				}
				

			} catch (JSONException e) {
				// A reply that is not valid JSON or lacks an id is only logged; no API login
				// follows.
				e.printStackTrace();
			}
		}

		/**
		 * The four error callbacks do nothing, so a failed profile request leaves the screen
		 * unchanged.
		 */
		public void onIOException(IOException e, Object state) {}

		public void onFileNotFoundException(FileNotFoundException e, Object state) {}

		public void onMalformedURLException(MalformedURLException e, Object state) {}

		public void onFacebookError(FacebookError e, Object state) {}
	}
}
