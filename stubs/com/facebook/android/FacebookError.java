/*
 * Stand-in for the old Facebook Android SDK (com.facebook.android), which no registry serves.
 * A sign-in service is not rebuilt: authorize() signs in at once as a local user, whose id is the
 * string resource facebook_standin_user_id unless the SharedPreferences file "zalribex" holds
 * another under the same key; the access token names that user, and a "me" request answers
 * {"id": that id}. Written from the app's calls.
 * FacebookError: an error reported by the service.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookError(String message) {
        super(message);
    }
}
