/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which no registry serves.
 * A sign-in service is not rebuilt: authorize() signs in at once as a local user, whose id is the
 * string resource facebook_standin_user_id unless the SharedPreferences file "zalribex" holds
 * another under the same key; the access token names that user, and a "me" request answers
 * {"id": that id}. Written from the app's calls.
 * DialogError: the sign-in could not be shown or completed.
 */
package com.facebook.android;

public class DialogError extends Exception {

    private static final long serialVersionUID = 1L;

    public DialogError(String message) {
        super(message);
    }
}
