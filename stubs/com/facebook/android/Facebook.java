/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which no registry serves.
 * A sign-in service is not rebuilt: authorize() signs in at once as a local user, whose id is the
 * string resource facebook_standin_user_id unless the SharedPreferences file "zalribex" holds
 * another under the same key; the access token names that user, and a "me" request answers
 * {"id": that id}. Written from the app's calls.
 * Facebook: the session (access token and expiry, 0 meaning it never expires) and the sign-in.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

    static final String TOKEN_PREFIX = "standin:";
    private static final String USER_ID_SETTING = "facebook_standin_user_id";

    private final String appId;
    private String accessToken = null;
    private long accessExpires = 0;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        this.appId = appId;
    }

    /** Signs in at once as the local user and reports it to the listener. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        String userId = activity.getSharedPreferences("zalribex", Context.MODE_PRIVATE).getString(USER_ID_SETTING, null);
        if (userId == null) {
            int res = activity.getResources().getIdentifier(USER_ID_SETTING, "string", activity.getPackageName());
            userId = res == 0 ? null : activity.getString(res);
        }
        if (userId == null || userId.length() == 0) {
            listener.onError(new DialogError("No local Facebook user is set (" + USER_ID_SETTING + ")"));
            return;
        }
        accessToken = TOKEN_PREFIX + userId;
        accessExpires = 0;
        Bundle values = new Bundle();
        values.putString("access_token", accessToken);
        values.putString("expires_in", "0");
        listener.onComplete(values);
    }

    /** Nothing to complete: authorize() finishes at once. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String logout(Context context) {
        accessToken = null;
        accessExpires = 0;
        return "true";
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }
}
