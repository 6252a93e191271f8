package com.zalribex.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zalribex.android.R;

/**
 * The Facebook button of the login and profile screens. On the login screen (loginMode) a tap
 * always signs in. On the profile a tap links Facebook when there is no session and unlinks it
 * when there is one, except for an account that signs in with Facebook, whose link stays. A sign-in
 * is saved with SessionStore and told through SessionEvents.
 */
public class LoginButton extends Button {

	private Activity activity;
	private Facebook facebook;
	private String[] permissions;
	private boolean loginMode;
	private boolean accountLinkToFacebook = false;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param loginMode true on the login screen (a tap signs in), false on the profile (a tap
	 *            links or unlinks).
	 */
	public void init(Activity activity, Facebook facebook, String[] permissions, boolean loginMode) {
		this.activity = activity;
		this.facebook = facebook;
		this.permissions = permissions;
		this.loginMode = loginMode;

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!LoginButton.this.loginMode && LoginButton.this.facebook.isSessionValid()) {
					logout();
				}
				else {
					LoginButton.this.facebook.authorize(LoginButton.this.activity, LoginButton.this.permissions, new LoginDialogListener());
				}
			}
		});
		refresh();
	}

	/**
	 * Tells the button that the account itself signs in with Facebook (misspelled name kept as
	 * the callers use it).
	 */
	public void setAccountLinkToFacebbok(boolean linked) {
		accountLinkToFacebook = linked;
		refresh();
	}

	private void logout() {
		SessionEvents.onLogoutBegin();
		facebook.logout(activity);
		SessionStore.clear(activity);
		SessionEvents.onLogoutFinish();
		refresh();
	}

	private void refresh() {
		if (facebook == null) {
			return;
		}
		if (loginMode) {
			setText(R.string.facebook_button_Login);
			setEnabled(true);
		}
		else if (accountLinkToFacebook) {
			setText(R.string.facebook_button_Linked);
			setEnabled(false);
		}
		else {
			setText(facebook.isSessionValid() ? R.string.facebook_button_Unlink : R.string.facebook_button_Link);
			setEnabled(true);
		}
	}

	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionStore.save(facebook, activity);
			refresh();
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
}
